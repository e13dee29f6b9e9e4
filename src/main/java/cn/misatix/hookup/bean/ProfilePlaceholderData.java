/*
 * Carries a user's summary fields between screens as a Parcelable. writeToParcel flattens them,
 * and CREATOR rebuilds them through the Parcel constructor, so both must list the nine fields in
 * the same order with matching types. Either the full constructor or the no-argument one plus
 * setters fills the object before it is sent.
 */
package cn.misatix.hookup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What DetailActivity shows while a user's full profile loads; passed as the Intent extra
 * "KEY_PLACEHOLDER_DATA". status is the relationship code, head the avatar URL.
 */
public class ProfilePlaceholderData implements Parcelable {

    private String nickName;
    private int age;
    private int gender;
    private int status;
    private long country;
    private long state;
    private long city;
    private int userId;
    private String head;

    /**
     * Leaves the numbers at zero and both strings null until setters run.
     */
    public ProfilePlaceholderData() {
    }

    public ProfilePlaceholderData(String nickName, int age, int gender, int status, long country, long state, long city, int userId, String head) {
        this.nickName = nickName;
        this.age = age;
        this.gender = gender;
        this.status = status;
        this.country = country;
        this.state = state;
        this.city = city;
        this.userId = userId;
        this.head = head;
    }

    /**
     * Reads must mirror writeToParcel exactly. A field added, dropped or reordered on only one
     * side shifts every value that comes after it.
     */
    protected ProfilePlaceholderData(Parcel in) {
        nickName = in.readString();
        age = in.readInt();
        gender = in.readInt();
        status = in.readInt();
        country = in.readLong();
        state = in.readLong();
        city = in.readLong();
        userId = in.readInt();
        head = in.readString();
    }

    /**
     * Same field order as the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a null nickName or head comes back as null.
        dest.writeString(nickName);
        dest.writeInt(age);
        dest.writeInt(gender);
        dest.writeInt(status);
        dest.writeLong(country);
        dest.writeLong(state);
        dest.writeLong(city);
        dest.writeInt(userId);
        dest.writeString(head);
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by reflection when it unpacks the extra, so it must stay public
     * static final and keep the name CREATOR.
     */
    public static final Creator<ProfilePlaceholderData> CREATOR = new Creator<ProfilePlaceholderData>() {
        @Override
        public ProfilePlaceholderData createFromParcel(Parcel source) {
            return new ProfilePlaceholderData(source);
        }

        @Override
        public ProfilePlaceholderData[] newArray(int size) {
            return new ProfilePlaceholderData[size];
        }
    };

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCountry() {
        return country;
    }

    public void setCountry(long country) {
        this.country = country;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
