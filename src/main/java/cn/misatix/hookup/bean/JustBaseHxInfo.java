/*
 * Minimal chat identity (avatar, nickname and hxUserId) made Parcelable so it can be passed
 * between Android components. The value constructor, the Parcel constructor used by CREATOR,
 * writeToParcel and readFromParcel all use the order avatar, nickName, hxUserId.
 */
package cn.misatix.hookup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class JustBaseHxInfo implements Parcelable {

    private String avatar;
    private String nickName;
    private String hxUserId;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHxUserId() {
        return hxUserId;
    }

    public void setHxUserId(String hxUserId) {
        this.hxUserId = hxUserId;
    }

    /**
     * All three arguments are Strings, so passing them in the wrong order still compiles and
     * silently swaps fields.
     */
    public JustBaseHxInfo(String avatar, String nickName, String hxUserId) {
        this.avatar = avatar;
        this.nickName = nickName;
        this.hxUserId = hxUserId;
    }

    public JustBaseHxInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Because all three fields are strings, a read order that differs from this write order
        // raises no error and just mixes the values.
        dest.writeString(this.avatar);
        dest.writeString(this.nickName);
        dest.writeString(this.hxUserId);
    }

    public void readFromParcel(Parcel source) {
        this.avatar = source.readString();
        this.nickName = source.readString();
        this.hxUserId = source.readString();
    }

    protected JustBaseHxInfo(Parcel in) {
        this.avatar = in.readString();
        this.nickName = in.readString();
        this.hxUserId = in.readString();
    }

    public static final Parcelable.Creator<JustBaseHxInfo> CREATOR = new Parcelable.Creator<JustBaseHxInfo>() {
        @Override
        public JustBaseHxInfo createFromParcel(Parcel source) {
            return new JustBaseHxInfo(source);
        }

        @Override
        public JustBaseHxInfo[] newArray(int size) {
            return new JustBaseHxInfo[size];
        }
    };
}
