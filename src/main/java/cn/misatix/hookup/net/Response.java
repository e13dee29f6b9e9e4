package cn.misatix.hookup.net;

import rxhttp.wrapper.annotation.Parser;

/**
 * Decrypted envelope of every answer: status 1 means success, data carries the payload.
 */
@Parser(name = "Response")
public class Response<T> {
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
