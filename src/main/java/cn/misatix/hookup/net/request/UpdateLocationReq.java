/*
 * Request parameters with latitude and longitude kept as strings, set only by the constructor.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class UpdateLocationReq extends BaseParams {
    private String lat;
    private String lng;

    public UpdateLocationReq(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
