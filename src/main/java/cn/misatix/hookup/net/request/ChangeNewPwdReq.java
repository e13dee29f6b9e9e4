/*
 * Request body holding only the new password, sent inside the encrypted payload.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class ChangeNewPwdReq extends BaseParams {
    private String pwd;

    public ChangeNewPwdReq(String pwd) {
        this.pwd = pwd;
    }
}
