/*
 * Paged request of a type string and a page number. The no-argument constructor leaves type null
 * and page 0, so a caller using it must set both through the setters before sending.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class DiscoverReq extends BaseParams {
    private String type;
    private int page;

    public DiscoverReq() {
    }

    public DiscoverReq(String type, int page) {
        this.type = type;
        this.page = page;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
