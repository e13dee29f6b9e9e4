/*
 * Holds the upload credentials and destination, with getters only. No setter or constructor
 * assigns the fields, so they are filled by reflection when the response is parsed and stay as
 * parsed.
 */
package cn.misatix.hookup.net.response;

/**
 * Temporary (STS) credentials and target of an OSS upload; objects go under fileDir.
 */
public class AliyunOssResp {
    private String accessKey;
    private String accessKeySecret;
    private String securityToken;
    private String endPoint;
    private String bucketName;
    private String fileDir;

    public String getAccessKey() {
        return accessKey;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getFileDir() {
        return fileDir;
    }
}
