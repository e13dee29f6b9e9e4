/*
 * Gson target for a page of interaction records, each pairing a user id and time with that user's
 * profile. A profile turns its country, state and city ids into database rows through DB's DAOs.
 * getCountryObj and getCityObj keep a found row for later calls. formatLocation joins the city
 * name, or the state name when no city is found, with the country ISO code. Every lookup is a
 * synchronous DAO call on the thread that calls the getter.
 */
package cn.misatix.hookup.net.response;

import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

/**
 * One page of an interaction list (likes, matches, kisses, visitors...) and the list's total.
 */
public class InteractiveDetail {
    /**
     * Null rather than empty when the response lacks the key, since Gson leaves a missing field
     * unset.
     */
    private List<UserInfo> list;
    private int total;

    public List<UserInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public static class UserInfo {
        @SerializedName("user_id")
        private int userId;
        /**
         * Seconds.
         */
        @SerializedName("create_time")
        private long createTime;
        @SerializedName("user")
        private UserDetail userDetail;

        public int getUserId() {
            return userId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public UserDetail getUserDetail() {
            return userDetail;
        }

        /**
         * The other user's profile, with the same keys as InteractiveReq.
         */
        public static class UserDetail {
            private int id;
            @SerializedName("avatar_url")
            private String avatar;
            @SerializedName("public_photo_url")
            private String publicPhotoUrl;
            private String nickname;
            private String birthday;
            @SerializedName("identity_audit_status")
            private int isVerify;
            @SerializedName("vip_end_time")
            private long vipEndTime;
            private int gender;
            private int relationship;
            private long country;
            private long state;
            private long city;
            @SerializedName("hxim_username")
            private String hxImUserName;

            /**
             * Caches for getCountryObj and getCityObj; they start null after parsing unless the
             * JSON carries keys of these exact names.
             */
            private Country countryObj;
            private City cityObj;

            public int getId() {
                return id;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getPublicPhotoUrl() {
                return publicPhotoUrl;
            }

            public String getNickname() {
                return nickname;
            }

            public int getIsVerify() {
                return isVerify;
            }

            public long getVipEndTime() {
                return vipEndTime;
            }

            public int getGender() {
                return gender;
            }

            public int getRelationship() {
                // 0 or any negative value reads as 1.
                return Math.max(1, relationship);
            }

            public long getCountry() {
                return country;
            }

            public long getState() {
                return state;
            }

            public long getCity() {
                return city;
            }

            public String getHxImUserName() {
                return hxImUserName;
            }

            /**
             * Year of birth only: birthday must start with a four-digit year.
             */
            public int getAge() {
                // Counts years only; a null, short or non-numeric birthday throws, as in the other
                // profile classes.
                return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
            }

            public Country getCountryObj() {
                // A null result is not cached, so an id with no row queries the database again on
                // every call.
                if (countryObj == null) {
                    countryObj = DB.getInstance().getAppDB().countryDao().getCountryById(country);
                }
                return countryObj;
            }

            public City getCityObj() {
                if (cityObj == null) {
                    cityObj = DB.getInstance().getAppDB().cityDao().getCityById(city);
                }
                return cityObj;
            }

            /**
             * "City, ISO", else "State, ISO", as FriendDetail.getFormatLocation.
             */
            public String formatLocation() {
                City cityObj = getCityObj();
                // The state is looked up only when no city row exists, and that result is not
                // cached.
                State stateObj = cityObj == null ? DB.getInstance().getAppDB().stateDao().getStateById(state) : null;
                Country countryObj = getCountryObj();
                // Example: city Lyon with country ISO FR gives "Lyon, FR"; no city but state Ohio
                // with ISO US gives "Ohio, US"; neither gives ", US"; no country row gives "Lyon,
                // ".
                return (cityObj != null ? cityObj.getName() : stateObj != null ? stateObj.getName() : "")
                        + ", " + (countryObj != null ? countryObj.getIso() : "");
            }
        }
    }
}
