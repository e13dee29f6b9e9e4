package cn.misatix.hookup.net.response;

import cn.misatix.hookup.net.BaseParams;

/**
 * Request of one page of an interaction list. type: 1 I liked, 2 liked me, 3 matched, 4 kissed
 * me, 5 visitors, 6 my super likes, 7 super liked me.
 */
public class InteractiveRecordReq extends BaseParams {
    private int page;
    private int pageSize;
    private int type;

    public InteractiveRecordReq(int page, int pageSize, int type) {
        this.page = page;
        this.pageSize = pageSize;
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
