/*
 * Report of a user: a user id and a reason code, both fixed at construction.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class ReportReq extends BaseParams {
    private int userId;
    private int reason;

    public ReportReq(int userId, int reason) {
        this.userId = userId;
        this.reason = reason;
    }
}
