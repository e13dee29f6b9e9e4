/*
 * Request body naming one user id, serialized by encrypt.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class KissReq extends BaseParams {
    private int userId;

    public KissReq(int userId) {
        this.userId = userId;
    }
}
