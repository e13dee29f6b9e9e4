/*
 * Runs the app's startup requests and a few form checks, reporting results through an optional
 * CommonContact.Callback. There are four startup steps: device info upload, common list, update
 * check and IP check. Each one that finishes without blocking calls addReadyCount, and the fourth
 * call fires onAppReady. Each step also records success (1) or failure (2) in the persisted launch
 * status list. Every request sends its parameters as one encrypted "code" form field, is observed
 * on the main thread and is tied to the view's lifecycle, so getView() must be non-null when a
 * method is called.
 */
package cn.misatix.hookup.presenter;

import android.os.Build;

import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.LaunchAppApiCallStatus;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.DeviceInfoReq;
import cn.misatix.hookup.net.request.EmailCheckReq;
import cn.misatix.hookup.net.request.KeywordCheckReq;
import cn.misatix.hookup.net.request.KeywordCheckResult;
import cn.misatix.hookup.net.response.CommonList;
import cn.misatix.hookup.net.response.IPCheckResultResp;
import cn.misatix.hookup.net.response.SoftUpdateInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.contact.CommonContact;
import cn.misatix.hookup.presenter.view.BaseView;
import cn.misatix.hookup.utils.UserUtil;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

import rxhttp.wrapper.param.RxHttp;

public class CommonPresenter<V extends BaseView> extends BasePresenter<V> implements CommonContact.Presenter {
    //1上传设备信息
    //2更新请求公用数据
    //3检查版本更新
    //4检测IP地址
    public static final int READY_COUNT = 4;
    /**
     * Counts completed startup steps. It is never reset, so onAppReady fires once per presenter,
     * at the moment the count reaches exactly READY_COUNT.
     */
    private int currentReadyCount = 0;
    /**
     * Optional. Every use checks for null, so without a callback the requests still run and the
     * steps still count.
     */
    private CommonContact.Callback mCommonCallback;

    @Override
    public void uploadDeviceInfo() {
        try {
            String brand = DeviceUtils.getManufacturer();
            String model = DeviceUtils.getModel();
            RomUtils.RomInfo romInfo = RomUtils.getRomInfo();
            String cpuInfoModel = Build.HARDWARE;
            String[] abis = DeviceUtils.getABIs();
            // Joins the ABIs with a trailing comma: two entries give "arm64-v8a,armeabi-v7a,".
            StringBuilder abi = new StringBuilder();
            for (String item : abis) {
                abi.append(item).append(",");
            }
            int width = ScreenUtils.getScreenWidth();
            int height = ScreenUtils.getScreenHeight();
            float density = ScreenUtils.getScreenDensity();
            int densityDpi = ScreenUtils.getScreenDensityDpi();
            String appVer = AppUtils.getAppVersionName();
            int appCode = AppUtils.getAppVersionCode();
            int sdkInt = DeviceUtils.getSDKVersionCode();
            String pn = AppUtils.getAppPackageName();

            JsonObject deviceInfo = new JsonObject();
            deviceInfo.addProperty("brand", brand);
            deviceInfo.addProperty("model", model);
            deviceInfo.addProperty("RomName", romInfo.getName());
            deviceInfo.addProperty("RomVersion", romInfo.getVersion());
            deviceInfo.addProperty("cpuInfoModel", cpuInfoModel);
            deviceInfo.addProperty("abi", abi.toString());
            // Sent as width then height, for example "1080x2340". Density goes as a string, while
            // densityDpi stays numeric.
            deviceInfo.addProperty("screenSize", width + "x" + height);
            deviceInfo.addProperty("screenDensity", density + "");
            deviceInfo.addProperty("screenDensityDpi", densityDpi);
            deviceInfo.addProperty("sdkVersionCode", sdkInt);
            deviceInfo.addProperty("platform", "Android");
            deviceInfo.addProperty("appVersionName", appVer);
            deviceInfo.addProperty("appVersionCode", appCode);
            deviceInfo.addProperty("appPackageName", pn);

            // User fields are added only when a user detail is cached; otherwise the upload
            // carries device data alone.
            UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
            if (userDetail != null) {
                deviceInfo.addProperty("userId", userDetail.getId());
                deviceInfo.addProperty("nickName", userDetail.getNickname());
                deviceInfo.addProperty("email", userDetail.getEmail());
            }

            DeviceInfoReq req = new DeviceInfoReq();
            req.setDeviceInfo(deviceInfo.toString());

            RxHttp.postForm("api/common/openapp")
                    .add("code", req.encrypt())
                    .asString()
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(RxLife.to(getView().getLifecycleProvider()))
                    .subscribe(new RequestListener<String>() {
                        @Override
                        public void success(String data) {
                            setLauncherAppApiCallStatus("API_UPLOAD_DEVICE_INFO", 1);
                            if (mCommonCallback != null) {
                                mCommonCallback.onDeviceInfoUploadSuccess();
                            }
                            // Counts as a startup step only on success. A failed upload records
                            // status 2 and adds nothing toward READY_COUNT.
                            addReadyCount();
                        }

                        @Override
                        public void onRequestError(RequestException e) {
                            setLauncherAppApiCallStatus("API_UPLOAD_DEVICE_INFO", 2);
                        }
                    });
        } catch (Exception ignored) {
            setLauncherAppApiCallStatus("API_UPLOAD_DEVICE_INFO", 2);
        }
    }

