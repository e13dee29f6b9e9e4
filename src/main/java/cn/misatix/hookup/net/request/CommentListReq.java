/*
 * Paged request for one post's comments. With no constructor, both fields start at 0, so the
 * caller sets postId and then moves page with setPage between calls.
 */
package cn.misatix.hookup.net.request;

import cn.misatix.hookup.net.BaseParams;

public class CommentListReq extends BaseParams {
    private int postId;
    private int page;

    public int getPage() {
        return page;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
