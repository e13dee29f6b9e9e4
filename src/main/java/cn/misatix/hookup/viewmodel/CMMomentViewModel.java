/*
 * Feeds the moments screen with a paged list of audited posts and a strip of popular users.
 * getPost keeps its page number inside the reused request object and rolls it back when a
 * load-more fails, so paging stays in step with the rows actually shown. getExposureData turns
 * discover rows into UserDetailPreview items and leaves out the signed-in user.
 */
package cn.misatix.hookup.viewmodel;

import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.bean.UserDetailPreview;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.DiscoverReq;
import cn.misatix.hookup.net.request.FriendPostReq;
import cn.misatix.hookup.net.response.Discover;
import cn.misatix.hookup.net.response.LoginInfo;

import com.orhanobut.hawk.Hawk;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

public class CMMomentViewModel extends CMCoreViewModel {

    private final FriendPostReq friendPostReq = new FriendPostReq();

    /**
     * This field hides the inherited isLoading: getPost sets this one, while inherited methods
     * such as getFriend set the base class's field.
     */
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    public ObservableArrayList<Post.PostEntity> mPost = new ObservableArrayList<>();

    /**
     * This request always asks for the popular list, page 1.
     */
    private DiscoverReq discoverReq = new DiscoverReq("popular", 1);

    /**
     * The popular users, but for oneself, go to the exposure strip.
     */
    public void getExposureData() {
        RxHttp.postForm("vest/discover")
                .add("code", discoverReq.encrypt())
                .asResponse(Discover.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<Discover>() {
                    @Override
                    public void success(Discover discover) {
                        // If no login info is stored under this key, no user is skipped.
                        LoginInfo info = Hawk.get("CM_KEY_LOGIN_INFO", null);
                        for (Discover.DiscoverUser user : discover.getRows()) {
                            if (info != null && user.getId() == info.getUserId()) continue;
                            // The list is not cleared here; each call appends the rows it
                            // receives.
                            mExposureFriendList.add(new UserDetailPreview(user.getNickname(), user.getAge(), user.getId(),
                                    user.isVerified(), user.isVip(), user.getAvatarUrl(), user.getHxUserId()));
                        }
                    }
                });
    }

    public void getPost(boolean isLoadMore) {
        // The page is set before sending: a refresh asks for 1, and a load-more asks for the
        // stored page plus 1.
        friendPostReq.setPage(isLoadMore ? friendPostReq.getPage() + 1 : 1);
        RxHttp.postForm("vest/getAuditPosts")
                .add("code", friendPostReq.encrypt())
                .asResponse(Post.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<Post>() {
                    @Override
                    public void success(Post post) {
                        // A refresh replaces the shown posts; a load-more appends to them.
                        if (!isLoadMore) {
                            mPost.clear();
                        }
                        mPost.addAll(post.getPosts());
                        isLoading.setValue(false);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        if (isLoadMore) {
                            // This undoes the increment so the next load-more retries the failed
                            // page: with stored page 2, a load-more sends 3, and a failure resets
                            // it to 2. A failed refresh keeps page 1.
                            friendPostReq.setPage(friendPostReq.getPage() - 1);
                        }
                        isLoading.setValue(false);
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }
}
