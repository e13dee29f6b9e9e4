/*
 * Gson model of one friend entry. The SerializedName annotations bind snake_case JSON keys
 * (avatar_url, is_vip, identity_audit_status, hxim_username) to camelCase fields, while id,
 * nickname and birthday match by name. It has no logic: each getter returns its field as stored
 * and each setter overwrites it.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

public class CMFriendInfo {
    private int id;
    private String nickname;
    @SerializedName("avatar_url")
    private String avatarUrl;
    private String birthday;

    @SerializedName("is_vip")
    private int isVip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getHxUserId() {
        return hxUserId;
    }

    public void setHxUserId(String hxUserId) {
        this.hxUserId = hxUserId;
    }

    /**
     * These two fields sit below the accessors that use them. Neither Java field scope nor Gson's
     * key lookup depends on declaration order, so moving them changes nothing.
     */
    @SerializedName("identity_audit_status")
    private int verifyStatus;
    @SerializedName("hxim_username")
    private String hxUserId;

    public CMFriendInfo() {
    }

    /**
     * Sets all seven fields at once. The no-arg constructor above leaves ints at 0 and strings
     * null until Gson or the setters fill them.
     */
    public CMFriendInfo(int id, String nickname, String avatarUrl, String birthday, int isVip, int verifyStatus, String hxUserId) {
        this.id = id;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.birthday = birthday;
        this.isVip = isVip;
        this.verifyStatus = verifyStatus;
        this.hxUserId = hxUserId;
    }
}
