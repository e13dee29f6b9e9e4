/*
 * Splash-time presenter that prepares app-wide local state and starts launch work. initBaseConfig
 * resets the stored launch-API statuses, the location permission record and the swipe count in
 * Hawk, then ensures the notification channel exists and clears posted notifications. It forwards
 * the suspension callback to the view and triggers a location sync. When a login exists it
 * requests the user detail, and it marks API_USER_DETAIL as succeeded when that detail returns.
 */
package cn.misatix.hookup.presenter;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.LaunchAppApiCallStatus;
import cn.misatix.hookup.bean.PermissionReqRecord;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.contact.CommonContact;
import cn.misatix.hookup.presenter.contact.SplashContact;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.utils.GPSUtil;
import cn.misatix.hookup.utils.UserUtil;

import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.Utils;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class SplashPresenter extends UserPresenter<SplashContact.View> implements SplashContact.Presenter, CommonContact.Callback, UserContact.UserCallback {

    public SplashPresenter() {
        super();
        // The no-argument constructor registers only the common callback; unlike the other
        // constructor, it does not set this presenter as the user callback.
        setCommonCallback(this);
    }

    public SplashPresenter(CommonContact.Callback callback) {
        super();
        // The caller's callback receives the common results instead of this presenter, while user
        // results still come here through the next line.
        setCommonCallback(callback);
        setUserCallback(this);
    }

    public void initBaseConfig() {
        // Stored state is reset first, then the channel is created, and then every notification
        // the app has posted is cancelled.
        resetOldConfig();
        createNotificationChannel();
        NotificationUtils.cancelAll();
    }

    private void createNotificationChannel() {
        String name = Utils.getApp().getString(R.string.interactive_channel_name);
        String description = Utils.getApp().getString(R.string.interactive_channel_desc);

        // The channel id is fixed and importance is low. When a channel with the same id already
        // exists, Android keeps its importance and only updates the name and description, so this
        // can run on every launch.
        NotificationChannel channel = new NotificationChannel("INTERACTIVE_CHANNEL", name, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);

        NotificationManager notificationManager = Utils.getApp().getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    private void resetOldConfig() {
        // 2 = call failed; every launch API starts out as not yet succeeded
        List<LaunchAppApiCallStatus> list = new ArrayList<>();
        // Every launch-API key, including API_UPDATE_INFO that the settings presenter also writes,
        // is reset to 2. The whole list replaces the stored one, and calls that report success,
        // such as onUserDetail below, set their own key to 1.
        list.add(new LaunchAppApiCallStatus("API_COMMON_LIST", 2));
        list.add(new LaunchAppApiCallStatus("API_UPDATE_INFO", 2));
        list.add(new LaunchAppApiCallStatus("API_UPLOAD_DEVICE_INFO", 2));
        list.add(new LaunchAppApiCallStatus("API_CHECK_IP_ADDRESS", 2));
        list.add(new LaunchAppApiCallStatus("API_USER_DETAIL", 2));
        Hawk.put("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", list);

        PermissionReqRecord record = new PermissionReqRecord();

        // Either fine or coarse location access is enough. With either granted, all four page and
        // filter flags become true; otherwise all four are false.
        if (ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            record.setMeetPage(true);
            record.setMeetFilter(true);
            record.setDiscoverPage(true);
            record.setDiscoverFilter(true);
        } else {
            record.setMeetPage(false);
            record.setMeetFilter(false);
            record.setDiscoverPage(false);
            record.setDiscoverFilter(false);
        }

        // This flag is reset to false on every call, whatever the permission state.
        record.setUpdateLocationByDeniedPermission(false);

        Hawk.put("KEY_PERMISSION_REQ_RECORD", record);

        // The per-use swipe count starts again from 0 each time this config is reset.
        Hawk.put("KEY_PER_USE_SWIPE_COUNT", 0);
    }

    @Override
    public void goSuspendedPage() {
        getView().goSuspendedPage();
    }

    public void updateLocation() {
        GPSUtil.getInstance().syncLocationToServer(HookupApp.getInstance());
    }

    public void getLatestUserDetail() {
        // Without stored login info there is no user to query, so no request is made and
        // onUserDetail is not reached from here.
        if (UserUtil.getInstance().latestLoginInfo() == null) return;

        getUserDetailByServer();
    }

    @Override
    public void onUserDetail(UserDetail userDetail) {
        // Only marks the launch status as 1; this presenter does not store the detail itself.
        setLauncherAppApiCallStatus("API_USER_DETAIL", 1);
    }

}