    @Override
    public void loadCommonList() {
        BaseParams baseParams = new BaseParams();
        RxHttp.postForm("api/common/commonList")
                .add("code", baseParams.encrypt())
                .asResponseList(CommonList.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<List<CommonList>>(getView()) {
                    @Override
                    public void success(List<CommonList> response) {
                        // The list is stored before resetCommon and before the callback run, so
                        // both happen after the new list is in storage.
                        Hawk.put("KEY_COMMON_LIST", response);
                        CommonConfig.getInstance().resetCommon();
                        if (mCommonCallback != null) {
                            mCommonCallback.onCommonListLoadSuccess();
                        }
                        setLauncherAppApiCallStatus("API_COMMON_LIST", 1);
                        addReadyCount();
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        setLauncherAppApiCallStatus("API_COMMON_LIST", 2);
                    }
                });
    }

    @Override
    public void loadUpdateInfo() {
        BaseParams baseParams = new BaseParams();
        RxHttp.postForm("api/common/softUpdate")
                .add("code", baseParams.encrypt())
                .asResponse(SoftUpdateInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<SoftUpdateInfo>(getView()) {
                    @Override
                    public void success(SoftUpdateInfo response) {
                        int updateStatus = response.getStatus();
                        // Status 1 is recorded before the branch, so an update-required response
                        // still counts as a successful call in the status list.
                        setLauncherAppApiCallStatus("API_UPDATE_INFO", 1);
                        // Status 3 or 4 hands the info to the callback and does not count the
                        // step, so startup waits until addReadyCount is called elsewhere. Any
                        // other status, or a missing callback, counts the step at once.
                        if ((updateStatus == 3 || updateStatus == 4) && mCommonCallback != null) {
                            mCommonCallback.onAppUpdateInfoLoadSuccess(response);
                        } else {
                            addReadyCount();
                        }
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        setLauncherAppApiCallStatus("API_UPDATE_INFO", 2);
                    }
                });
    }

    @Override
    public void checkNickname(String nickname) {
        KeywordCheckReq req = new KeywordCheckReq(1, nickname);
        RxHttp.postForm("api/common/filterKeyword")
                .add("code", req.encrypt())
                .asResponse(KeywordCheckResult.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<KeywordCheckResult>(getView()) {
                    @Override
                    public void success(KeywordCheckResult response) {
                        getView().dismissLoadingDialog();
                        if (mCommonCallback != null) {
                            // Only a successful request reaches the callback. On a request error
                            // the view shows the message and the callback is not called.
                            mCommonCallback.onNicknameCheckFinish(response.isSuccess());
                        }
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showErrorMsg(e.getMessage());
                    }
                });
    }

