/*
 * Holds a login response as Gson parses it: the user id under user_id, the token under token, and
 * the hxim login token and username under their hxim_ keys. The no-argument constructor serves
 * Gson, and the four-argument one builds an instance directly.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

public class LoginInfo {

    @SerializedName("user_id")
    private int userId;
    private String token;
    @SerializedName("hxim_login_token")
    private String hxLoginToken;
    @SerializedName("hxim_username")
    private String hxUserName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHxLoginToken() {
        return hxLoginToken;
    }

    public void setHxLoginToken(String hxLoginToken) {
        this.hxLoginToken = hxLoginToken;
    }

    public String getHxUserName() {
        return hxUserName;
    }

    public void setHxUserName(String hxUserName) {
        this.hxUserName = hxUserName;
    }

    public LoginInfo() {

    }

    public LoginInfo(int userId, String token, String hxLoginToken, String hxUserName) {
        this.userId = userId;
        this.token = token;
        this.hxLoginToken = hxLoginToken;
        this.hxUserName = hxUserName;
    }
}
