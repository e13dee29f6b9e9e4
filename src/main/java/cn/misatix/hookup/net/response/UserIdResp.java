/*
 * Gson target reading the "user_id" key into an int user id.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

public class UserIdResp {
    @SerializedName("user_id")
    private int userId;

    public int getUserId() {
        return userId;
    }
}
