/*
 * Paged request of type, user id and page; all three start at 0 and are set through setters before
 * sending.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class MyPostReq extends BaseParams {
    private int type;
    private int userId;
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Fills the userId field despite the m in the setter's name.
     */
    public void setmUserId(int userId) {
        this.userId = userId;
    }
}
