package cn.misatix.hookup.net.response;

/**
 * status: 2 show a badge, 3 prompt, 4 force the update.
 */
public class SoftUpdateInfo {
    private int status;
    private String content;
    private String downloadUrl;

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
