/*
 * Report of a post; its fields and its path live in AbstractReportReq.
 */
package cn.misatix.hookup.net.request;

public class PostReportReq extends AbstractReportReq {

    public PostReportReq(int id, String apiUrl, int reason) {
        super(id, apiUrl, reason);
    }
}
