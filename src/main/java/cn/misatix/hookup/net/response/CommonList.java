package cn.misatix.hookup.net.response;

/**
 * One key/value pair of the app configuration list.
 */
public class CommonList {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
