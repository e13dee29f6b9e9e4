/*
 * Holds one string, a parameter name under the VIP purchase click event.
 */
package cn.misatix.hookup.constant;

public class FlurryEventKey {

    /**
     * 点击购买VIP 事件，这个事件下的参数
     */
    public static final String KEY_BUY_STATUS = "KEY_BUY_STATUS";

}
