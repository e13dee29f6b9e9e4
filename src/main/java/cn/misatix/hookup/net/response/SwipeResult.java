/*
 * Gson-mapped result of a swipe. It carries a lock end time plus the matched user's chat id,
 * avatar and nickname, with the annotations mapping server keys to these fields.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

public class SwipeResult {
    @SerializedName("ttl_time")
    private long lockEndTime;
    @SerializedName("hxim_username")
    private String hxImUserName;
    @SerializedName("avatar_url")
    private String avatar;
    @SerializedName("nickname")
    private String nickName;


    /**
     * Only this getter adds the offset. The field and the setter keep the raw server value, so a
     * stored 1000 reads back as 1002.
     */
    public long getLockEndTime() {
        //在服务器返回的锁定结束时间上多加2秒
        return lockEndTime + 2;
    }

    public void setLockEndTime(long lockEndTime) {
        this.lockEndTime = lockEndTime;
    }

    public String getHxImUserName() {
        return hxImUserName;
    }

    public void setHxImUserName(String hxImUserName) {
        this.hxImUserName = hxImUserName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Gives Gson a no-argument constructor to build instances from JSON.
     */
    public SwipeResult() {

    }

    public SwipeResult(long lockEndTime, String hxImUserName, String avatar, String nickName) {
        this.lockEndTime = lockEndTime;
        this.hxImUserName = hxImUserName;
        this.avatar = avatar;
        this.nickName = nickName;
    }
}
