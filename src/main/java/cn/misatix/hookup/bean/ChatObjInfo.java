/*
 * Carries a chat partner's profile (ids, name, avatar, location ids, age, gender, relationship) as
 * a Parcelable, so it can be passed between Android components. writeToParcel, the Parcel
 * constructor used by CREATOR, and readFromParcel all handle the same ten fields in the same order
 * with the same types. A new field has to be added at the same position in all three, or every
 * later value is read into the wrong field.
 */
package cn.misatix.hookup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatObjInfo implements Parcelable {

    private String hxUserId;
    private String nickName;
    private String avatar;
    private long country;
    private long state;
    private long city;
    private int age;
    private int gender;
    private int relationship;
    //bd 用户 id
    private int sysUserId;

    public int getSysUserId() {
        return sysUserId;
    }

    public void setSysUserId(int sysUserId) {
        this.sysUserId = sysUserId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getRelationship() {
        // Returns at least 1, so an unset or negative stored value reads as 1: stored 0 gives 1,
        // stored 3 gives 3. The clamp is applied only here; writeToParcel still writes the raw
        // stored value.
        return Math.max(1, relationship);
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: three strings, then the three location longs, then four
        // ints. readFromParcel and the Parcel constructor must read in exactly this sequence.
        dest.writeString(this.hxUserId);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeLong(this.country);
        dest.writeLong(this.state);
        dest.writeLong(this.city);
        dest.writeInt(this.age);
        dest.writeInt(this.gender);
        dest.writeInt(this.relationship);
        dest.writeInt(this.sysUserId);
    }

    /**
     * Overwrites the fields of an existing instance in place, in the same order as writeToParcel;
     * the Parcel constructor does the same for a new object.
     */
    public void readFromParcel(Parcel source) {
        this.hxUserId = source.readString();
        this.nickName = source.readString();
        this.avatar = source.readString();
        this.country = source.readLong();
        this.state = source.readLong();
        this.city = source.readLong();
        this.age = source.readInt();
        this.gender = source.readInt();
        this.relationship = source.readInt();
        this.sysUserId = source.readInt();
    }

    public ChatObjInfo() {
    }

    /**
     * Called by CREATOR.createFromParcel; its read order mirrors writeToParcel, so the two must
     * change together.
     */
    protected ChatObjInfo(Parcel in) {
        this.hxUserId = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.country = in.readLong();
        this.state = in.readLong();
        this.city = in.readLong();
        this.age = in.readInt();
        this.gender = in.readInt();
        this.relationship = in.readInt();
        this.sysUserId = in.readInt();
    }

    public static final Parcelable.Creator<ChatObjInfo> CREATOR = new Parcelable.Creator<ChatObjInfo>() {
        @Override
        public ChatObjInfo createFromParcel(Parcel source) {
            return new ChatObjInfo(source);
        }

        @Override
        public ChatObjInfo[] newArray(int size) {
            return new ChatObjInfo[size];
        }
    };
}
