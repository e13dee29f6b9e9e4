/*
 * Registers a new account in three chained network steps. register fetches object-storage upload
 * credentials, uploads the avatar file with them, then passes the resulting URL, the form fields
 * and the device's latitude and longitude to realRegister. realRegister sends the encrypted
 * registration request, stores the returned login info with CMSession and ends by loading the user
 * detail, handing it registerResult, isLoading and errorMsg to report through. Each failure branch
 * along the chain clears isLoading and publishes a message to errorMsg.
 */
package cn.misatix.hookup.viewmodel;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.base.BaseViewModel;
import cn.misatix.hookup.bean.CurrentLocation;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.AliyunOssReq;
import cn.misatix.hookup.net.request.CMRegisterReq;
import cn.misatix.hookup.net.response.AliyunOssResp;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.utils.GPSUtil;
import cn.misatix.hookup.utils.OssUploadUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import rxhttp.wrapper.param.RxHttp;

public class CMRegisterViewModel extends BaseViewModel {

    public MutableLiveData<Boolean> registerResult = new MutableLiveData<>();

    public void register(String email, String pwd, String nickName, String birthday, String avatarPath) {
        // isLoading stays true across all three steps; the error branches here clear it, and the
        // last step passes it on to CMSession.loadUserDetail.
        isLoading.setValue(true);
        // The location is read once, when register is called, not when the avatar upload finishes.
        CurrentLocation location = GPSUtil.getInstance().getCurrentLocation();
        // The encrypted request goes in the form field code, and observeOn moves callbacks to the
        // main thread so setValue can be used in them.
        RxHttp.postForm("api/common/getAliOssSts")
                .add("code", new AliyunOssReq(1).encrypt())
                .asResponse(AliyunOssResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<AliyunOssResp>() {
                    @Override
                    public void success(AliyunOssResp ossResp) {
                        OssUploadUtil.updateFile(avatarPath, ossResp, new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String url) {
                                // Coordinates become text by string concatenation, e.g. a latitude
                                // of 31.2 is sent as 31.2 in string form.
                                realRegister(new CMRegisterReq(email, pwd, nickName, birthday, url,
                                        location.getLat() + "", location.getLng() + ""));
                            }

                            @Override
                            public void onError(Throwable e) {
                                // postValue is used because this Observer's thread is decided by
                                // OssUploadUtil, not by the observeOn above, and postValue works
                                // from any thread.
                                isLoading.postValue(false);
                                errorMsg.postValue(e.getMessage());
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        isLoading.setValue(false);
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }

    private void realRegister(CMRegisterReq cmRegisterReq) {
        RxHttp.postForm("vest/register")
                .add("code", cmRegisterReq.encrypt())
                .asResponse(LoginInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<LoginInfo>() {
                    @Override
                    public void success(LoginInfo loginInfo) {
                        // The login info is stored before the detail request starts;
                        // registerResult is set only through that final step.
                        CMSession.store(loginInfo);
                        getUserDetail();
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        isLoading.setValue(false);
                        errorMsg.setValue(e.getMsg());
                    }
                });
    }

    public void getUserDetail() {
        CMSession.loadUserDetail(isLoading, errorMsg, registerResult);
    }
}
