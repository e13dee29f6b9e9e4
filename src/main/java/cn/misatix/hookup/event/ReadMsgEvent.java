/*
 * Immutable event carrying one int type code, fixed at construction.
 */
package cn.misatix.hookup.event;

public class ReadMsgEvent {

    private final int type;

    public ReadMsgEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
