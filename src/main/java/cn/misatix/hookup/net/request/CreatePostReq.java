/*
 * Request body of post text and a pic string, both set in the constructor and serialized by
 * encrypt.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class CreatePostReq extends BaseParams {
    private String content;
    private String pic;

    public CreatePostReq(String content, String pic) {
        this.content = content;
        this.pic = pic;
    }
}
