/*
 * Request body naming one user id; encrypt also adds the login's token and user_id.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class CheckStatusReq extends BaseParams {
    private int userId;

    public CheckStatusReq(int userId) {
        this.userId = userId;
    }
}
