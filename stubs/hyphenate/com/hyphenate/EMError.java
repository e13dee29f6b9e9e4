// Stand-in for the Hyphenate SDK's EMError codes (values as in SDK 3.9.2).
package com.hyphenate;

/**
 * This stub defines only a few of the SDK's error codes.
 */
public class EMError {
    public static final int GENERAL_ERROR = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int SERVER_NOT_REACHABLE = 300;
    public static final int FILE_NOT_FOUND = 400;
    public static final int FILE_DOWNLOAD_FAILED = 403;
    public static final int MESSAGE_INVALID = 500;
    public static final int GROUP_INVALID_ID = 600;
    public static final int CHATROOM_INVALID_ID = 700;
    public static final int TRANSLATE_NOT_INIT = 905;
}
