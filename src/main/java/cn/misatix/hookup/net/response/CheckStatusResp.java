/*
 * Holds four integer review statuses that Gson reads from the *_audit_status keys: one for the
 * avatar, one for the public photos, one for the private photos and one for the personal info.
 * Callers read them one at a time through the getters, or all together through hasDeny.
 */
package cn.misatix.hookup.net.response;

import com.google.gson.annotations.SerializedName;

public class CheckStatusResp {
    @SerializedName("avatar_url_audit_status")
    private int headCheckStatus;

    @SerializedName("public_photo_urlstr_audit_status")
    private int publicPhotoCheckStatus;

    @SerializedName("private_photo_urlstr_audit_status")
    private int privatePhotoCheckStatus;

    @SerializedName("personal_info_audit_status")
    private int aboutMeCheckStatus;

    public CheckStatusResp(int headCheckStatus, int publicPhotoCheckStatus, int privatePhotoCheckStatus, int aboutMeCheckStatus) {
        this.headCheckStatus = headCheckStatus;
        this.publicPhotoCheckStatus = publicPhotoCheckStatus;
        this.privatePhotoCheckStatus = privatePhotoCheckStatus;
        this.aboutMeCheckStatus = aboutMeCheckStatus;
    }

    public int getHeadCheckStatus() {
        return headCheckStatus;
    }

    public void setHeadCheckStatus(int headCheckStatus) {
        this.headCheckStatus = headCheckStatus;
    }

    public int getPublicPhotoCheckStatus() {
        return publicPhotoCheckStatus;
    }

    public void setPublicPhotoCheckStatus(int publicPhotoCheckStatus) {
        this.publicPhotoCheckStatus = publicPhotoCheckStatus;
    }

    public int getPrivatePhotoCheckStatus() {
        return privatePhotoCheckStatus;
    }

    public void setPrivatePhotoCheckStatus(int privatePhotoCheckStatus) {
        this.privatePhotoCheckStatus = privatePhotoCheckStatus;
    }

    public int getAboutMeCheckStatus() {
        return aboutMeCheckStatus;
    }

    public void setAboutMeCheckStatus(int aboutMeCheckStatus) {
        this.aboutMeCheckStatus = aboutMeCheckStatus;
    }

    /**
     * True as soon as any one of the four statuses equals 3; the short-circuit OR checks them left
     * to right. For example, statuses 1, 3, 0, 2 give true and 2, 2, 2, 2 give false. No other
     * value counts, including 0 for a key left unset.
     */
    public boolean hasDeny() {
        return headCheckStatus == 3 || publicPhotoCheckStatus == 3 || privatePhotoCheckStatus == 3 || aboutMeCheckStatus == 3;
    }
}
