/*
 * Request body pairing a post id with comment text, both fixed at construction and serialized by
 * encrypt.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class CreateCommentReq extends BaseParams {
    private int postId;
    private String content;

    public CreateCommentReq(int postId, String content) {
        this.postId = postId;
        this.content = content;
    }
}
