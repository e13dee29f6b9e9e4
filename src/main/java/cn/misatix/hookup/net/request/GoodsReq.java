/*
 * Request body of an int type and a goodsType string, both serialized by encrypt.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class GoodsReq extends BaseParams {
    private int type;
    private String goodsType;

    public GoodsReq(int type, String goodsType) {
        this.type = type;
        this.goodsType = goodsType;
    }
}
