/*
 * Mutable body of the card and square list requests, holding filter values, paging, coordinates,
 * administrative area ids and place names. encrypt serializes every field, so whatever was last
 * set is what goes out. type and firstLoad are not constructor arguments and stay 0 until setType
 * and setFirstLoad run.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.LocationAdminAreaId;

/**
 * Filter and paging of the card and square lists; the caller keeps it and changes it in place.
 */
public class FriendCardInfoReq extends BaseParams {
    /**
     * Filter strings are sent as given; a null one is dropped from the JSON by Gson's default
     * handling.
     */
    private String showMe;
    private String age;
    private String location;
    private int isVerify;
    private int isOnline;
    /**
     * page and pageSize are sent unchanged; advancing page between loads is the caller's job
     * through setPage.
     */
    private int page;
    private int pageSize;
    /**
     * Coordinates travel as strings; setLat and setLng replace them without touching the area ids.
     */
    private String lat;
    private String lng;
    /**
     * A zero id stands for an unknown area, matching LocationAdminAreaId.buildDefValue.
     */
    private long countryId;
    private long stateId;
    private long cityId;
    /**
     * The country code and place names are set only through the constructor; no setter changes
     * them later.
     */
    private String countryCode;
    private String adminArea;
    private String subAdminArea;
    private String locality;
    private int type;
    private int firstLoad;

    public FriendCardInfoReq(String showMe, String age, String location, int isVerify, int isOnline, int page, int pageSize, String lat, String lng, long countryId, long stateId, long cityId, String countryCode, String adminArea, String subAdminArea, String locality) {
        this.showMe = showMe;
        this.age = age;
        this.location = location;
        this.isVerify = isVerify;
        this.isOnline = isOnline;
        this.page = page;
        this.pageSize = pageSize;
        this.lat = lat;
        this.lng = lng;
        this.countryId = countryId;
        this.stateId = stateId;
        this.cityId = cityId;
        this.countryCode = countryCode;
        this.adminArea = adminArea;
        this.subAdminArea = subAdminArea;
        this.locality = locality;
    }

    public String getShowMe() {
        return showMe;
    }

    public String getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public int getIsVerify() {
        return isVerify;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getPage() {
        return page;
    }

    public void setShowMe(String showMe) {
        this.showMe = showMe;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setIsVerify(int isVerify) {
        this.isVerify = isVerify;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFirstLoad(int firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * Copies all three ids at once, so they always come from one LocationAdminAreaId; a null area
     * throws NullPointerException.
     */
    public void setAdminAreaParams(LocationAdminAreaId area) {
        countryId = area.getCountryId();
        stateId = area.getStateId();
        cityId = area.getCityId();
    }

    /**
     * Same effect as setAdminAreaParams: it overwrites the ids rather than adding to them.
     */
    public void addAdminAreaParams(LocationAdminAreaId area) {
        setAdminAreaParams(area);
    }
}
