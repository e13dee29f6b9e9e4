// Stand-in for the Hyphenate SDK's EMUserInfo: a chat user's public attributes as the relay gives them.
package com.hyphenate.chat;

public class EMUserInfo {
    String userId, nickName, avatarUrl, ext, email, birth, signature;
    int gender;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getExt() {
        return ext;
    }

    public String getEmail() {
        return email;
    }

    public String getBirth() {
        return birth;
    }

    public String getSignature() {
        return signature;
    }

    public int getGender() {
        return gender;
    }
}
