/*
 * Paged request: pageSize is fixed at construction, while page is read and advanced through the
 * accessors between calls.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class RandomFriendReq extends BaseParams {
    private int page;
    private int pageSize;

    public RandomFriendReq(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
