/*
 * Signs a user in with email and password and then loads their profile. Progress is reported
 * through isLoading, failures through errorMsg and completion through loginResult. The login
 * request carries the current GPS coordinates, and a successful response is saved through
 * CMSession before the profile load starts.
 */
package cn.misatix.hookup.viewmodel;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.base.BaseViewModel;
import cn.misatix.hookup.bean.CurrentLocation;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.LoginReq;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.utils.GPSUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

public class CMLoginViewModel extends BaseViewModel {

    public MutableLiveData<Boolean> loginResult = new MutableLiveData<>();

    public void getUserDetail() {
        // This passes the model's own LiveData, so the profile load reports into the same loading,
        // error and result fields as login.
        CMSession.loadUserDetail(isLoading, errorMsg, loginResult);
    }

    public void login(String email, String pwd) {
        isLoading.setValue(true);
        CurrentLocation location = GPSUtil.getInstance().getCurrentLocation();
        // Longitude comes before latitude, and each is turned into a string by concatenation.
        LoginReq req = new LoginReq(email, pwd, location.getLng() + "", location.getLat() + "");
        RxHttp.postForm("api/login/login")
                .add("code", req.encrypt())
                .asResponse(LoginInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<LoginInfo>() {
                    @Override
                    public void success(LoginInfo loginInfo) {
                        CMSession.store(loginInfo);
                        // isLoading is left true on success; it is handed on to the profile load,
                        // which receives it through getUserDetail.
                        getUserDetail();
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        isLoading.setValue(false);
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }

}
