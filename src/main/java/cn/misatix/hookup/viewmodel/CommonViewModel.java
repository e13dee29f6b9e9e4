/*
 * Reports device, system and app details to the server and exposes result LiveData for other
 * launch-time calls. uploadDeviceInfo gathers manufacturer, model, ROM, hardware, ABIs, screen
 * metrics and app version, adds the user's id, nickname and email when a user detail is cached,
 * serializes everything to a JSON string and sends it encrypted in the form field code. The
 * outcome is published only as true or false on deviceInfoUploadStatus.
 */
package cn.misatix.hookup.viewmodel;

import android.os.Build;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.base.BaseViewModel;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.DeviceInfoReq;
import cn.misatix.hookup.net.response.SoftUpdateInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.utils.UserUtil;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

public class CommonViewModel extends BaseViewModel {

    /**
     * Posted true when the upload request succeeds, false on a request error or on any exception
     * while collecting data.
     */
    public MutableLiveData<Boolean> deviceInfoUploadStatus = new MutableLiveData<>();

    /**
     * SplashViewModel observes this and updateResult to count launch readiness.
     */
    public MutableLiveData<Boolean> commonListResult = new MutableLiveData<>();

    public MutableLiveData<SoftUpdateInfo> updateResult = new MutableLiveData<>();

    public MutableLiveData<Boolean> keywordCheckResult = new MutableLiveData<>();

    public void uploadDeviceInfo() {
        try {
            String brand = DeviceUtils.getManufacturer();
            String androidModel = DeviceUtils.getModel();
            RomUtils.RomInfo romInfo = RomUtils.getRomInfo();
            String cpuInfoModel = Build.HARDWARE;
            String[] abis = DeviceUtils.getABIs();
            // Each ABI is followed by a comma, so arm64-v8a and armeabi-v7a become
            // arm64-v8a,armeabi-v7a, with a trailing comma; an empty array gives an empty string.
            StringBuilder abi = new StringBuilder();
            for (String s : abis) {
                abi.append(s).append(",");
            }
            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();
            float screenDensity = ScreenUtils.getScreenDensity();
            int screenDensityDpi = ScreenUtils.getScreenDensityDpi();
            String appVersionName = AppUtils.getAppVersionName();
            int appVersionCode = AppUtils.getAppVersionCode();
            int sdkVersionCode = DeviceUtils.getSDKVersionCode();
            String appPackageName = AppUtils.getAppPackageName();

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("brand", brand);
            jsonObject.addProperty("model", androidModel);
            jsonObject.addProperty("RomName", romInfo.getName());
            jsonObject.addProperty("RomVersion", romInfo.getVersion());
            jsonObject.addProperty("cpuInfoModel", cpuInfoModel);
            jsonObject.addProperty("abi", abi.toString());
            // Width and height join into one string, e.g. 1080 and 2400 give 1080x2400; density is
            // also sent as text while dpi stays a number.
            jsonObject.addProperty("screenSize", screenWidth + "x" + screenHeight);
            jsonObject.addProperty("screenDensity", screenDensity + "");
            jsonObject.addProperty("screenDensityDpi", screenDensityDpi);
            jsonObject.addProperty("sdkVersionCode", sdkVersionCode);
            jsonObject.addProperty("platform", "Android");
            jsonObject.addProperty("appVersionName", appVersionName);
            jsonObject.addProperty("appVersionCode", appVersionCode);
            jsonObject.addProperty("appPackageName", appPackageName);

            UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
            // Without a cached user detail the payload carries device and app fields only.
            if (userDetail != null) {
                jsonObject.addProperty("userId", Integer.valueOf(userDetail.getId()));
                jsonObject.addProperty("nickName", userDetail.getNickname());
                jsonObject.addProperty("email", userDetail.getEmail());
            }

            DeviceInfoReq deviceInfoReq = new DeviceInfoReq();
            deviceInfoReq.setDeviceInfo(jsonObject.toString());
            // The reply body is read as a plain string and ignored; only whether the request
            // succeeds matters.
            RxHttp.postForm("api/common/openapp")
                    .add("code", deviceInfoReq.encrypt())
                    .asString()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestListener<String>() {
                        @Override
                        public void success(String data) {
                            deviceInfoUploadStatus.postValue(true);
                        }

                        @Override
                        public void onRequestError(RequestException requestError) {
                            deviceInfoUploadStatus.postValue(false);
                        }
                    });
        } catch (Exception e) {
            // Any exception thrown inside the try, while gathering values or building the request,
            // becomes a false result instead of reaching the caller.
            deviceInfoUploadStatus.postValue(false);
        }
    }

    public void getCommonList() {
    }

    public void softUpdate() {
    }

    public void checkNickname(String nickName) {
    }
}
