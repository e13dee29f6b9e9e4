/*
 * Reset body of the new password, email, code and type. code is an int, so it is serialized as a
 * JSON number, not a string.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class ResetNewPwdReq extends BaseParams {
    private String pwd;
    private String email;
    private int code;
    private int type;

    public ResetNewPwdReq(String pwd, String email, int code, int type) {
        this.pwd = pwd;
        this.email = email;
        this.code = code;
        this.type = type;
    }
}
