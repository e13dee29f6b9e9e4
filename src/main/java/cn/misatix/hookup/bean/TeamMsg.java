/*
 * Immutable wrapper around one message string set at construction.
 */
package cn.misatix.hookup.bean;

public class TeamMsg {

    private final String msg;

    public TeamMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
