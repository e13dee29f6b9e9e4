package cn.misatix.hookup.viewmodel;

import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.BaseViewModel;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.bean.UserDetailPreview;
import cn.misatix.hookup.net.request.AbstractReportReq;
import cn.misatix.hookup.net.request.DiscoverReq;
import cn.misatix.hookup.net.response.Discover;

import com.blankj.utilcode.util.Utils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.orhanobut.hawk.Hawk;

/**
 * Shared state for the CM screens: friend lists, an empty-data flag and result LiveData that
 * subclasses and views observe.
 */
public class CMCoreViewModel extends BaseViewModel {

    public ObservableArrayList<Discover.DiscoverUser> mNewFriendList = new ObservableArrayList<>();

    public ObservableArrayList<Discover.DiscoverUser> mPopularFriendList = new ObservableArrayList<>();

    public ObservableArrayList<Discover.DiscoverUser> mVerifiedFriendList = new ObservableArrayList<>();

    public ObservableArrayList<Discover.DiscoverUser> mHandpickFriendList = new ObservableArrayList<>();

    public MutableLiveData<Boolean> emptyData = new MutableLiveData<>();

    public ObservableArrayList<UserDetailPreview> mExposureFriendList = new ObservableArrayList<>();

    public MutableLiveData<Boolean> reportResult = new MutableLiveData<>();

    public MutableLiveData<Boolean> deleteAccountResult = new MutableLiveData<>();

    public MutableLiveData<Post.PostEntity> likeResult = new MutableLiveData<>();

    public MutableLiveData<Boolean> commentResult = new MutableLiveData<>();

    private final DiscoverReq discoverReq = new DiscoverReq();

    public void deleteAccount() {

    }

    public void report(AbstractReportReq req) {

    }

    public void getFriend(int type, boolean isLoadMore) {

    }

    public void like(Post.PostEntity postEntity) {

    }

    /**
     * The stored user detail and login info are cleared only after the chat SDK logout succeeds,
     * so a failed logout keeps the local session.
     */
    private void logoutHx() {
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                Hawk.delete("KEY_USER_DETAIL");
                Hawk.delete("KEY_LOGIN_INFO");
                // postValue is used because it may be called from any thread, including the SDK
                // callback thread.
                isLoading.postValue(false);
                deleteAccountResult.postValue(true);
                toastMsg.postValue("Success");
            }

            @Override
            public void onError(int i, String s) {
                // On failure, stored credentials stay intact and the delete-account error message
                // is shown.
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
