package cn.misatix.hookup.exception;

import android.text.TextUtils;

/**
 * A failed request: the server's status (or a local code such as 404 for no answer), its message
 * and, when the server answered, the decrypted JSON of that answer.
 */
public class RequestException extends Exception {
    private final int errorCode;
    private final String msg;
    private String originJsonStr;

    public RequestException(int errorCode, String msg) {
        this(errorCode, msg, null);
    }

    public RequestException(int errorCode, String msg, String originJsonStr) {
        super(msg);
        this.errorCode = errorCode;
        this.msg = msg;
        this.originJsonStr = originJsonStr;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getOriginJsonStr() {
        return originJsonStr;
    }

    public void setOriginJsonStr(String originJsonStr) {
        this.originJsonStr = originJsonStr;
    }

    public boolean hasOriginJsonStr() {
        return !TextUtils.isEmpty(originJsonStr);
    }
}
