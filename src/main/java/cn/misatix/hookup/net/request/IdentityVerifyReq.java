/*
 * Request body holding one picture URL, sent inside the encrypted payload.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class IdentityVerifyReq extends BaseParams {
    private String picUrl;

    public IdentityVerifyReq(String picUrl) {
        this.picUrl = picUrl;
    }
}
