/*
 * Loads another user's profile and their paged posts for a detail screen. getPost reuses one
 * request object, so its page persists between calls: a refresh resets it to 1, a load-more
 * advances it and rolls it back on failure. getUserInfo runs independently and publishes the
 * profile to friendInfoResult.
 */
package cn.misatix.hookup.viewmodel;

import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.FriendDetailReq;
import cn.misatix.hookup.net.request.MyPostReq;
import cn.misatix.hookup.net.response.CMFriendInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

public class CMUserDetailModel extends CMCoreViewModel {

    /**
     * Shared by every getPost call; its page field is the only record of how far the list has been
     * paged.
     */
    private final MyPostReq cmFriendPostReq = new MyPostReq();
    public ObservableArrayList<Post.PostEntity> mPost = new ObservableArrayList<>();
    public MutableLiveData<CMFriendInfo> friendInfoResult = new MutableLiveData<>();

    public void getPost(int userId, boolean isLoadMore) {
        cmFriendPostReq.setType(4);
        cmFriendPostReq.setmUserId(userId);
        // Example: after pages 1 to 3 are loaded, a load-more requests page 4, while a refresh
        // requests page 1 whatever the current page.
        cmFriendPostReq.setPage(isLoadMore ? cmFriendPostReq.getPage() + 1 : 1);
        RxHttp.postForm("vest/getAuditPosts")
                .add("code", cmFriendPostReq.encrypt())
                .asResponse(Post.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<Post>() {
                    @Override
                    public void success(Post post) {
                        // A refresh replaces the list; a load-more appends the new page after the
                        // existing posts.
                        if (!isLoadMore) {
                            mPost.clear();
                        }
                        mPost.addAll(post.getPosts());
                        isLoading.setValue(false);
                        // Reflects the whole list, not the last page, so an empty load-more page
                        // after earlier results still reports false.
                        emptyData.setValue(mPost.isEmpty());
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        if (isLoadMore) {
                            // Undoes the increment, e.g. a failed request for page 4 leaves the
                            // page at 3 so the next load-more asks for 4 again.
                            cmFriendPostReq.setPage(cmFriendPostReq.getPage() - 1);
                        }
                        isLoading.setValue(false);
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }

    public void getUserInfo(int userId) {
        // Errors here go only to errorMsg and leave isLoading untouched.
        RxHttp.postForm("api/home/getUserInfoById")
                .add("code", new FriendDetailReq(userId, 2).encrypt())
                .asResponse(CMFriendInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<CMFriendInfo>() {
                    @Override
                    public void success(CMFriendInfo info) {
                        friendInfoResult.setValue(info);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }
}
