/*
 * Detail request keyed by app user id plus a type code, both serialized by encrypt.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class FriendDetailReq extends BaseParams {
    private int userId;
    private int type;

    public FriendDetailReq(int userId, int type) {
        this.userId = userId;
        this.type = type;
    }
}
