/*
 * Request body naming one user id, serialized by encrypt.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class LikeReq extends BaseParams {
    private int userId;

    public LikeReq(int userId) {
        this.userId = userId;
    }
}
