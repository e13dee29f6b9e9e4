/*
 * Profile of another user, with helpers that derive display and request data. Gson fills the raw
 * fields. country, state and city arrive as numeric ids, which the get*Obj methods resolve through
 * the app's database DAOs and cache. getAge and the VIP and verification checks derive their
 * results from the raw fields, and buildInteractiveReq packs identity, location and age into an
 * InteractiveBean.
 */
package cn.misatix.hookup.net.response;

import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.InteractiveBean;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class FriendBaseInfo {
    private boolean locked = false;
    /**
     * -1 means not yet computed; getAge stores its result here on the first call.
     */
    private int age = -1;

    private int id;
    @SerializedName("avatar_url")
    private String avatar;
    @SerializedName("public_photo_url")
    private String publicPhotoUrl;
    private String nickname;
    private String birthday;
    @SerializedName("identity_audit_status")
    private int isVerify;

    @SerializedName("vip_end_time")
    private long vipEndTime;

    private int gender;
    private int relationship;
    private long country;
    private long state;
    private long city;
    @SerializedName("hxim_username")
    private String hxUserName;


    public FriendBaseInfo() {
    }

    public FriendBaseInfo(int id, String avatar, String publicPhotoUrl, String nickname, String birthday, int isVerify,
                          long vipEndTime, int gender, int relationship, long country, long state, long city, String hxUserName) {
        this.id = id;
        this.avatar = avatar;
        this.publicPhotoUrl = publicPhotoUrl;
        this.nickname = nickname;
        this.birthday = birthday;
        this.isVerify = isVerify;
        this.vipEndTime = vipEndTime;
        this.gender = gender;
        this.relationship = relationship;
        this.country = country;
        this.state = state;
        this.city = city;
        this.hxUserName = hxUserName;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPublicPhotoUrl() {
        return publicPhotoUrl;
    }

    public void setPublicPhotoUrl(String publicPhotoUrl) {
        this.publicPhotoUrl = publicPhotoUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(int isVerify) {
        this.isVerify = isVerify;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Clamps to at least 1, so 0 reads as 1. getRelationshipStr and buildInteractiveReq still use
     * the raw field.
     */
    public int getRelationship() {
        return Math.max(relationship, 1);
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public long getCountry() {
        return country;
    }

    public void setCountry(long country) {
        this.country = country;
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

    public String getHxUserName() {
        return hxUserName;
    }

    public void setHxUserName(String hxUserName) {
        this.hxUserName = hxUserName;
    }

    private Country countryObj;
    private State stateObj;
    private City cityObj;

    /**
     * Looks up the Country by the stored id on the first call and keeps it. If the lookup returns
     * null, the query runs again on the next call. Changing country through setCountry does not
     * clear the cached object. getStateObj and getCityObj follow the same pattern.
     */
    public Country getCountryObj() {
        if (countryObj == null) {
            countryObj = DB.getInstance().getAppDB().countryDao().getCountryById(country);
        }
        return countryObj;
    }

    public State getStateObj() {
        if (stateObj == null) {
            stateObj = DB.getInstance().getAppDB().stateDao().getStateById(state);
        }
        return stateObj;
    }

    public City getCityObj() {
        if (cityObj == null) {
            cityObj = DB.getInstance().getAppDB().cityDao().getCityById(city);
        }
        return cityObj;
    }

    /**
     * Current calendar year minus the year in birthday's first four characters, computed once and
     * cached. Month and day are ignored, so a birthday still ahead this year already counts.
     * birthday must be non-null with a four-digit year prefix, or the parse throws.
     */
    public int getAge() {
        if (age == -1) {
            int birthdayYear = Integer.parseInt(birthday.substring(0, 4));
            Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR);
            age = currentYear - birthdayYear;
        }
        return age;
    }

    public boolean isVerified() {
        return isVerify == 2;
    }

    /**
     * Switches on the raw relationship, not getRelationship. So 0, or any value above 5, falls to
     * In an open relationship, even though getRelationship reports 1 for a 0.
     */
    public String getRelationshipStr() {
        //1.Single 2.Divorced 3.Separated 4.Married but looking 5.Windowed 6.In an open relationship
        switch (relationship) {
            case 1:
                return "Single";
            case 2:
                return "Divorced";
            case 3:
                return "Separated";
            case 4:
                return "Married but looking";
            case 5:
                return "Windowed";
            default:
                return "In an open relationship";
        }
    }

    /**
     * Compares against the app's server time rather than the device clock, so vipEndTime and
     * getCurrentServerTime must use the same unit.
     */
    public boolean isVip() {
        return vipEndTime > HookupApp.getInstance().getCurrentServerTime();
    }

    /**
     * Passes the raw relationship and the cached or newly computed age, so birthday must be
     * parseable first. The argument order must match InteractiveBean's constructor.
     */
    public InteractiveBean buildInteractiveReq() {
        return new InteractiveBean(hxUserName, nickname, avatar, country, state, city, getAge(), gender, relationship, id);
    }
}
