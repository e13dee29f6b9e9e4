/*
 * Runs the main screen's startup and background work. initBaseData starts a batch of independent
 * server requests and local setup steps, and their results come back through the callback methods
 * this presenter registers on itself. Each request posts an encrypted "code" form field through
 * RxHttp, switches to the main thread and reports to the view; most are also bound to the view's
 * lifecycle through RxLife. Hawk keys carry state between runs, such as the daily recommendation
 * record, the launch API call status list and the private-mode hint flag. Failed message-read
 * reports stored in the local database are retried in one batch, and unacknowledged billing
 * purchases are re-verified by the server, which then reloads the user detail.
 */
package cn.misatix.hookup.presenter;

import android.os.Handler;
import android.os.Looper;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.LaunchAppApiCallStatus;
import cn.misatix.hookup.bean.MustApiCallStatus;
import cn.misatix.hookup.bean.RecommendRecord;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.dao.SysHxMsgReadStatusDao;
import cn.misatix.hookup.database.entity.SysHxMsgReadStatus;
import cn.misatix.hookup.event.UserDetailUpdateSuccessEvent;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.CheckPurchaseStatusReq;
import cn.misatix.hookup.net.request.ReadMsgReq;
import cn.misatix.hookup.net.response.CheckStatusResp;
import cn.misatix.hookup.net.response.DayRecommend;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.NotificationCountResp;
import cn.misatix.hookup.net.response.PrivateModeResp;
import cn.misatix.hookup.net.response.RecommendChatResp;
import cn.misatix.hookup.net.response.SoftUpdateInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.contact.CommonContact;
import cn.misatix.hookup.presenter.contact.HxContact;
import cn.misatix.hookup.presenter.contact.MainContact;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.utils.BillingClientUtil;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.UserUtil;

import com.android.billingclient.api.Purchase;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.hyphenate.chat.EMClient;
import com.orhanobut.hawk.Hawk;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

/**
 * Implements the user, common and Hx callback interfaces, so the constructor can register this
 * same instance as the receiver for all three.
 */
