/*
 * Login body of email, password and coordinates. The constructor takes lng before lat, so swapping
 * the arguments silently swaps the fields.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class LoginReq extends BaseParams {
    private String email;
    private String pwd;
    private String lng;
    private String lat;

    public LoginReq(String email, String pwd, String lng, String lat) {
        this.email = email;
        this.pwd = pwd;
        this.lng = lng;
        this.lat = lat;
    }
}
