/*
 * Gson target for one system notification, with the sending user's profile nested in FromUser.
 * Only formatContent and showTime have setters, so they are the only fields that change after
 * parsing; until then they are null and false. FromUser derives an age and a relationship of at
 * least 1 from its raw fields.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * A system notification. type: 2 opens a screen named by jumpUrl, 3 opens jumpUrl in the
 * browser, 4 in the app's web page. formatContent and showTime are set by the app.
 */
public class SysNotificationResp {
    private int type;
    @SerializedName("jump_url")
    private String jumpUrl;
    private String content;
    /**
     * An int here, unlike the long create_time of the other responses; it holds values up to
     * 2,147,483,647.
     */
    @SerializedName("create_time")
    private int createTime;
    /**
     * Separate from fromUser, so it can still be read when fromUser is null.
     */
    private int fromUserId;
    private FromUser fromUser;
    private String formatContent;
    private boolean showTime;

    public int getType() {
        return type;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getContent() {
        return content;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public FromUser getFromUser() {
        return fromUser;
    }

    public String getFormatContent() {
        return formatContent;
    }

    public void setFormatContent(String formatContent) {
        this.formatContent = formatContent;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public static class FromUser {
        private int id;
        private String nickname;
        @SerializedName("avatar_url")
        private String avatar;
        private String birthday;
        private int gender;
        private int relationship;
        /**
         * No SerializedName, so these read the keys countryId, stateId and cityId, not country,
         * state and city as the other user objects do.
         */
        private long countryId;
        private long stateId;
        private long cityId;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        /**
         * Year of birth only: birthday must start with a four-digit year.
         */
        public int getAge() {
            // Year difference only; a null, short or non-numeric birthday throws.
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        }

        public int getGender() {
            return gender;
        }

        public int getRelationship() {
            // 0 or any negative value reads as 1.
            return Math.max(1, relationship);
        }

        public long getCountryId() {
            return countryId;
        }

        public long getStateId() {
            return stateId;
        }

        public long getCityId() {
            return cityId;
        }
    }
}
