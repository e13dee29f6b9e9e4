/*
 * Holds two static helpers and no state of its own. store saves the login info under both the CM
 * key and the main key and refreshes UserUtil. loadUserDetail fetches the user detail, saves it
 * under both detail keys, and reports the outcome through LiveData the caller owns.
 */
package cn.misatix.hookup.viewmodel;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.response.CMUserInfo;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.utils.UserUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.orhanobut.hawk.Hawk;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

/**
 * What the CM log-in and sign-up both do with the session the server hands out. The CM screens
 * read their own copies, the shared screens they open read the main ones, so both are written.
 */
final class CMSession {

    static void store(LoginInfo loginInfo) {
        Hawk.put("CM_KEY_LOGIN_INFO", loginInfo);
        Hawk.put("KEY_LOGIN_INFO", loginInfo);
        UserUtil.getInstance().refreshLoginInfo(loginInfo);
    }

    /**
     * Uses the caller's three LiveData: isLoading becomes false on either outcome, result becomes
     * true only on success, and errorMsg is set only on failure.
     */
    static void loadUserDetail(MutableLiveData<Boolean> isLoading, MutableLiveData<String> errorMsg, MutableLiveData<Boolean> result) {
        // The main-thread observeOn in this chain delivers the callbacks on the main thread, which
        // LiveData.setValue requires.
        RxHttp.postForm("api/user/userDetail")
                .add("code", new BaseParams().encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>() {
                    @Override
                    public void success(JsonElement json) {
                        // Parses the same JSON into both CMUserInfo and UserDetail so that each
                        // set of screens finds its own type. UserUtil refreshes only after both
                        // are written.
                        Hawk.put("CM_USER_DETAIL", new Gson().fromJson(json, CMUserInfo.class));
                        Hawk.put("KEY_USER_DETAIL", new Gson().fromJson(json, UserDetail.class));
                        UserUtil.getInstance().refreshUserInfo();
                        isLoading.setValue(false);
                        result.setValue(true);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        isLoading.setValue(false);
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }
}
