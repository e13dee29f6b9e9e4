/*
 * Order request of a pay channel code and a goods id, both set once and serialized.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class MakeOrderReq extends BaseParams {
    private int payChannel;
    private int goodsId;

    public MakeOrderReq(int payChannel, int goodsId) {
        this.payChannel = payChannel;
        this.goodsId = goodsId;
    }
}
