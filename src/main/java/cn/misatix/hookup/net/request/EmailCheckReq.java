/*
 * Request body holding one email address, sent inside the encrypted payload.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class EmailCheckReq extends BaseParams {
    private String email;

    public EmailCheckReq(String email) {
        this.email = email;
    }
}
