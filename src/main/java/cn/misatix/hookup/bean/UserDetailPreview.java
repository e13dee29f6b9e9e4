/*
 * Carries seven fields of a user preview (name, age, id, two flags, avatar and chat user id) as a
 * Parcelable, so it can be passed between Android components. writeToParcel, readFromParcel and
 * the Parcel constructor all handle the fields in one fixed order. The two boolean flags travel as
 * single bytes.
 */
package cn.misatix.hookup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDetailPreview implements Parcelable {

    private String nickname;

    private int age;

    private int id;

    private boolean isVerify;

    private boolean isVip;

    private String avatar;

    private String hxUserId;

    /**
     * Arguments follow the field order, with the two booleans and the two trailing Strings next to
     * each other, so a swap between them still compiles.
     */
    public UserDetailPreview(String nickname, int age, int id, boolean isVerify, boolean isVip, String avatar, String hxUserId) {
        this.nickname = nickname;
        this.age = age;
        this.id = id;
        this.isVerify = isVerify;
        this.isVip = isVip;
        this.avatar = avatar;
        this.hxUserId = hxUserId;
    }

    public UserDetailPreview() {
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The accessors for the two flags are named isVerify/setVerify and isVip/setVip, dropping the
     * "is" prefix in the setters.
     */
    public boolean isVerify() {
        return isVerify;
    }

    public void setVerify(boolean verify) {
        isVerify = verify;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHxUserId() {
        return hxUserId;
    }

    public void setHxUserId(String hxUserId) {
        this.hxUserId = hxUserId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields must be written in this order and read in the same order by readFromParcel
        // and the Parcel constructor; changing one means changing all three.
        dest.writeString(this.nickname);
        dest.writeInt(this.age);
        dest.writeInt(this.id);
        // Parcel has no single boolean write here, so each flag is written as one byte: 1 for
        // true, 0 for false. The readers treat any nonzero byte as true.
        dest.writeByte(this.isVerify ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        dest.writeString(this.avatar);
        dest.writeString(this.hxUserId);
    }

    /**
     * Refills an existing instance in the same order as writeToParcel, so it must be kept in step
     * with the Parcel constructor below.
     */
    public void readFromParcel(Parcel source) {
        this.nickname = source.readString();
        this.age = source.readInt();
        this.id = source.readInt();
        this.isVerify = source.readByte() != 0;
        this.isVip = source.readByte() != 0;
        this.avatar = source.readString();
        this.hxUserId = source.readString();
    }

    protected UserDetailPreview(Parcel in) {
        this.nickname = in.readString();
        this.age = in.readInt();
        this.id = in.readInt();
        this.isVerify = in.readByte() != 0;
        this.isVip = in.readByte() != 0;
        this.avatar = in.readString();
        this.hxUserId = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild UserDetailPreview objects and arrays
     * from parcels.
     */
    public static final Creator<UserDetailPreview> CREATOR = new Creator<UserDetailPreview>() {
        @Override
        public UserDetailPreview createFromParcel(Parcel source) {
            return new UserDetailPreview(source);
        }

        @Override
        public UserDetailPreview[] newArray(int size) {
            return new UserDetailPreview[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
