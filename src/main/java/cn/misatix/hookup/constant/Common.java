package cn.misatix.hookup.constant;

/**
 * Holds app-wide constant values. Only static final fields are declared.
 */
public class Common {

    /**
     * 这个字符串表示网络请求成功
     */
    public static final String SUCCESS_MSG = "msg";

    /**
     * AES key and IV (16 bytes each) of every request and response body
     */
    public static final String AES_KEY = "hK8mQ2vX7pL4wR9z";
    public static final String AES_IV = "Nf3sD6yB1cJ5tG0e";
}
