/*
 * Carries a target user's ids and profile fields, filled either by the full constructor or by the
 * no-argument one and setters. The three location ids are resolved lazily. Each *Obj getter
 * queries the matching DAO synchronously the first time it runs and keeps the row in its cache
 * field for later calls.
 */
package cn.misatix.hookup.bean;

import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;

/**
 * The user a like, super-like, kiss or nope is sent to. The location objects are looked up in the
 * local database on first use and then cached.
 */
public class InteractiveBean {

    private String hxUserId;
    private String nickName;
    private String avatar;
    private long country;
    private long state;
    private long city;
    private int age;
    private int gender;
    private int relationship;
    private int userId;

    /**
     * These stay null until the matching getter runs. When the id has no row, the query returns
     * null, so the cache stays empty and every later call queries again.
     */
    private Country countryObj;
    private State stateObj;
    private City cityObj;

    public InteractiveBean() {
    }

    public InteractiveBean(String hxUserId, String nickName, String avatar, long country, long state, long city, int age, int gender, int relationship, int userId) {
        this.hxUserId = hxUserId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.country = country;
        this.state = state;
        this.city = city;
        this.age = age;
        this.gender = gender;
        this.relationship = relationship;
        this.userId = userId;
    }

    public String getHxUserId() {
        return hxUserId;
    }

    public void setHxUserId(String hxUserId) {
        this.hxUserId = hxUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCountry() {
        return country;
    }

    /**
     * This does not clear countryObj, so once getCountryObj has run it keeps returning the row of
     * the earlier id; setState and setCity behave the same way.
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Country getCountryObj() {
        if (countryObj == null) {
            // Runs on the caller's thread, which DB allows even for the main thread.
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
}
