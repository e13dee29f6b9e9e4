/*
 * Request parameters naming, by user id, the one user to super-like.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class SuperLike extends BaseParams {
    private int userId;

    public SuperLike(int userId) {
        this.userId = userId;
    }
}
