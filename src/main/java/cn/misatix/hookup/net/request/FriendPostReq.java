/*
 * Paged request of a type code and a page. The empty constructor leaves both at 0, and afterwards
 * only page can change, through setPage.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class FriendPostReq extends BaseParams {
    private int type;
    private int page;

    public FriendPostReq() {
    }

    public FriendPostReq(int type, int page) {
        this.type = type;
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
