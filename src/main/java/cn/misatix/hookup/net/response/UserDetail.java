/*
 * Gson model of the logged-in user's profile with setters, so a held instance can be changed in
 * place. getAge and isVip derive values from birthday and vipEndTime, the latter checked against
 * the app's current server time. Three getters turn the country, state and city ids into database
 * rows on every call. Many fields are write-only through setters and are read back only by
 * serialization.
 */
package cn.misatix.hookup.net.response;

import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

/**
 * The logged-in user's own profile (api/user/userDetail), kept in Hawk under KEY_USER_DETAIL.
 * vipEndTime is in seconds; privateMode 2 = on; verifyStatus 0 none, 1 pending, 2 verified,
 * 3 denied; isVerifyEmail 2 = confirmed.
 */
public class UserDetail {
    /**
     * Gson fills these fields by name; only the fields tagged SerializedName read a different key,
     * such as is_hide into privateMode.
     */
    private int id;
    private String nickname;
    private String email;
    private String hashId;
    @SerializedName("avatar_url")
    private String avatar;
    private String subHeadImage;
    private String birthday;
    private int gender;
    private int interest;
    private int relationship;
    private long country;
    private long state;
    private long city;
    private int height;
    private int bodyType;
    private int eyeColor;
    private int hairColor;
    private int occupation;
    private int education;
    private int ethnicity;
    private int drinking;
    private int smoking;
    private String personalInfo;
    private List<String> publicPicUrl;
    private List<String> publicSubUrl;
    private List<String> privatePicUrl;
    private List<String> privateSubUrl;
    @SerializedName("vip_end_time")
    private long vipEndTime;
    @SerializedName("is_hide")
    private int privateMode;
    @SerializedName("identity_audit_status")
    private int verifyStatus;
    private int isVerifyEmail;
    private int isOnline;
    private int orientation;
    @SerializedName("create_time")
    private long createTime;
    /**
     * No SerializedName, so it is read from a key of this exact name, separate from create_time.
     */
    private long detailCreateTime;
    /**
     * Named with underscores so that Gson matches the last_login_ip and last_login_time keys
     * without an annotation; their setters keep those names.
     */
    private String last_login_ip;
    private long last_login_time;
    private String lat;
    private String lng;
    private String channel;
    private String equipmentId;
    private String packageName;
    private String platform;
    private String version;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * hashId is the only field with a getter but no setter, so it changes only when a new instance
     * is parsed.
     */
    public String getHashId() {
        return hashId;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Sets the field Gson maps to avatar_url, so a re-serialized copy writes it back under that
     * key.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSubHeadImage() {
        return subHeadImage;
    }

    public void setSubHeadImage(String subHeadImage) {
        this.subHeadImage = subHeadImage;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getInterest() {
        return interest;
    }

    public void setInterest(int interest) {
        this.interest = interest;
    }

    /**
     * Returns the raw value; unlike the other profile classes, 0 is not raised to 1 here.
     */
    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public long getCountry() {
        return country;
    }

    /**
     * A new id affects the next getCountryObj call at once, since nothing is cached.
     */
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

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBodyType() {
        return bodyType;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public int getEyeColor() {
        return eyeColor;
    }

    public void setEyeColor(int eyeColor) {
        this.eyeColor = eyeColor;
    }

    public int getHairColor() {
        return hairColor;
    }

    public void setHairColor(int hairColor) {
        this.hairColor = hairColor;
    }

    public int getOccupation() {
        return occupation;
    }

    public void setOccupation(int occupation) {
        this.occupation = occupation;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public int getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(int ethnicity) {
        this.ethnicity = ethnicity;
    }

    public int getDrinking() {
        return drinking;
    }

    public void setDrinking(int drinking) {
        this.drinking = drinking;
    }

    public int getSmoking() {
        return smoking;
    }

    public void setSmoking(int smoking) {
        this.smoking = smoking;
    }

    public String getPersonalInfo() {
        return personalInfo;
    }

    public void setPersonalInfo(String personalInfo) {
        this.personalInfo = personalInfo;
    }

    /**
     * Returns the list itself, so changes to it change this object.
     */
    public List<String> getPublicPicUrl() {
        return publicPicUrl;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setPublicPicUrl(List<String> publicPicUrl) {
        this.publicPicUrl = publicPicUrl;
    }

    public List<String> getPublicSubUrl() {
        return publicSubUrl;
    }

    public void setPublicSubUrl(List<String> publicSubUrl) {
        this.publicSubUrl = publicSubUrl;
    }

    /**
     * From here on the setters have no getters; these values can be written but are read only by
     * reflection-based serialization such as Gson.
     */
    public void setPrivatePicUrl(List<String> privatePicUrl) {
        this.privatePicUrl = privatePicUrl;
    }

    public void setPrivateSubUrl(List<String> privateSubUrl) {
        this.privateSubUrl = privateSubUrl;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    /**
     * Changing this changes what isVip returns on its next call.
     */
    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public int getPrivateMode() {
        return privateMode;
    }

    /**
     * No range is checked here, so any int is stored.
     */
    public void setPrivateMode(int privateMode) {
        this.privateMode = privateMode;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public int getIsVerifyEmail() {
        return isVerifyEmail;
    }

    public void setIsVerifyEmail(int isVerifyEmail) {
        this.isVerifyEmail = isVerifyEmail;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDetailCreateTime(long detailCreateTime) {
        this.detailCreateTime = detailCreateTime;
    }

    public void setLast_login_ip(String last_login_ip) {
        this.last_login_ip = last_login_ip;
    }

    public void setLast_login_time(long last_login_time) {
        this.last_login_time = last_login_time;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Year of birth only: birthday must start with a four-digit year.
     */
    public int getAge() {
        // Subtracts years only: a birthday starting 1995 with current year Y gives Y minus 1995,
        // even before the birthday has passed; a null, short or non-numeric birthday throws.
        return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
    }

    public boolean isVip() {
        // Strictly greater: vipEndTime 1000 with server time 999 gives true, and with 1000 gives
        // false; an absent value stays 0 and gives false whenever the server time is positive.
        return vipEndTime > HookupApp.getInstance().getCurrentServerTime();
    }

    // Looked up on every call: this bean is stored in Hawk and its ids change on edit.
    public Country getCountryObj() {
        // Each call is a new synchronous query, so the three location getters mean three queries;
        // the result is whatever the DAO returns for an unknown id.
        return DB.getInstance().getAppDB().countryDao().getCountryById(country);
    }

    /**
     * The state is queried whatever the city, unlike formatLocation in InteractiveDetail, which
     * asks for it only when the city row is missing.
     */
    public State getStateObj() {
        return DB.getInstance().getAppDB().stateDao().getStateById(state);
    }

    public City getCityObj() {
        return DB.getInstance().getAppDB().cityDao().getCityById(city);
    }
}
