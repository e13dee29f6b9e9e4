/*
 * Holds another user's profile as Gson parses it from a response, with SerializedName mapping the
 * snake_case keys onto fields. Derived values are built lazily on first read and kept in fields:
 * the age from the birthday's year, a location label, and the country, state and city rows fetched
 * by id through the app database DAOs. Those getters run database lookups on whichever thread
 * first calls them, and later calls reuse the stored value. buildPreviewData copies the core
 * fields into a FriendDetailPreviewData.
 */
package cn.misatix.hookup.net.response;

import android.text.TextUtils;

import cn.misatix.hookup.bean.FriendDetailPreviewData;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.dao.CityDao;
import cn.misatix.hookup.database.dao.CountryDao;
import cn.misatix.hookup.database.dao.StateDao;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class FriendDetail {
    private int id;
    @SerializedName("avatar_url")
    private String avatar;
    private int gender;
    @SerializedName("vip_end_time")
    private long vipEndTime;
    @SerializedName("identity_audit_status")
    private int isVerify;
    private String birthday;
    // 1:Single 2 Divorced 3 Separated 4 Married But looking 5 Windowed 6 In An Open Relationship
    private int relationship;
    private String nickname;
    private long countryId;
    private long cityId;
    private long stateId;
    @SerializedName("public_photo_url")
    private String publicPhotoUrl;
    /**
     * -1 marks the age as not yet computed; getAge replaces it on its first call.
     */
    private int age = -1;

    /**
     * Filled by getCountryObj, getStateObj and getCityObj; a null lookup result is not kept, so an
     * id with no row queries the database again on every call.
     */
    private Country countryObj;
    private City cityObj;
    private State stateObj;
    /**
     * Built by getFormatLocation; while null or empty, each call rebuilds it from the database.
     */
    private String formatLocation;

    @SerializedName("hxim_username")
    private String hxUserName;
    private boolean locked = false;

    public int getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(int isVerify) {
        this.isVerify = isVerify;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPublicPhotoUrl() {
        return publicPhotoUrl;
    }

    public void setPublicPhotoUrl(String publicPhotoUrl) {
        this.publicPhotoUrl = publicPhotoUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getRelationship() {
        // Codes of 0 or below are reported as 1, so a missing relationship reads as the first
        // code; getRelationshipStr and buildPreviewData use the raw field instead.
        return Math.max(1, relationship);
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public long getStateId() {
        return stateId;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getHxUserName() {
        return hxUserName;
    }

    public void setHxUserName(String hxUserName) {
        this.hxUserName = hxUserName;
    }

    public String getRelationshipStr() {
        String relationship = "In an open relationship";
        // Codes 1 to 5 get their own label; 0 from a missing key, 6 and any other value fall to
        // the default open-relationship text.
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

    public int getAge() {
        if (age == -1) {
            // Only the first four characters are read as the year, so month and day are ignored: a
            // prefix 30 below the current calendar year gives 30 even before this year's birthday.
            // A null birthday, one shorter than four characters, or a non-numeric prefix throws.
            int year = Integer.parseInt(birthday.substring(0, 4));
            age = Calendar.getInstance().get(Calendar.YEAR) - year;
        }
        return age;
    }

    public String getFormatLocation() {
        // The label is the city name, or the state name when no city row exists, then ", ", then
        // the country's ISO code; e.g. city "Lyon" with a country whose getIso returns "FR" gives
        // "Lyon, FR". With no rows at all the result is ", ", which is non-empty and so is not
        // rebuilt.
        if (TextUtils.isEmpty(formatLocation)) {
            CountryDao countryDao = DB.getInstance().getAppDB().countryDao();
            StateDao stateDao = DB.getInstance().getAppDB().stateDao();
            CityDao cityDao = DB.getInstance().getAppDB().cityDao();
            formatLocation = "";
            Country country = countryDao.getCountryById(countryId);
            State state = stateDao.getStateById(stateId);
            City city = cityDao.getCityById(cityId);
            if (city != null) {
                formatLocation += city.getName();
            } else if (state != null) {
                formatLocation += state.getName();
            }
            formatLocation += ", ";
            if (country != null) {
                formatLocation += country.getIso();
            }
        }
        return formatLocation;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Country getCountryObj() {
        if (countryObj == null) {
            countryObj = DB.getInstance().getAppDB().countryDao().getCountryById(countryId);
        }
        return countryObj;
    }

    public State getStateObj() {
        if (stateObj == null) {
            stateObj = DB.getInstance().getAppDB().stateDao().getStateById(stateId);
        }
        return stateObj;
    }

    public City getCityObj() {
        if (cityObj == null) {
            cityObj = DB.getInstance().getAppDB().cityDao().getCityById(cityId);
        }
        return cityObj;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isVip() {
        // vipEndTime is compared with the current time in epoch milliseconds; the default 0 is
        // always in the past, so it yields false.
        return vipEndTime > System.currentTimeMillis();
    }

    public boolean isVerified() {
        // Only audit status 2 counts as verified; every other status, including the default 0,
        // does not.
        return isVerify == 2;
    }

    public FriendDetailPreviewData buildPreviewData() {
        // getAge runs here, so a birthday it cannot parse makes this throw; relationship is passed
        // raw, not through the clamp in getRelationship.
        FriendDetailPreviewData data = new FriendDetailPreviewData(hxUserName, nickname, avatar
                , countryId, stateId, cityId, getAge(), gender, relationship, id);
        return data;
    }
}
