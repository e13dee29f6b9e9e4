/*
 * Request body of a code, the email it belongs to and a type code, all set once in the
 * constructor.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class CheckVerifyCodeReq extends BaseParams {
    private String code;
    private String email;
    private int type;

    public CheckVerifyCodeReq(String code, String email, int type) {
        this.code = code;
        this.email = email;
        this.type = type;
    }
}
