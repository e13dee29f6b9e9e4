/*
 * Feedback body of text, a reply email and a pic string; a null pic is left out of the serialized
 * JSON.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class FeedbackReq extends BaseParams {
    private String content;
    private String email;
    private String pic;

    public FeedbackReq(String content, String email, String pic) {
        this.content = content;
        this.email = email;
        this.pic = pic;
    }
}