    @Override
    public void checkEmailExit(String email) {
        EmailCheckReq req = new EmailCheckReq(email);
        RxHttp.postForm("api/register/checkEmail")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement response) {
                        getView().dismissLoadingDialog();
                        if (null != mCommonCallback) {
                            // A successful response means the email passed the check. A request
                            // error shows the server's message and reports false.
                            mCommonCallback.onEmailCheckFinish(true);
                        }
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showErrorMsg(e.getMsg());
                        if (null != mCommonCallback) {
                            mCommonCallback.onEmailCheckFinish(false);
                        }
                    }
                });
    }

    public void addReadyCount() {
        // With READY_COUNT at 4, the fourth call fires onAppReady. A fifth call does nothing,
        // because the test is equality.
        currentReadyCount++;
        if (currentReadyCount == READY_COUNT) {
            if (mCommonCallback != null) {
                mCommonCallback.onAppReady();
            }
        }
    }

    public void setLauncherAppApiCallStatus(String apiInfo, int status) {
        // Updates an entry only if the list was already saved. This method never creates the list
        // or adds a missing entry.
        List<LaunchAppApiCallStatus> callStatuses = Hawk.get("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", null);
        if (callStatuses == null) {
            return;
        }
        // Matches by description, updates the first match, saves the whole list back and stops.
        for (LaunchAppApiCallStatus item : callStatuses) {
            if (item.getDesc().equals(apiInfo)) {
                item.setStatus(status);
                Hawk.put("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", callStatuses);
                break;
            }
        }
    }

    public CommonContact.Callback getmCommonCallback() {
        return mCommonCallback;
    }

    public void setCommonCallback(CommonContact.Callback mCommonCallback) {
        this.mCommonCallback = mCommonCallback;
    }

    //app启动时需要先执行的api
    public void checkIPAddress() {
        // A saved status of 1 for the IP check means it already passed on an earlier run, so the
        // step counts without a request.
        List<LaunchAppApiCallStatus> callStatuses = Hawk.get("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", null);
        if (callStatuses != null && !callStatuses.isEmpty()) {
            for (LaunchAppApiCallStatus item : callStatuses) {
                if (item.getDesc().equals("API_CHECK_IP_ADDRESS") && item.getStatus() == 1) {
                    addReadyCount();
                    return;
                }
            }
        }
        // A saved whitelist flag also skips the request and counts the step.
        boolean skipCheck = Hawk.get("KEY_SKIP_CHECK", false);
        if (skipCheck) {
            addReadyCount();
            return;
        }
        BaseParams baseParams = new BaseParams();
        RxHttp.postForm("api/common/checkIpLocation")
                .add("code", baseParams.encrypt())
                .asResponse(IPCheckResultResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<IPCheckResultResp>(getView()) {
                    @Override
                    public void success(IPCheckResultResp data) {
                        boolean isInWhiteList = data.isWhiteList();
                        // Saving the server's whitelist flag lets a whitelisted device skip the
                        // request on later launches.
                        Hawk.put("KEY_SKIP_CHECK", isInWhiteList);
                        // Uses the list read at the start of the method. If no list was saved, the
                        // success is not recorded, and unless the device is whitelisted the
                        // request runs again next time.
                        if (callStatuses != null) {
                            for (LaunchAppApiCallStatus item : callStatuses) {
                                if (item.getDesc().equals("API_CHECK_IP_ADDRESS")) {
                                    item.setStatus(1);
                                    Hawk.put("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", callStatuses);
                                    break;
                                }
                            }
                        }

                        // Only a non-whitelisted device on a China IP goes to the suspended page.
                        // That path never counts the step, so onAppReady is not reached from here.
                        // Every other result counts the step.
                        if (!isInWhiteList && data.isChinaIP()) {
                            if (mCommonCallback != null) {
                                mCommonCallback.goSuspendedPage();
                            }
                        } else {
                            addReadyCount();
                        }
                    }
                });
    }
}
