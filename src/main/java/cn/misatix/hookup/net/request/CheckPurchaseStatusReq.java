/*
 * Request body of a purchase string and an order number; encrypt serializes both with the stored
 * login.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class CheckPurchaseStatusReq extends BaseParams {
    private String purchase;
    private String orderSn;

    public CheckPurchaseStatusReq(String purchase, String orderSn) {
        this.purchase = purchase;
        this.orderSn = orderSn;
    }
}
