/*
 * Request parameters carrying one hxUserId, fixed at construction, with no getter.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class UserIdReq extends BaseParams {
    private String hxUserId;

    public UserIdReq(String hxUserId) {
        this.hxUserId = hxUserId;
    }
}
