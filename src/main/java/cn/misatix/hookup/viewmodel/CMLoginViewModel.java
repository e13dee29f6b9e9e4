package cn.misatix.hookup.viewmodel;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.base.BaseViewModel;
import cn.misatix.hookup.bean.CurrentLocation;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.LoginReq;
import cn.misatix.hookup.net.response.CMUserInfo;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.utils.GPSUtil;
import cn.misatix.hookup.utils.UserUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.orhanobut.hawk.Hawk;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

/**
 * This extends BaseViewModel directly, so none of the CMCoreViewModel lists or results exist here.
 */
public class CMLoginViewModel extends BaseViewModel {

    public MutableLiveData<Boolean> loginResult = new MutableLiveData<>();

    public void getUserDetail() {
        RxHttp.postForm("api/user/userDetail")
                .add("code", new BaseParams().encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>() {
                    @Override
                    public void success(JsonElement json) {
                        // the CM screens read their own copy, the shared screens they open the main one
                        Hawk.put("CM_USER_DETAIL", new Gson().fromJson(json, CMUserInfo.class));
                        Hawk.put("KEY_USER_DETAIL", new Gson().fromJson(json, UserDetail.class));
                        UserUtil.getInstance().refreshUserInfo();
                        isLoading.setValue(false);
                        loginResult.setValue(true);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        isLoading.setValue(false);
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }

    public void login(String email, String pwd) {
        isLoading.setValue(true);
        CurrentLocation location = GPSUtil.getInstance().getCurrentLocation();
        LoginReq req = new LoginReq(email, pwd, location.getLng() + "", location.getLat() + "");
        RxHttp.postForm("api/login/login")
                .add("code", req.encrypt())
                .asResponse(LoginInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<LoginInfo>() {
                    @Override
                    public void success(LoginInfo loginInfo) {
                        Hawk.put("CM_KEY_LOGIN_INFO", loginInfo);
                        Hawk.put("KEY_LOGIN_INFO", loginInfo);
                        UserUtil.getInstance().refreshLoginInfo(loginInfo);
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
