package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Chat account and login token, under the same keys as LoginInfo.
 */
public class HxTokenResp {
    @SerializedName("hxim_login_token")
    private String token;
    @SerializedName("hxim_username")
    private String userName;

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }
}
