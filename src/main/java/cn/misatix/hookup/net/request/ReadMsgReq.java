/*
 * Request body naming one chat user id, serialized into the encrypted JSON.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class ReadMsgReq extends BaseParams {
    private String hxUserId;

    public ReadMsgReq(String hxUserId) {
        this.hxUserId = hxUserId;
    }
}
