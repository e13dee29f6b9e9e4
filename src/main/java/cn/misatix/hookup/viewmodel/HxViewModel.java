/*
 * Logs the user out of the Hyphenate chat client whenever UserViewModel's logout or delete-account
 * flag turns true. The constructor attaches forever observers to both flags and release detaches
 * them. logoutHx reads the stored login info; with no chat token or user name it reports
 * completion at once, otherwise it calls the chat client's logout and reports completion on
 * success and error alike. Type 1 reports through mHxUserLogoutStatus, any other type through
 * mHxUserDeleteStatus.
 */
package cn.misatix.hookup.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cn.misatix.hookup.net.response.LoginInfo;

import com.blankj.utilcode.util.StringUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class HxViewModel extends UserViewModel {

    /**
     * Both start false and are only posted true, once the chat logout step has finished or been
     * skipped.
     */
    public MutableLiveData<Boolean> mHxUserLogoutStatus = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> mHxUserDeleteStatus = new MutableLiveData<>(false);

    public HxViewModel() {
        // The observer fields below are initialized before this constructor body runs, so they are
        // non-null here; observeForever delivers the initial false at once, which starts no
        // logout.
        mSysUserLogoutStatus.observeForever(mLogoutStatusObserver);
        mSysUserDeleteAccount.observeForever(mDeleteAccountStatusObserver);
    }

    private final Observer<Boolean> mLogoutStatusObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isLogOut) {
            if (isLogOut) {
                logoutHx(1);
            }
        }
    };

    private final Observer<Boolean> mDeleteAccountStatusObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isDelete) {
            if (isDelete) {
                logoutHx(2);
            }
        }
    };

    public void logoutHx(int type) {
        //1-logout 2-deleteAccount
        LoginInfo loginInfo = getLocalLoginInfo();
        if (loginInfo != null) {
            String hxLoginToken = loginInfo.getHxLoginToken();
            String hxUserName = loginInfo.getHxUserName();
            if (StringUtils.isEmpty(hxLoginToken) || StringUtils.isEmpty(hxUserName)) {
                if (type == 1) {
                    mHxUserLogoutStatus.postValue(true);
                } else {
                    mHxUserDeleteStatus.postValue(true);
                }
            } else {
                EMClient.getInstance().logout(false, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        if (type == 1) {
                            mHxUserLogoutStatus.postValue(true);
                        } else {
                            mHxUserDeleteStatus.postValue(true);
                        }
                    }

                    // A failed chat logout still posts true, the same as success.
                    @Override
                    public void onError(int code, String error) {
                        if (type == 1) {
                            mHxUserLogoutStatus.postValue(true);
                        } else {
                            mHxUserDeleteStatus.postValue(true);
                        }
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            }
        } else {
            // Without stored login info no status is posted; only isLoading is cleared.
            isLoading.postValue(false);
        }
    }


    @Override
    public void release() {
        super.release();
        // Forever observers are tied to no lifecycle, so they are detached here explicitly.
        mSysUserLogoutStatus.removeObserver(mLogoutStatusObserver);
        mSysUserDeleteAccount.removeObserver(mDeleteAccountStatusObserver);
    }
}
