/*
 * Request body pairing a type code with text content, both serialized by encrypt.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class KeywordCheckReq extends BaseParams {
    private int type;
    private String content;

    public KeywordCheckReq(int type, String content) {
        this.type = type;
        this.content = content;
    }
}
