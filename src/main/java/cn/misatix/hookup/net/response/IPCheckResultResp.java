/*
 * Carries two integer flags from an IP check response; isChinaIP and isWhiteList turn each into a
 * boolean that is true only for the value 1.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

public class IPCheckResultResp {

    @SerializedName("is_china_mainland_ip")
    private int isChinaIP;

    @SerializedName("is_ip_whitelist")
    private int whiteList;

    public boolean isChinaIP() {
        // Any value other than 1, including 0 when the key is absent, counts as false.
        return isChinaIP == 1;
    }

    public boolean isWhiteList() {
        return whiteList == 1;
    }

    public void setIsChinaIP(int isChinaIP) {
        this.isChinaIP = isChinaIP;
    }

    public int getIsChinaIP() {
        return isChinaIP;
    }

    public int getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(int whiteList) {
        this.whiteList = whiteList;
    }

    public IPCheckResultResp(int isChinaIP, int whiteList) {
        this.isChinaIP = isChinaIP;
        this.whiteList = whiteList;
    }
}
