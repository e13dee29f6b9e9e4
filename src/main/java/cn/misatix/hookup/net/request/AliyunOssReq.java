/*
 * Request body holding one type code, serialized by encrypt.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class AliyunOssReq extends BaseParams {
    private int type;

    public AliyunOssReq(int type) {
        this.type = type;
    }
}
