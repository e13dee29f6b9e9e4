/*
 * Carries user-search filter choices (gender, age, location ids, verify and online modes) as a
 * Parcelable, so they can be passed between Android components. writeToParcel, the Parcel
 * constructor used by CREATOR, and readFromParcel share one layout: two strings, then three longs,
 * then two ints. All three must change together.
 */
package cn.misatix.hookup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterParams implements Parcelable {

    /**
     * Gender is stored as one of these string codes rather than an int. Nothing in this class
     * checks that a value set through the constructor or setGender is one of them.
     */
    public static final String GENDER_ALL = "0";
    public static final String GENDER_MALE = "1";
    public static final String GENDER_FEMALE = "2";

    private String gender;
    private String age;
    private long countryId;
    private long stateId;
    private long cityId;
    //0：ignore filter 1：显示带有 radar 标识的用户 2：显示不带有 radar 标识的用户
    private int isVerify;
    //0：ignore filter 1：显示在线用户 2：显示所有用户
    private int online;

    public FilterParams() {
    }

    /**
     * Takes values in the same order as the parcel layout and validates none of them. A null
     * gender or age is stored as is, and Parcel.writeString accepts null.
     */
    public FilterParams(String gender, String age, long countryId, long stateId, long cityId, int isVerify, int online) {
        this.gender = gender;
        this.age = age;
        this.countryId = countryId;
        this.stateId = stateId;
        this.cityId = cityId;
        this.isVerify = isVerify;
        this.online = online;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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

    public int getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(int isVerify) {
        this.isVerify = isVerify;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the parcel layout. Reordering these writes without reordering both read
        // paths shifts values into the wrong fields; for the two strings this happens with no
        // error.
        dest.writeString(this.gender);
        dest.writeString(this.age);
        dest.writeLong(this.countryId);
        dest.writeLong(this.stateId);
        dest.writeLong(this.cityId);
        dest.writeInt(this.isVerify);
        dest.writeInt(this.online);
    }

    /**
     * Refills an existing instance in place, in writeToParcel's order; the Parcel constructor
     * below reads the same way into a new object.
     */
    public void readFromParcel(Parcel source) {
        this.gender = source.readString();
        this.age = source.readString();
        this.countryId = source.readLong();
        this.stateId = source.readLong();
        this.cityId = source.readLong();
        this.isVerify = source.readInt();
        this.online = source.readInt();
    }

    protected FilterParams(Parcel in) {
        this.gender = in.readString();
        this.age = in.readString();
        this.countryId = in.readLong();
        this.stateId = in.readLong();
        this.cityId = in.readLong();
        this.isVerify = in.readInt();
        this.online = in.readInt();
    }

    public static final Parcelable.Creator<FilterParams> CREATOR = new Parcelable.Creator<FilterParams>() {
        @Override
        public FilterParams createFromParcel(Parcel source) {
            return new FilterParams(source);
        }

        @Override
        public FilterParams[] newArray(int size) {
            return new FilterParams[size];
        }
    };
}
