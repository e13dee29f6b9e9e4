/*
 * Gson model whose sysUserId is filled from the JSON key "user_id"; if that key is absent the
 * field stays 0.
 */
package cn.misatix.hookup.bean;

import com.google.gson.annotations.SerializedName;

public class HxUserInfoExt {

    //bd 用户 id
    @SerializedName("user_id")
    private int sysUserId;

    public int getSysUserId() {
        return sysUserId;
    }

    public void setSysUserId(int sysUserId) {
        this.sysUserId = sysUserId;
    }
}
