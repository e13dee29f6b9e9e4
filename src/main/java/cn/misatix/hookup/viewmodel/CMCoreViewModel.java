/*
 * A base view model for several screens. It sends encrypted form requests over RxHttp and
 * publishes their outcome through LiveData and observable lists that the UI binds to. Each request
 * encrypts its parameters into a single code field and switches to the main thread. It then
 * reports through a RequestListener, whose success and onRequestError hooks set the inherited
 * isLoading and errorMsg or this class's result fields. Discover lists are paged per list type,
 * account deletion chains into a chat logout that wipes stored login data, and likes update the
 * given post in place before publishing it.
 */
package cn.misatix.hookup.viewmodel;

import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.BaseViewModel;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.bean.UserDetailPreview;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.AbstractReportReq;
import cn.misatix.hookup.net.request.DiscoverReq;
import cn.misatix.hookup.net.request.LikePostReq;
import cn.misatix.hookup.net.response.Discover;
import cn.misatix.hookup.net.response.LikePost;

import com.blankj.utilcode.util.Utils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.google.gson.JsonElement;
import com.orhanobut.hawk.Hawk;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

public class CMCoreViewModel extends BaseViewModel {

    public ObservableArrayList<Discover.DiscoverUser> mNewFriendList = new ObservableArrayList<>();

    public ObservableArrayList<Discover.DiscoverUser> mPopularFriendList = new ObservableArrayList<>();

    public ObservableArrayList<Discover.DiscoverUser> mVerifiedFriendList = new ObservableArrayList<>();

    public ObservableArrayList<Discover.DiscoverUser> mHandpickFriendList = new ObservableArrayList<>();

    /**
     * Tells whether the list last loaded by getFriend is empty; one flag serves all four types.
     */
    public MutableLiveData<Boolean> emptyData = new MutableLiveData<>();

    /**
     * Nothing in this class writes this list; subclasses such as the moments screen fill it.
     */
    public ObservableArrayList<UserDetailPreview> mExposureFriendList = new ObservableArrayList<>();

    public MutableLiveData<Boolean> reportResult = new MutableLiveData<>();

    public MutableLiveData<Boolean> deleteAccountResult = new MutableLiveData<>();

    public MutableLiveData<Post.PostEntity> likeResult = new MutableLiveData<>();

    public MutableLiveData<Boolean> commentResult = new MutableLiveData<>();

    /**
     * One request object is reused for every type. Because encrypt runs while the request is
     * built, a later setType or setPage does not change a call already sent.
     */
    private final DiscoverReq discoverReq = new DiscoverReq();

    /**
     * The last page loaded successfully for each list type, indexed by type minus 1; it stays 0
     * until the first success.
     */
    private final int[] friendPages = new int[4];

    /**
     * isLoading is cleared here only on failure; on success, the logout callback clears it.
     */
    public void deleteAccount() {
        RxHttp.postForm("api/user/cancel")
                .add("code", new BaseParams().encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>() {
                    @Override
                    public void success(JsonElement s) {
                        logoutHx();
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        isLoading.setValue(false);
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }

    /**
     * The request object supplies both the endpoint and the encrypted body, so one method serves
     * every report kind. A failure sets only errorMsg, leaving reportResult and isLoading as they
     * were.
     */
    public void report(AbstractReportReq req) {
        RxHttp.postForm(req.getApiUrl())
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>() {
                    @Override
                    public void success(JsonElement s) {
                        toastMsg.setValue(Utils.getApp().getString(R.string.success));
                        reportResult.setValue(true);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }

    /**
     * Types 1 to 4 are the new, popular, verified and handpick lists; load-more asks for the next page.
     */
    public void getFriend(int type, boolean isLoadMore) {
        ObservableArrayList<Discover.DiscoverUser> list = type == 1 ? mNewFriendList : type == 2 ? mPopularFriendList
                : type == 3 ? mVerifiedFriendList : mHandpickFriendList;
        // Type must be 1 to 4. Any other value makes this index fall outside the array and throw,
        // even though the list choice above falls back to handpick.
        discoverReq.setType(new String[]{"new", "popular", "verified", "handpick"}[type - 1]);
        // Load-more continues from the stored page only when the list already has rows. For
        // example, type 2 with rows and friendPages[1] = 2 asks for page 3, while an empty list or
        // a refresh asks for page 1.
        int page = isLoadMore && !list.isEmpty() ? friendPages[type - 1] + 1 : 1;
        discoverReq.setPage(page);
        RxHttp.postForm("vest/discover")
                .add("code", discoverReq.encrypt())
                .asResponse(Discover.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<Discover>() {
                    @Override
                    public void success(Discover discover) {
                        // The page counter advances only on success, so after an error the next
                        // load-more asks for the same page again.
                        friendPages[type - 1] = page;
                        // A first page replaces the list; later pages append to it.
                        if (page == 1) {
                            list.clear();
                        }
                        list.addAll(discover.getRows());
                        emptyData.setValue(list.isEmpty());
                        isLoading.setValue(false);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        isLoading.setValue(false);
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }

    public void like(Post.PostEntity postEntity) {
        RxHttp.postForm("vest/addPostsLike")
                .add("code", new LikePostReq(postEntity.getId()).encrypt())
                .asResponse(LikePost.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<LikePost>() {
                    @Override
                    public void success(LikePost s) {
                        postEntity.setIsLike(s.getIsLike());
                        // The new count comes from the server's answer, not from the old state: 5
                        // likes with "yes" becomes 6, and any other value becomes 4.
                        postEntity.setLikeCount(postEntity.getLikeCount() + ("yes".equals(s.getIsLike()) ? 1 : -1));
                        // The same mutated object is published, so observers that already hold it
                        // see the change.
                        likeResult.setValue(postEntity);
                    }
                });
    }

    private void logoutHx() {
        // Only after a successful chat logout are the stored user detail and login info dropped
        // and the deletion reported. postValue works from whichever thread the chat SDK calls back
        // on.
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                Hawk.delete("KEY_USER_DETAIL");
                Hawk.delete("KEY_LOGIN_INFO");
                isLoading.postValue(false);
                deleteAccountResult.postValue(true);
                toastMsg.postValue("Success");
            }

            @Override
            public void onError(int i, String s) {
                // On failure the stored login data stays and deleteAccountResult is not set, even
                // though the server call has already succeeded.
                isLoading.postValue(false);
                errorMsg.postValue(Utils.getApp().getString(R.string.delete_account_failed));
            }

            @Override
            public void onProgress(int i, String s) {

            }

        });
    }

    public void createComment(String content, int id) {

    }

}
