/*
 * Registration body of email, password, nickname, birthday, avatar URL and coordinates, all as
 * strings. encrypt serializes every field, so the password travels inside the AES payload, and
 * Gson leaves any null field out.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class CMRegisterReq extends BaseParams {
    private String email;
    private String pwd;
    private String nickname;
    private String birthday;
    private String avatarUrl;
    private String lat;
    private String lng;

    public CMRegisterReq(String email, String pwd, String nickname, String birthday, String avatarUrl, String lat, String lng) {
        this.email = email;
        this.pwd = pwd;
        this.nickname = nickname;
        this.birthday = birthday;
        this.avatarUrl = avatarUrl;
        this.lat = lat;
        this.lng = lng;
    }
}
