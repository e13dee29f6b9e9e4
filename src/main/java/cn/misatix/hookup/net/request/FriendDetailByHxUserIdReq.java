/*
 * Detail request keyed by chat user id plus a type code; both fields go into the encrypted JSON.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class FriendDetailByHxUserIdReq extends BaseParams {
    private String hxUserId;
    private int type;

    public FriendDetailByHxUserIdReq(String hxUserId, int type) {
        this.hxUserId = hxUserId;
        this.type = type;
    }
}
