/*
 * Request body of a user id and a type given as a string, both set once.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class HasBeenLockedReq extends BaseParams {
    private int userId;
    private String type;

    public HasBeenLockedReq(int userId, String type) {
        this.userId = userId;
        this.type = type;
    }
}
