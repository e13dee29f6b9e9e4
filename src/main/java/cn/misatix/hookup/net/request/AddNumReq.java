/*
 * Request body of a type code and a count; encrypt serializes both fields together with the login.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class AddNumReq extends BaseParams {
    private int type;
    private int num;

    public AddNumReq(int type, int num) {
        this.type = type;
        this.num = num;
    }
}
