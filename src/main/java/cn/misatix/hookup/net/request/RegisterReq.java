/*
 * Registration form filled in step by step through setters, then serialized by encrypt. avatarUrl
 * stays null, and so left out, until a caller sets it. nation, state and city are area ids that
 * default to 0.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class RegisterReq extends BaseParams {
    private String nickname;
    private String birthday;
    private int gender;
    private String interest;
    private String email;
    private String pwd;
    /**
     * Local file path kept only on the client; transient keeps Gson from writing it into the
     * request JSON.
     */
    private transient String avatarLocationPath;
    private String avatarUrl;
    private String lat;
    private String lng;
    /**
     * These ids and relationship have getters as well as setters; each starts at 0 until set.
     */
    private long nation;
    private long state;
    private long city;
    private int relationship;
    private String personalInfo;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAvatarLocationPath() {
        return avatarLocationPath;
    }

    public void setAvatarLocationPath(String avatarLocationPath) {
        this.avatarLocationPath = avatarLocationPath;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public long getNation() {
        return nation;
    }

    public void setNation(long nation) {
        this.nation = nation;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public long getCity() {
        return city;
    }

    public void setCity(long city) {
        this.city = city;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public void setPersonalInfo(String personalInfo) {
        this.personalInfo = personalInfo;
    }
}
