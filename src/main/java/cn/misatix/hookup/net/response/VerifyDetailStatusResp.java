/*
 * Gson-mapped identity verification status. identity_audit_status fills verifyState and
 * identity_picurl fills failedPicUrl, each exposed through plain getters and setters.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

public class VerifyDetailStatusResp {
    @SerializedName("identity_audit_status")
    private int verifyState;
    @SerializedName("identity_picurl")
    private String failedPicUrl;

    public VerifyDetailStatusResp(int verifyState, String failedPicUrl) {
        this.verifyState = verifyState;
        this.failedPicUrl = failedPicUrl;
    }

    public int getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(int verifyState) {
        this.verifyState = verifyState;
    }

    public String getFailedPicUrl() {
        return failedPicUrl;
    }

    public void setFailedPicUrl(String failedPicUrl) {
        this.failedPicUrl = failedPicUrl;
    }
}
