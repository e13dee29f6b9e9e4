package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

/**
 * A report of a post, a comment or a user; the path it is posted to travels with it.
 */
public abstract class AbstractReportReq extends BaseParams {
    private int id;
    private transient String apiUrl;
    private int reason;

    public AbstractReportReq(int id, String apiUrl, int reason) {
        this.id = id;
        this.apiUrl = apiUrl;
        this.reason = reason;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
