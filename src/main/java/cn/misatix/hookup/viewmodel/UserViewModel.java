/*
 * Base for user-related view models: LiveData for login info, user detail, registration, logout,
 * account deletion and password reset, plus readers for the login info and user detail cached in
 * Hawk. HxViewModel observes the two system flags to log out of the chat client.
 */
package cn.misatix.hookup.viewmodel;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.net.request.RegisterReq;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.utils.L;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.orhanobut.hawk.Hawk;

public class UserViewModel extends CommonViewModel {


    public MutableLiveData<LoginInfo> mLoginInfo = new MutableLiveData<>();
    public MutableLiveData<UserDetail> mUserDetail = new MutableLiveData<>();
    public MutableLiveData<LoginInfo> mRegisterStatus = new MutableLiveData<>();


    /**
     * Both start false, so forever observers attached to them receive false first and act only
     * once true is set.
     */
    public MutableLiveData<Boolean> mSysUserLogoutStatus = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> mSysUserDeleteAccount = new MutableLiveData<>(false);

    public MutableLiveData<Boolean> mSetNewPwdResult = new MutableLiveData<>();


    public void login(String email, String pwd) {
    }

    /**
     * Separate from HxViewModel's logoutHx(int): this one logs success, ignores errors and posts
     * no status.
     */
    public void logoutHx() {
        EMClient.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                L.d("logout success");
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Returns null when nothing is stored under the key; getLocalUserDetail works the same way.
     */
    public LoginInfo getLocalLoginInfo() {
        return Hawk.get("KEY_LOGIN_INFO", null);
    }

    public UserDetail getLocalUserDetail() {
        return Hawk.get("KEY_USER_DETAIL", null);
    }

    public void register(RegisterReq requesterParams) {
    }

    private void realRegister(RegisterReq req) {
    }

    public void getUserDetail() {
    }

    public void setNewPwd(String newPwd, int verifiedCode, String email) {
    }


    public void deleteAccount() {
    }

    public void logout() {
    }
}
