/*
 * Request body with one device info string set by the setter; it stays null, and so omitted, until
 * set.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class DeviceInfoReq extends BaseParams {
    private String deviceInfo;

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
