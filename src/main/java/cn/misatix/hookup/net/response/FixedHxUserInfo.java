/*
 * Plain Gson model that stores hxim_username, avatar_url and nickname as hxUserId, hxHead and
 * hxNickName. It has no behaviour beyond getters and setters.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * 一些已知的hxuserid和nickname，head
 */
public class FixedHxUserInfo {
    @SerializedName("hxim_username")
    private String hxUserId;
    @SerializedName("avatar_url")
    private String hxHead;
    @SerializedName("nickname")
    private String hxNickName;

    public String getHxUserId() {
        return hxUserId;
    }

    public void setHxUserId(String hxUserId) {
        this.hxUserId = hxUserId;
    }

    public String getHxHead() {
        return hxHead;
    }

    public void setHxHead(String hxHead) {
        this.hxHead = hxHead;
    }

    public String getHxNickName() {
        return hxNickName;
    }

    public void setHxNickName(String hxNickName) {
        this.hxNickName = hxNickName;
    }

    public FixedHxUserInfo() {
    }

    /**
     * Sets all three fields; the no-arg constructor leaves them null until Gson or the setters
     * fill them.
     */
    public FixedHxUserInfo(String hxUserId, String hxHead, String hxNickName) {
        this.hxUserId = hxUserId;
        this.hxHead = hxHead;
        this.hxNickName = hxNickName;
    }
}
