/*
 * Holds the is_hide value from a response under the same rule as PrivateModeResp: isPrivateMode is
 * true only for 2, and any other value, including 0 when the key is absent, is false.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

public class PrivateModeSetResultResp {

    @SerializedName("is_hide")
    private int isPrivateMode;

    public PrivateModeSetResultResp(int isPrivateMode) {
        this.isPrivateMode = isPrivateMode;
    }

    public PrivateModeSetResultResp() {
    }

    public int getIsPrivateMode() {
        return isPrivateMode;
    }

    public boolean isPrivateMode() {
        return isPrivateMode == 2;
    }

    public void setIsPrivateMode(int isPrivateMode) {
        this.isPrivateMode = isPrivateMode;
    }
}
