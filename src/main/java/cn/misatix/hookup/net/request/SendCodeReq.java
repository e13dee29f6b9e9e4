/*
 * Request parameters for sending a code: an int code type and a target email.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class SendCodeReq extends BaseParams {
    private int type;
    private String email;

    public SendCodeReq(int type, String email) {
        this.type = type;
        this.email = email;
    }
}
