/*
 * Report of a comment; its fields and its path live in AbstractReportReq.
 */
package cn.misatix.hookup.net.request;

public class CommentReportReq extends AbstractReportReq {

    public CommentReportReq(int id, String apiUrl, int reason) {
        super(id, apiUrl, reason);
    }
}
