/*
 * Holds another user's profile as Gson parses it, using the same keys FriendDetail reads except
 * that the location ids are fields named country, state and city. The country, state and city rows
 * are loaded lazily from the app database by id and kept once found, while the age is recomputed
 * from the birthday on every call. buildInteractiveReq copies the core fields into a
 * FriendDetailPreviewData.
 */
package cn.misatix.hookup.net.response;

import cn.misatix.hookup.bean.FriendDetailPreviewData;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class InteractiveReq {

    public InteractiveReq() {

    }

    /**
     * Assigns every serialized field; locked stays false and the location rows stay unloaded until
     * first requested.
     */
    public InteractiveReq(int id, String avatar, String publicPhotoUrl, String nickname, String birthday, int isVerify, long vipEndTime, int gender, int relationship, long country, long state, long city, String hxUserName) {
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

    /**
     * Starts false; the full constructor leaves it unchanged and setLocked changes it.
     */
    private boolean locked = false;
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
    // 1:Single 2 Divorced 3 Separated 4 Married But looking 5 Windowed 6 In An Open Relationship
    private int relationship;
    /**
     * Ids passed to the DAO lookups in getCountryObj, getStateObj and getCityObj.
     */
    private long country;
    private long state;
    private long city;

    @SerializedName("hxim_username")
    private String hxUserName;

    /**
     * Rows found by id; a null lookup result leaves the field null, so the next getter call
     * queries again.
     */
    private Country countryObj;
    private State stateObj;
    private City cityObj;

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

    public int getRelationship() {
        // Clamps 0 or negative codes to 1; getRelationshipStr and buildInteractiveReq read the raw
        // field.
        return Math.max(1, relationship);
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

    public int getAge() {
        // No value is stored: each call parses the first four characters of birthday as the year
        // and subtracts it from the current calendar year, ignoring month and day, so a prefix 25
        // below the current year gives 25. A null or short birthday, or a non-numeric prefix,
        // throws.
        int year = Integer.parseInt(birthday.substring(0, 4));
        return Calendar.getInstance().get(Calendar.YEAR) - year;
    }

    public String getRelationshipStr() {
        String relationship = "In an open relationship";
        // Codes 1 to 5 get their label; 0, 6 and any other value fall to the default
        // open-relationship text.
        switch (this.relationship) {
            case 1:
                relationship = "Single";
                break;
            case 2:
                relationship = "Divorced";
                break;
            case 3:
                relationship = "Separated";
                break;
            case 4:
                relationship = "Married but looking";
                break;
            case 5:
                relationship = "Windowed";
                break;
            default:
                relationship = "In an open relationship";
        }
        return relationship;
    }

    public FriendDetailPreviewData buildInteractiveReq() {
        // Calls getAge, so an unparseable birthday makes this throw; relationship goes in
        // unclamped.
        FriendDetailPreviewData data = new FriendDetailPreviewData(hxUserName, nickname, avatar
                , country, state, city, getAge(), gender, relationship, id);
        return data;
    }
}
