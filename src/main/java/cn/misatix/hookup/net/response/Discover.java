/*
 * Wraps a list of discover results: Gson fills rows with DiscoverUser entries keyed by snake_case
 * JSON names. DiscoverUser derives VIP state from vipEndTime against the device clock,
 * verification from verifyStatus, and a cached age from the birthday year.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

public class Discover {
    /**
     * Stays null when the rows key is absent and the no-arg constructor was used.
     */
    private List<DiscoverUser> rows;

    public Discover(List<DiscoverUser> rows) {
        this.rows = rows;
    }

    public List<DiscoverUser> getRows() {
        return rows;
    }

    public void setRows(List<DiscoverUser> rows) {
        this.rows = rows;
    }

    public Discover() {
    }

    public static class DiscoverUser {
        private int id;

        @SerializedName("avatar_url")
        private String avatarUrl;

        @SerializedName("public_photo_url")
        private String publicPhotoUrl;
        private String nickname;
        private String birthday;
        @SerializedName("identity_audit_status")
        private int verifyStatus;

        @SerializedName("vip_end_time")
        private int vipEndTime;

        @SerializedName("hxim_username")
        private String hxUserId;

        public DiscoverUser() {
        }

        public DiscoverUser(int id, String avatarUrl, String publicPhotoUrl, String nickname, String birthday, int verifyStatus, int vipEndTime, String hxUserId) {
            this.id = id;
            this.avatarUrl = avatarUrl;
            this.publicPhotoUrl = publicPhotoUrl;
            this.nickname = nickname;
            this.birthday = birthday;
            this.verifyStatus = verifyStatus;
            this.vipEndTime = vipEndTime;
            this.hxUserId = hxUserId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getPublicPhotoUrl() {
            return publicPhotoUrl;
        }

        public void setPublicPhotoUrl(String publicPhotoUrl) {
            this.publicPhotoUrl = publicPhotoUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public int getVerifyStatus() {
            return verifyStatus;
        }

        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }

        public int getVipEndTime() {
            return vipEndTime;
        }

        public void setVipEndTime(int vipEndTime) {
            this.vipEndTime = vipEndTime;
        }

        public String getHxUserId() {
            return hxUserId;
        }

        public void setHxUserId(String hxUserId) {
            this.hxUserId = hxUserId;
        }

        /**
         * Divides the millisecond clock by 1000 to compare in seconds. A vipEndTime of 0, or any
         * time already past, gives false.
         */
        public boolean isVip() {
            // vipEndTime is an int, so it holds seconds rather than milliseconds
            return vipEndTime > System.currentTimeMillis() / 1000;
        }

        /**
         * Only the value 2 counts as verified; every other status, including 0, gives false.
         */
        public boolean isVerified() {
            return verifyStatus == 2;
        }

        /**
         * -1 marks the age as not yet computed; getAge overwrites it on the first call.
         */
        private int age = -1;

        /**
         * Current year minus the year in birthday's first four characters, ignoring month and day,
         * stored in age. Later calls return the stored value even if setBirthday has changed
         * birthday since. birthday must be non-null and start with a four-digit year, or the parse
         * throws.
         */
        public int getAge() {
            if (age == -1) {
                int birthdayYear = Integer.parseInt(birthday.substring(0, 4));
                Calendar c = Calendar.getInstance();
                int currentYear = c.get(Calendar.YEAR);
                age = currentYear - birthdayYear;
            }
            return age;
        }
    }
}
