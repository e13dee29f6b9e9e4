/*
 * Tracks whether three launch-time calls, device info upload, common list and update info, have
 * succeeded. initBaseConfig saves a fresh status list in Hawk with every call at 2 and records
 * location-permission flags. Each result observer then writes 1 for its call on success and bumps
 * isReady, so readiness means isReady equals READY_COUNT. An update status of 3 or 4 goes to
 * mStopAndSoftUpdate instead and is never counted.
 */
package cn.misatix.hookup.viewmodel;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.LaunchAppApiCallStatus;
import cn.misatix.hookup.bean.PermissionReqRecord;
import cn.misatix.hookup.net.response.SoftUpdateInfo;
import cn.misatix.hookup.utils.GPSUtil;

import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.Utils;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class SplashViewModel extends CommonViewModel {


    /**
     * Equals the number of observers that call addReadyCount; each success delivery adds one, so
     * isReady reaches 3 after one success from each call.
     */
    public static final int READY_COUNT = 3;
    /**
     * Null until the first success; addReadyCount treats null as 0.
     */
    public MutableLiveData<Integer> isReady = new MutableLiveData<>();

    public MutableLiveData<SoftUpdateInfo> mStopAndSoftUpdate = new MutableLiveData<>();

    public SplashViewModel() {
        // The observer fields are assigned before this body runs, after the parent's LiveData
        // fields exist, so both sides are non-null here.
        deviceInfoUploadStatus.observeForever(deviceInfoUploadResultObserver);
        commonListResult.observeForever(commonListResultObserver);
        updateResult.observeForever(updateResultObserver);
    }

    public void initBaseConfig() {
        // The reset comes first because a status of 1 recorded before it would be overwritten with
        // 2.
        resetOldConfig();
        NotificationUtils.cancelAll();
    }

    public void updateLocation() {
        GPSUtil.getInstance().syncLocationToServer(HookupApp.getInstance());
    }

    /**
     * Only success counts. Success records status 1 for API_UPLOAD_DEVICE_INFO; failure
     * keeps the 2 set at reset.
     */
    private final Observer<Boolean> deviceInfoUploadResultObserver = aBoolean -> {
        if (aBoolean) {
            setLauncherAppApiCallStatus("API_UPLOAD_DEVICE_INFO", 1);
            addReadyCount();
        }
    };
    /**
     * A false result writes 2 and adds nothing to isReady.
     */
    private final Observer<Boolean> commonListResultObserver = aBoolean -> {
        if (aBoolean) {
            setLauncherAppApiCallStatus("API_COMMON_LIST", 1);
            addReadyCount();
        } else {
            setLauncherAppApiCallStatus("API_COMMON_LIST", 2);
        }
    };
    private final Observer<SoftUpdateInfo> updateResultObserver = new Observer<SoftUpdateInfo>() {
        @Override
        public void onChanged(SoftUpdateInfo softUpdateInfo) {
            if (softUpdateInfo != null) {
                int status = softUpdateInfo.getStatus();
                // Statuses 3 and 4 are forwarded without being counted, so isReady stays below
                // READY_COUNT; any other status counts as success.
                if (status == 3 || status == 4) {
                    mStopAndSoftUpdate.postValue(softUpdateInfo);
                } else {
                    setLauncherAppApiCallStatus("API_UPDATE_INFO", 1);
                    addReadyCount();
                }
            } else {
                // A null update info is treated as failure: status 2, no count.
                setLauncherAppApiCallStatus("API_UPDATE_INFO", 2);
            }
        }
    };

    private void resetOldConfig() {
        List<LaunchAppApiCallStatus> callStatusList = new ArrayList<>();
        LaunchAppApiCallStatus status2 = new LaunchAppApiCallStatus("API_COMMON_LIST", 2);
        LaunchAppApiCallStatus status3 = new LaunchAppApiCallStatus("API_UPDATE_INFO", 2);
        LaunchAppApiCallStatus status4 = new LaunchAppApiCallStatus("API_UPLOAD_DEVICE_INFO", 2);
        callStatusList.add(status2);
        callStatusList.add(status3);
        callStatusList.add(status4);
        Hawk.put("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", callStatusList);

        PermissionReqRecord permissionReqRecord = new PermissionReqRecord();
        // The four flags are false only when both fine and coarse location are denied; granting
        // either sets all four true.
        if (ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionReqRecord.setMeetPage(false);
            permissionReqRecord.setMeetFilter(false);
            permissionReqRecord.setDiscoverPage(false);
            permissionReqRecord.setDiscoverFilter(false);
        } else {
            permissionReqRecord.setMeetPage(true);
            permissionReqRecord.setMeetFilter(true);
            permissionReqRecord.setDiscoverPage(true);
            permissionReqRecord.setDiscoverFilter(true);
        }
        permissionReqRecord.setUpdateLocationByDeniedPermission(false);
        Hawk.put("KEY_PERMISSION_REQ_RECORD", permissionReqRecord);
    }

    /**
     * Updates the first entry whose desc equals api and saves the whole list back; with no saved
     * list or no match nothing is written. E.g. API_COMMON_LIST with 1 changes only that entry
     * from 2 to 1.
     */
    public void setLauncherAppApiCallStatus(String api, int status) {
        List<LaunchAppApiCallStatus> statusList = Hawk.get("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", null);
        if (statusList == null) {
            return;
        }
        for (LaunchAppApiCallStatus callStatus : statusList) {
            if (callStatus.getDesc().equals(api)) {
                callStatus.setStatus(status);
                Hawk.put("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", statusList);
                break;
            }
        }
    }

    /**
     * LiveData delivers observer callbacks on the main thread, so setValue is allowed here;
     * successive calls turn null into 1, then 2, then 3.
     */
    private void addReadyCount() {
        Integer readyCountIntegerValue = isReady.getValue();
        if (readyCountIntegerValue == null) {
            readyCountIntegerValue = 0;
        }
        isReady.setValue(++readyCountIntegerValue);
    }


    @Override
    public void release() {
        // Detaches the three forever observers added in the constructor.
        deviceInfoUploadStatus.removeObserver(deviceInfoUploadResultObserver);
        commonListResult.removeObserver(commonListResultObserver);
        updateResult.removeObserver(updateResultObserver);
    }
}
