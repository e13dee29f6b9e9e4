/*
 * Request body holding one purchase string, serialized with the login by encrypt.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class CurrentPurchaseCheckReq extends BaseParams {
    private String purchase;

    public CurrentPurchaseCheckReq(String purchase) {
        this.purchase = purchase;
    }
}
