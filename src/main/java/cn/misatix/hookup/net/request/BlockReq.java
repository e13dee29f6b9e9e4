/*
 * Request body naming one user id, sent encrypted with the login fields.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class BlockReq extends BaseParams {
    private int userId;

    public BlockReq(int userId) {
        this.userId = userId;
    }
}
