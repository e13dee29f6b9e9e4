/*
 * Request body pairing a chat user id with message content; both go into the encrypted JSON.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class ChatReq extends BaseParams {
    private String hxUserId;
    private String content;

    public ChatReq(String hxUserId, String content) {
        this.hxUserId = hxUserId;
        this.content = content;
    }
}
