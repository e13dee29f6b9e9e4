/*
 * Describes one recommended user. Gson fills it from JSON, and Android's Parcelable machinery
 * carries it between components. buildContent picks an HTML font-tagged reason line from type,
 * buildChatContent personalises a canned message with the nickname, and getAge derives an age from
 * the birthday string. writeToParcel, readFromParcel and the Parcel constructor must all use one
 * field order.
 */
package cn.misatix.hookup.net.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class DayRecommend implements Parcelable {
    @SerializedName("hxim_username")
    private String hxUserId;
    @SerializedName("avatar_url")
    private String head;
    @SerializedName("nickname")
    private String nickName;
    private String birthday;
    private int gender;
    private int relationship;
    private int type;
    @SerializedName("say")
    private String chatContent;
    private String remark;
    private boolean isChecked;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public DayRecommend(String hxUserId, String head, String nickName, String birthday, int gender, int relationship, int type, String chatContent, String remark, boolean isChecked) {
        this.hxUserId = hxUserId;
        this.head = head;
        this.nickName = nickName;
        this.birthday = birthday;
        this.gender = gender;
        this.relationship = relationship;
        this.type = type;
        this.chatContent = chatContent;
        this.remark = remark;
        this.isChecked = isChecked;
    }

    public String getHxUserId() {
        return hxUserId;
    }

    public void setHxUserId(String hxUserId) {
        this.hxUserId = hxUserId;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    /**
     * Clamps to at least 1, so 0 (an int left unset) and negatives read as 1, while 4 stays 4. The
     * parcel still carries the raw value.
     */
    public int getRelationship() {
        return Math.max(1, relationship);
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Maps type to a fixed sentence. Types 1, 2 and 6 use only fixed text; 3, 4, 5 and 7 splice
     * remark in as is; 4 and 5 share one sentence; any other type yields an empty string.
     */
    public String buildContent() {
        switch (type) {
            case 1:
                return "<font color='#717171'>You're in the</font>" + " <font color='#FC5E32'>same City</font>";
            case 2:
                return "<font color='#717171'>You have the same Body type</font>";
            case 3:
                // Gender 1 gives He; every other value, including 0, gives She.
                String pronoun = gender == 1 ? "He" : "She";
                return "<font color='#717171'>" + pronoun + " prefers</font>"
                        + " <font color='#FC5E32'>" + remark + "</font>";
            case 4:
            case 5:
                return "<font color='#717171'>Both of you are</font>"
                        + " <font color='#FC5E32'>" + remark + "</font>";
            case 6:
                return "<font color='#717171'>Both of you are</font>"
                        + " <font color='#FC5E32'>Photo verified</font>";
            case 7:
                return "<font color='#717171'>You are only </font>"
                        + "<font color='#FC5E32'>" + remark + "</font>" + " <font color='#717171'>apart</font>";
            default:
                return "";
        }
    }

    /**
     * Replaces every placeholder with a space plus nickName, so Hi{{$other_nickname}}! with
     * nickname Ann becomes Hi Ann!. Text without the placeholder comes back unchanged. chatContent
     * must be non-null because contains is called on it first.
     */
    public String buildChatContent() {
        if (chatContent.contains("{{$other_nickname}}")) {
            return chatContent.replace("{{$other_nickname}}", " " + nickName);
        } else {
            return chatContent;
        }
    }

    /**
     * Subtracts the year in birthday's first four characters from the current calendar year,
     * ignoring month and day. A birth year ten years back gives 10 even when the birthday is still
     * ahead. birthday must be non-null and begin with four digits, or substring or parseInt
     * throws; nothing is cached.
     */
    public int getAge() {
        int birthdayYear = Integer.parseInt(birthday.substring(0, 4));
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        return currentYear - birthdayYear;
    }


    public DayRecommend() {
    }


    /**
     * Required by the Parcelable contract. createFromParcel delegates to the protected Parcel
     * constructor, and newArray only allocates an empty array of the given size.
     */
    public static final Creator<DayRecommend> CREATOR = new Creator<DayRecommend>() {
        @Override
        public DayRecommend createFromParcel(Parcel source) {
            return new DayRecommend(source);
        }

        @Override
        public DayRecommend[] newArray(int size) {
            return new DayRecommend[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nine fields, then the flag. This order is the contract that both readers below
        // replay.
        dest.writeString(this.hxUserId);
        dest.writeString(this.head);
        dest.writeString(this.nickName);
        dest.writeString(this.birthday);
        dest.writeInt(this.gender);
        dest.writeInt(this.relationship);
        dest.writeInt(this.type);
        dest.writeString(this.chatContent);
        dest.writeString(this.remark);
        // The boolean goes out as one byte, 1 or 0, and reads back as true for any non-zero byte.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills an existing instance in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.hxUserId = source.readString();
        this.head = source.readString();
        this.nickName = source.readString();
        this.birthday = source.readString();
        this.gender = source.readInt();
        this.relationship = source.readInt();
        this.type = source.readInt();
        this.chatContent = source.readString();
        this.remark = source.readString();
        this.isChecked = source.readByte() != 0;
    }

    protected DayRecommend(Parcel in) {
        this.hxUserId = in.readString();
        this.head = in.readString();
        this.nickName = in.readString();
        this.birthday = in.readString();
        this.gender = in.readInt();
        this.relationship = in.readInt();
        this.type = in.readInt();
        this.chatContent = in.readString();
        this.remark = in.readString();
        this.isChecked = in.readByte() != 0;
    }
}
