// Stand-in for the Hyphenate SDK's HyphenateException.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    protected int errorCode;
    protected String desc;

    public HyphenateException(int errorCode, String desc) {
        super(desc);
        this.errorCode = errorCode;
        this.desc = desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return desc;
    }
}
