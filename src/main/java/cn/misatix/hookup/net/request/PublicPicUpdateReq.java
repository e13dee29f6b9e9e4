package cn.misatix.hookup.net.request;

/**
 * One public photo slot: an uploaded URL, a local file not yet uploaded, or an OSS key uploaded
 * earlier whose save failed.
 */
public class PublicPicUpdateReq {
    private String url;
    private String localPath;
    private String ossTempFilePath;

    public PublicPicUpdateReq(String url, String localPath) {
        this.url = url;
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public String getFullUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getOssTempFilePath() {
        return ossTempFilePath;
    }

    public void setOssTempFilePath(String ossTempFilePath) {
        this.ossTempFilePath = ossTempFilePath;
    }
}
