/*
 * Report about a user; passes id, apiUrl and reason unchanged to AbstractReportReq.
 */
package cn.misatix.hookup.net.request;

public class UserReportReq extends AbstractReportReq {

    public UserReportReq(int id, String apiUrl, int reason) {
        super(id, apiUrl, reason);
    }
}
