/*
 * Gson target for another user's profile; every field has a getter and none has a setter, so it
 * stays as parsed. getAge and getRelationship derive values from the raw birthday and relationship
 * fields. buildInteractiveReq packs identity, avatar, location ids, age, gender and relationship
 * into an InteractiveBean.
 */
package cn.misatix.hookup.net.response;

import cn.misatix.hookup.bean.InteractiveBean;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

/**
 * Another user's full profile. The flags isVisitors, isKiss and isSuperLike are 1 when the
 * viewer already did that; isVerify 2 means verified; vipEndTime is in seconds.
 */
public class FriendDetailResp {
    private int id;
    @SerializedName("avatar_url")
    private String avatar;
    private String nickname;
    private String birthday;
    private int gender;
    private int relationship;
    private long country;
    private long state;
    private long city;
    @SerializedName("hxim_username")
    private String hxImUserName;
    private List<String> publicPhotoUrlStr;
    @SerializedName("vip_end_time")
    private long vipEndTime;
    @SerializedName("identity_audit_status")
    private int isVerify;
    private String personalInfo;
    private String interestGender;
    private int isVisitors;
    private int isKiss;
    private int isSuperLike;
    private int height;
    private int bodyType;
    private int eyeColor;
    private int hairColor;
    private int occupation;
    private int education;
    private int ethnicity;
    private int drinking;
    private int smoking;

    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Year of birth only: birthday must start with a four-digit year.
     */
    public int getAge() {
        // Subtracts years only, so someone whose birthday is later this year counts one year older
        // than their exact age. A null birthday throws NullPointerException, fewer than four
        // characters StringIndexOutOfBoundsException, and a non-numeric year
        // NumberFormatException.
        return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
    }

    public int getGender() {
        return gender;
    }

    public int getRelationship() {
        // A missing key leaves relationship at 0, which this reports as 1, as it does any negative
        // value.
        return Math.max(1, relationship);
    }

    public long getCountry() {
        return country;
    }

    public long getState() {
        return state;
    }

    public long getCity() {
        return city;
    }

    public String getHxImUserName() {
        return hxImUserName;
    }

    public List<String> getPublicPhotoUrlStr() {
        return publicPhotoUrlStr;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public int getIsVerify() {
        return isVerify;
    }

    public String getPersonalInfo() {
        return personalInfo;
    }

    public String getInterestGender() {
        return interestGender;
    }

    public int getIsVisitors() {
        return isVisitors;
    }

    public int getIsKiss() {
        return isKiss;
    }

    public int getIsSuperLike() {
        return isSuperLike;
    }

    public int getHeight() {
        return height;
    }

    public int getBodyType() {
        return bodyType;
    }

    public int getEyeColor() {
        return eyeColor;
    }

    public int getHairColor() {
        return hairColor;
    }

    public int getOccupation() {
        return occupation;
    }

    public int getEducation() {
        return education;
    }

    public int getEthnicity() {
        return ethnicity;
    }

    public int getDrinking() {
        return drinking;
    }

    public int getSmoking() {
        return smoking;
    }

    public InteractiveBean buildInteractiveReq() {
        // Passes the raw relationship field rather than getRelationship(), so a 0 stays 0 here;
        // getAge() is called, so a bad birthday throws before any bean is built.
        return new InteractiveBean(hxImUserName, nickname, avatar, country, state, city, getAge(), gender, relationship, id);
    }
}
