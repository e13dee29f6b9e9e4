/*
 * Gson target holding a user's nickname and avatar URL, the latter read from the "avatar_url" key.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

public class CMUserInfo {
    private String nickname;
    @SerializedName("avatar_url")
    private String avatarUrl;

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
