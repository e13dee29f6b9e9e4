/*
 * Holds the order number from the response, read through getOrderSn.
 */
package cn.misatix.hookup.net.response;

public class OrderSnResp {
    private String orderSn;

    public String getOrderSn() {
        return orderSn;
    }
}
