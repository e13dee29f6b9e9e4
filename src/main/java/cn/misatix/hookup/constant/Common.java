package cn.misatix.hookup.constant;

/**
 * Holds app-wide constant values. Only static final fields are declared.
 */
public class Common {

    /**
     * 这个字符串表示网络请求成功
     */
    public static final String SUCCESS_MSG = "msg";
}
