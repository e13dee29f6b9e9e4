/*
 * Request body carrying one string of chat user ids, serialized as given.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class FixHxUserInfo extends BaseParams {
    private String hxUserIds;

    public FixHxUserInfo(String hxUserIds) {
        this.hxUserIds = hxUserIds;
    }
}