public class MainPresenter extends HxPresenter<MainContact.View> implements MainContact.Presenter,
        UserContact.UserCallback, CommonContact.Callback, HxContact.Callback {

    /**
     * Registration happens at construction, so the callbacks are in place before initBaseData or
     * any other load method runs.
     */
    public MainPresenter() {
        setUserCallback(this);
        setCommonCallback(this);
        setHxCallback(this);
    }

    /**
     * Shows the daily recommendation only when the guide flag is set and check mode is off. It
     * enforces a limit of a number of shows per time window, fetches the recommended users and
     * hands them to the view after a configured delay.
     */
    public void loadDayRecommend() {
        boolean guide = Hawk.get("KEY_IS_GUIDE", false);
        if (!guide) return;

        if (CommonConfig.getInstance().isCheckMode()) return;


        int maxCount = CommonConfig.getInstance().getRecommendCount();
        int cycle = CommonConfig.getInstance().getRecommendInterval();
        int delay = CommonConfig.getInstance().getRecommendDelay();

        boolean allowShow;

        RecommendRecord recommendRecord = Hawk.get("KEY_RECOMMEND_RECORD", RecommendRecord.defaultValue());

        // A cycle of 0 disables the limit and always allows the show, whatever maxCount is. A
        // maxCount of 0 with a nonzero cycle always blocks it.
        if (cycle == 0) {
            allowShow = true;
            L.d("推荐：单位周期为0，直接展示");
        } else if (maxCount == 0) {
            allowShow = false;
        } else {

            // The window is measured in seconds from the stored first show time. Example:
            // cycle=3600 and maxCount=2, first shown 1800 s ago with count 2, gives remainCount 0,
            // so nothing is shown. At 3700 s the else branch starts a new window instead.
            long diffSeconds = (System.currentTimeMillis() - recommendRecord.getFirstShowTime()) / 1000;
            if (diffSeconds < cycle) {  // single check cycle


                //周期内
                int remainCount = maxCount - recommendRecord.getCurrentShowCount();
                allowShow = remainCount > 0;
                L.d("推荐：单位周期内；是否展示=" + allowShow);
            } else {

                //重新计次
                L.d("推荐：超过单位周期，重新计次");
                // The reset window and the zero count are saved right away, before the request.
                // The count itself is raised only when the list is actually displayed.
                allowShow = true;
                recommendRecord.setFirstShowTime(System.currentTimeMillis());
                recommendRecord.setCurrentShowCount(0);
                Hawk.put("KEY_RECOMMEND_RECORD", recommendRecord);
            }
        }

        if (!allowShow) return;

        BaseParams baseParams = new BaseParams();
        RxHttp.postForm("api/home/recommendedUsers")
                .add("code", baseParams.encrypt())
                .asResponseList(DayRecommend.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<List<DayRecommend>>(getView()) {
                    @Override
                    public void success(List<DayRecommend> dayRecommends) {

                        // The response is copied into its own list for the delayed display. An
                        // empty response ends here without using up a show.
                        ArrayList<DayRecommend> list = new ArrayList<>(dayRecommends);
                        if (list.isEmpty()) return;

                        for (DayRecommend dayRecommend : list) {
                            dayRecommend.setHead(dayRecommend.getHead());
                            dayRecommend.setChecked(true);

                            //example Hi {{$nothing}},\ncan you Love me, {{ $other_nickname }}dfsdffe
                            String chatContent = dayRecommend.getChatContent();

                            // Only this exact spelling of the tag is replaced, with a space put
                            // before the nickname. For example, "Hi{{$other_nickname}}" with
                            // nickname Ann becomes "Hi Ann".
                            String chatTag = "{{$other_nickname}}";
                            if (chatContent.contains(chatTag)) {
                                //more name part, reserve space
                                chatContent = chatContent.replace(chatTag, " " + dayRecommend.getNickName());
                                dayRecommend.setChatContent(chatContent);
                            }

                            // This is the two literal characters backslash and n, not a newline.
                            // The check runs on the already substituted text, so both replacements
                            // can apply to one message.
                            String lineTag = "\\n";
                            if (chatContent.contains(lineTag)) {
                                dayRecommend.setChatContent(chatContent.replace(lineTag, "<br>"));
                            }
                        }

                        // The delay is in seconds. The view may be gone when the task runs, so a
                        // null view skips the display and the count is not raised.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            if (MainPresenter.this.getView() == null) return;

                            // The record is read again from Hawk at display time, so the increment
                            // builds on whatever was saved, including a window reset made earlier
                            // in this call.
                            RecommendRecord recommendRecord1 = Hawk.get("KEY_RECOMMEND_RECORD", RecommendRecord.defaultValue());
                            recommendRecord1.setCurrentShowCount(recommendRecord1.getCurrentShowCount() + 1);
                            Hawk.put("KEY_RECOMMEND_RECORD", recommendRecord1);

                            MainPresenter.this.getView().showRecommendUser(list);
                        }, delay * 1000L);
                    }
                });
    }

    /**
     * Each step below starts its own work without waiting for the one before it. Results arrive
     * later through the callbacks or the request listeners. The method ends by cancelling every
     * notification currently shown.
     */
    public void initBaseData() {
        splashInitDataCheck();

        loadEmailConfig();

        loadLatestHxToken();

        loadSystemNotification();

        initCrashHelper();

        checkIPAddress();

        checkUnconsumedOrder();

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        loadRecommendChat();

        getCheckStatus();

        NotificationUtils.cancelAll();
    }

    @Override
    public void goSuspendedPage() {
        // The view is called without a null check, so this expects the view to be attached.
        getView().goSuspendedPage();
    }

    /**
     * hx token load finished
     */
    @Override
    public void onHxLatestTokenLoadSuccess(String hxUserId, String hxToken) {
        // Passes the freshly loaded Hx credentials straight to the view, which starts the Hx
        // login.
        getView().startLoginHx(hxUserId, hxToken);
    }

    /**
     * Loads the common list and retries the launch api calls that have not succeeded yet:
     * 1. update info
     * 2. user detail info
     * 3. device info upload
     */
    @Override
    public void splashInitDataCheck() {
        // The common list is always reloaded. Each of the other three calls runs only when its
        // stored status is something other than 1.
        loadCommonList();

        // A status of 1 marks a call that already succeeded. A missing or empty list retries
        // nothing, and descriptions not named below are ignored.
        List<LaunchAppApiCallStatus> statusList = Hawk.get("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", null);
        if (statusList != null && !statusList.isEmpty()) {
            for (LaunchAppApiCallStatus status : statusList) {
                switch (status.getDesc()) {
                    case "API_UPDATE_INFO":
                        if (status.getStatus() != 1) {
                            loadUpdateInfo();
                        }
                        break;

                    case "API_USER_DETAIL":
                        if (status.getStatus() != 1) {
                            getUserDetailByServer();
                        }
                        break;

                    case "API_UPLOAD_DEVICE_INFO":
                        if (status.getStatus() != 1) {
                            uploadDeviceInfo();
                        }
                        break;
                }
            }
        }
    }

    private void initCrashHelper() {
        // Crash logs go to a CrashLog folder inside the app's external files directory.
        CrashUtils.init(Utils.getApp().getExternalFilesDir(null) + "/CrashLog");
    }

    @Override
    public void loadSystemNotification() {
        BaseParams baseParams = new BaseParams();
        RxHttp.postForm("api/notify/messageNum")
                .add("code", baseParams.encrypt())
                .asResponse(NotificationCountResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<NotificationCountResp>(getView()) {
                    @Override
                    public void success(NotificationCountResp notificationCountResp) {

                        // The team notification count is 0 only when the per-user map stored in
                        // Hawk holds true for the current user id. A missing map, a missing entry
                        // or false all give 2.
                        int currentId = UserUtil.getInstance().latestUserDetail().getId();
                        Map<Integer, Boolean> showTeamMap = Hawk.get("KEY_MAP_IS_SHOW_TEAM_NOTIFICATION", null);
                        if (showTeamMap == null) {
                            notificationCountResp.setTeamNum(2);
                        } else {

                            Boolean isShow = showTeamMap.get(currentId);
                            if (isShow != null && isShow) {
                                notificationCountResp.setTeamNum(0);
                            } else {
                                notificationCountResp.setTeamNum(2);
                            }
                        }

                        //hx message count
                        notificationCountResp.setUnReadHxMsg(EMClient.getInstance().chatManager().getUnreadMessageCount());

                        HookupApp.getInstance().setAllNotification(notificationCountResp);
                        MainPresenter.this.getView().onNotificationLoadSuccess();
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        // On failure the app-wide notification data is cleared and the view is not
                        // notified.
                        HookupApp.getInstance().setAllNotification(null);
                    }
                });
    }

    @Override
    public void loadRecommendChat() {
        BaseParams baseParams = new BaseParams();
        RxHttp.postForm("api/chat/getCandidateChat")
                .add("code", baseParams.encrypt())
                .asResponseList(RecommendChatResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<List<RecommendChatResp>>(getView()) {
                    @Override
                    public void success(List<RecommendChatResp> s) {
                        for (RecommendChatResp recommendChatResp : s) {
                            // Each item is formatted before the whole list is cached under
                            // KEY_LIST_RECOMMEND_CHAT. On error the previous cache stays as it
                            // was.
                            recommendChatResp.formatContent();
                        }
                        Hawk.put("KEY_LIST_RECOMMEND_CHAT", s);
                    }
                });
    }

    @Override
    public void onProfileCheckStatusLoadSuccess(CheckStatusResp checkStatusResp) {
        MainContact.View view = getView();
        // With no view attached, the review status below is not recorded and no dialog is shown.
        if (view == null) return;


        //must call api
        MustApiCallStatus status = Hawk.get("KEY_USER_INFO_REVIEW_STATUS", MustApiCallStatus.def());
        // Marks the user review status call as done, whatever the check results below are.
        status.setUserReviewStatus(1);
        Hawk.put("KEY_USER_INFO_REVIEW_STATUS", status);


        // A check status of 3 triggers a deny dialog. Up to three dialogs can be shown for one
        // response, and the last argument tells them apart: 1 for the head image, 2 for public
        // photos, 3 for private photos.
        if (checkStatusResp.getHeadCheckStatus() == 3) {
            String headDeny = Utils.getApp().getString(R.string.head_deny);
            view.showProfileDenyDialog(R.drawable.icon_avatar_deny, headDeny, false, 1);
        }

        if (checkStatusResp.getPublicPhotoCheckStatus() == 3) {
            List<String> publicImages = UserUtil.getInstance().latestUserDetail().getPublicPicUrl();
            if (publicImages == null || publicImages.isEmpty()) {
                String publickPhotoDeny = Utils.getApp().getString(R.string.public_photo_deny);
                view.showProfileDenyDialog(R.drawable.icon_photo_deny, publickPhotoDeny, true, 2);
            }
        }

        if (checkStatusResp.getPrivatePhotoCheckStatus() == 3) {
            List<String> publicImages = UserUtil.getInstance().latestUserDetail().getPublicPicUrl();
            if (publicImages == null || publicImages.isEmpty()) {
                String privatePhotoDeny = Utils.getApp().getString(R.string.private_photo_deny);
                view.showProfileDenyDialog(R.drawable.icon_about_me_deny, privatePhotoDeny, true, 3);
            }
        }


    }

    private void checkBuyStateByServer(Purchase purchase) {

        // The request is built in a task posted to the main looper, so getView and the lifecycle
        // binding are used on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // The server checks the purchase's original JSON. On success the user detail is
            // fetched again from the server.
            CheckPurchaseStatusReq buyStatusReq = new CheckPurchaseStatusReq(purchase.getOriginalJson(), null);
            RxHttp.postForm("api/pay.vip.pay/examineGoogle")
                    .add("code", buyStatusReq.encrypt())
                    .asResponse(JsonElement.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(RxLife.to(getView().getLifecycleProvider()))
                    .subscribe(new RequestListener<JsonElement>(getView()) {
                        @Override
                        public void success(JsonElement jsonElement) {
                            getUserDetailByServer();
                        }
                    });
        });
    }

    @Override
    public void onAppUpdateInfoLoadSuccess(SoftUpdateInfo softUpdateInfo) {
        MainContact.View view = getView();
        if (view == null) return;

        view.appUpdateInfoLoadSuccess(softUpdateInfo);
    }

    @Override
    public void onUserDetail(UserDetail userDetail) {
        // The call is marked successful before the view check, so splashInitDataCheck will not
        // retry it even when no view is attached.
        setLauncherAppApiCallStatus("API_USER_DETAIL", 1);

        MainContact.View view = getView();
        if (view == null) return;

        int privateMode = userDetail.getPrivateMode();
        boolean hasHint = Hawk.get("B_PRIVATE_MODE_HINT", false);
        // The private-mode hint appears once. It needs a private mode value of 2 and the config
        // check enabled, and the Hawk flag saved after it keeps it from appearing again.
        if (privateMode == 2 && CommonConfig.getInstance().isCheckPrivateMode() && !hasHint) {
            getView().privateModeHint();
            Hawk.put("B_PRIVATE_MODE_HINT", true);
        }

        // Other subscribers learn through the event bus that the user detail was refreshed.
        EventBus.getDefault().post(new UserDetailUpdateSuccessEvent(false));
    }

    @Override
    public void hxTokenLoadSuccess() {
        // Reads the Hx user name and token from the latest login info. Unlike
        // onHxLatestTokenLoadSuccess, it does not receive them as arguments.
        getView().startLoginHx(UserUtil.getInstance().latestLoginInfo().getHxUserName(), UserUtil.getInstance().latestLoginInfo().getHxLoginToken());
    }

    @Override
    public void closePrivateMode() {
        BaseParams baseParams = new BaseParams();
        // This request is not bound to the view's lifecycle. Errors are swallowed by the empty
        // onRequestError below.
        RxHttp.postForm("api/user/setStealthMode")
                .add("code", baseParams.encrypt())
                .asResponse(PrivateModeResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<PrivateModeResp>(getView()) {
                    @Override
                    public void success(PrivateModeResp privateModeResp) {

                        // The private mode value returned by the server is written into the
                        // locally stored user detail, if one exists, before the user info is
                        // refreshed.
                        UserDetail userDetail = getUserDetailByLocal();
                        if (userDetail != null) {
                            int isPrivateMode = privateModeResp.getIsPrivateMode();
                            userDetail.setPrivateMode(isPrivateMode);
                            saveUserDetail(userDetail);
                        }

                        UserUtil.getInstance().refreshUserInfo();

                        // The toast appears only when the response reports that private mode is
                        // now off.
                        if (!privateModeResp.isPrivateMode()) {
                            ToastUtils.showLong(Utils.getApp().getString(R.string.private_has_been_closed));
                        }
                    }

                    @Override
                    public void onRequestError(RequestException e) {

                    }
                });
    }

    /**
     * Retries read reports that failed earlier for the logged-in Hx user. Without login info, or
     * with no failed records, it returns at once.
     */
    public void checkSysMsgReadStatus() {

        LoginInfo loginInfo = UserUtil.getInstance().latestLoginInfo();
        if (loginInfo == null) return;

        SysHxMsgReadStatusDao sysHxMsgReadStatusDao = DB.getInstance().getAppDB().sysHxMsgReadStatusDao();
        List<SysHxMsgReadStatus> allFailedStatus = sysHxMsgReadStatusDao.getAllFailedStatus(loginInfo.getHxUserName());
        if (allFailedStatus.isEmpty()) return;

        //remove duplicate records
        List<SysHxMsgReadStatus> distinctStatusList = new ArrayList<>();
        for (SysHxMsgReadStatus status : allFailedStatus) {
            // A failed record whose user pair also has a success record is stale. It is deleted
            // and not resent.
            List<SysHxMsgReadStatus> allSuccessStatus = sysHxMsgReadStatusDao.getAllSuccessStatus(status.myHxUserId, status.friendHxUserId);
            if (!allSuccessStatus.isEmpty()) {
                //already call success before, clear local record
                sysHxMsgReadStatusDao.delete(status);
                continue;
            }

            // Removes duplicates by the pair of own and friend Hx ids. Only the first record of
            // each pair is sent and later updated. The rest stay in the database with a failed
            // status until a later check.
            boolean hasRecord = false;
            for (SysHxMsgReadStatus distinctStatus : distinctStatusList) {
                if (distinctStatus.myHxUserId.equals(status.myHxUserId) && distinctStatus.friendHxUserId.equals(status.friendHxUserId)) {
                    hasRecord = true;
                    break;
                }
            }

            if (hasRecord) continue;

            distinctStatusList.add(status);
        }

        if (distinctStatusList.isEmpty()) return;

        StringBuilder sb = new StringBuilder();
        for (SysHxMsgReadStatus status : distinctStatusList) {
            sb.append(status.friendHxUserId).append(",");
        }
        // Joins the friend ids and drops the trailing comma. For example, friends a and b give
        // "a,b". The non-empty check above guarantees there is a comma to drop.
        String allFriendId = sb.substring(0, sb.length() - 1);

        retryReadToServer(allFriendId, distinctStatusList);
    }

    private void retryReadToServer(String allFriendId, List<SysHxMsgReadStatus> distinctStatusList) {
        // All friend ids go to the server in one request.
        ReadMsgReq readMsgReq = new ReadMsgReq(allFriendId);
        RxHttp.postForm("api/chat/read")
                .add("code", readMsgReq.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement jsonElement) {
                        //mark the records as successfully reported
                        SysHxMsgReadStatusDao sysHxMsgReadStatusDao = DB.getInstance().getAppDB().sysHxMsgReadStatusDao();
                        for (SysHxMsgReadStatus status : distinctStatusList) {
                            // Only the deduplicated records are marked 1 and written back. On
                            // error nothing changes, so they are tried again on the next check.
                            status.callApiStatus = 1;
                        }
                        sysHxMsgReadStatusDao.update(distinctStatusList);
                    }
                });
    }

    public void checkUnconsumedOrder() {

        // The purchase update listener is empty; only the query for unconsumed orders is used
        // here.
        BillingClientUtil.getInstance((billingResult, list) -> {
        }).getUnconsumedOrder(list -> {
            if (list.isEmpty()) return;

            for (Purchase purchase : list) {
                // Acknowledged purchases are skipped. Each unacknowledged one is sent to the
                // server separately for verification.
                if (!purchase.isAcknowledged()) {
                    checkBuyStateByServer(purchase);
                }
            }
        });
    }


}
