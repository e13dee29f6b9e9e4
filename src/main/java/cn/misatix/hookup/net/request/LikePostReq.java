/*
 * Request body naming one post id, serialized by encrypt.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class LikePostReq extends BaseParams {
    private int postId;

    public LikePostReq(int postId) {
        this.postId = postId;
    }
}
