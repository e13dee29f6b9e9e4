/*
 * Presenter for account work: login, registration, password reset, email confirmation, profile
 * editing, logout, account deletion, private mode, the chat token, user lock checks and chat
 * message sync. Most methods send one encrypted "code" form field with RxHttp, observe on the main
 * thread and pass results to the optional UserCallback, so every callback call is guarded by a
 * null check. Login data, user detail and account info are cached in Hawk under shared keys, which
 * later calls read back. The password reset steps must run in order: sending the code records the
 * email, checking the code records the code, and setting the password needs both.
 */
package cn.misatix.hookup.presenter;

import android.os.Handler;
import android.text.TextUtils;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.AccountInfo;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.CurrentLocation;
import cn.misatix.hookup.bean.PhotoCheckFailed;
import cn.misatix.hookup.chat.HxMsgSyncUtil;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.dao.HxMsgSyncRecordDao;
import cn.misatix.hookup.database.dao.UserLockStatusDao;
import cn.misatix.hookup.database.entity.HxMsgSyncRecord;
import cn.misatix.hookup.database.entity.UserLockStatus;
import cn.misatix.hookup.event.AvatarUpdateEvent;
import cn.misatix.hookup.event.LatestUserInfoEvent;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.Url;
import cn.misatix.hookup.net.request.AliyunOssReq;
import cn.misatix.hookup.net.request.CheckStatusReq;
import cn.misatix.hookup.net.request.CheckVerifyCodeReq;
import cn.misatix.hookup.net.request.FriendDetailByHxUserIdReq;
import cn.misatix.hookup.net.request.KeywordCheckReq;
import cn.misatix.hookup.net.request.KeywordCheckResult;
import cn.misatix.hookup.net.request.LoginReq;
import cn.misatix.hookup.net.request.RegisterReq;
import cn.misatix.hookup.net.request.ResetNewPwdReq;
import cn.misatix.hookup.net.request.SendCodeReq;
import cn.misatix.hookup.net.request.UpdateUserDetailReq;
import cn.misatix.hookup.net.request.UserIdReq;
import cn.misatix.hookup.net.response.AliyunOssResp;
import cn.misatix.hookup.net.response.CheckStatusResp;
import cn.misatix.hookup.net.response.EmailConfigResp;
import cn.misatix.hookup.net.response.FriendDetailResp;
import cn.misatix.hookup.net.response.HxTokenResp;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.PrivateModeSetResultResp;
import cn.misatix.hookup.net.response.SuccessEmptyResp;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.net.response.UserIdResp;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.presenter.view.BaseView;
import cn.misatix.hookup.utils.ErrorToastUtil;
import cn.misatix.hookup.utils.GPSUtil;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.OssUploadUtil;
import cn.misatix.hookup.utils.ReleaseReviewAccountManager;
import cn.misatix.hookup.utils.ReviewAccountManager;
import cn.misatix.hookup.utils.TestReviewAccountManager;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.utils.WebSocketUtil;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonElement;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.orhanobut.hawk.Hawk;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

public class UserPresenter<V extends BaseView>
        extends CommonPresenter<V> implements UserContact.Presenter {

    /**
     * Chosen once per process by the static block below and read by login to detect the one
     * account that is signed in offline without a server call.
     */
    private static ReviewAccountManager mReviewAccountManager;

    static {
        // The branch depends only on the configured base URL, so which ReviewAccountManager
        // implementation is used is fixed for the whole process.
        if (Url.baseUrl.equals("https://api.example/")) {
            mReviewAccountManager = new ReleaseReviewAccountManager();
        } else {
            mReviewAccountManager = new TestReviewAccountManager();
        }
    }

    /**
     * Receiver for every asynchronous result; it may be null, in which case caching still happens
     * but the UI is not notified.
     */
    private UserContact.UserCallback callback;

    /**
     * Used inside the response handlers so they read the callback current at response time rather
     * than the one present when the request started.
     */
    public UserContact.UserCallback getUserCallback() {
        return callback;
    }

    public void setUserCallback(UserContact.UserCallback callback) {
        this.callback = callback;
    }

    /**
     * Set only after the forgot-password code was sent successfully; null means no code is
     * pending, and checkForgotPwdVerifyCode and setNewPwd then just close the loading dialog and
     * return.
     */
    private String sendForgotPwdEmail = null;
    /**
     * -1 means no code has been verified; otherwise it holds the code accepted by the server,
     * parsed as an int, and setNewPwd sends it with the new password.
     */
    private int verifiedForgotPwdCode = -1;

    // 环信token重新请求次数，最多请求2次。
    private int hxResetCount = 0;

    /**
     * Handler created without an explicit Looper, so it uses the looper of the thread that
     * constructs the presenter; it only runs the chat token retry.
     */
    private final Handler mRetryHandler = new Handler();
    /**
     * Posted by loadLatestHxToken after a failed request, so a retry starts a fresh request 2000
     * ms later.
     */
    private final Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            loadLatestHxToken();
            // Clears any other queued copy of this runnable, so overlapping failures do not cause
            // more than one pending retry.
            mRetryHandler.removeCallbacks(this);
        }
    };

    /**
     * Returns null when nothing has been stored yet, which callers such as loadLatestHxToken treat
     * as a lost session.
     */
    @Override
    public LoginInfo getLocalLoginInfo() {
        return Hawk.get("KEY_LOGIN_INFO", null);
    }

    @Override
    public void login(final String email, final String pwd) {
        // 登录接口
        ReviewAccountManager accountManager = mReviewAccountManager;
        // The offline branch needs both a matching email and a current time (server time when
        // known, see getCurrentTime) at or before the fixed cutoff; after the cutoff the same
        // account goes through the normal server login.
        if (email.equals(accountManager.email()) && getCurrentTime() <= 1697817600000L) {
            // Only the password is compared locally; a mismatch shows the same error text a failed
            // login would give and closes the dialog without any request.
            if (!pwd.equals(accountManager.pwd())) {
                getView().showErrorMsg("Incorrect username or password");
                getView().dismissLoadingDialog();
                return;
            }
            // The 1500 ms delay on the UI thread stands in for the network round trip, and every
            // store below happens inside it.
            ThreadUtils.runOnUiThreadDelayed(
                    () -> {
                        // 本地初始化
                        ReviewAccountManager manager = mReviewAccountManager;

                        // Login data comes from mReviewAccountManager, not from a server, and is
                        // cached exactly as in the online branch so later code finds it under the
                        // same keys.
                        LoginInfo info = new LoginInfo(
                                manager.userId(),
                                manager.token(),
                                manager.hxToken(),
                                manager.hxUserId()
                        );
                        // 缓存用户id信息
                        UserUtil.getInstance().refreshLoginInfo(info);
                        // 信息缓存到本地
                        Hawk.put("KEY_LOGIN_INFO", info);
                        // 设置私信消息起始时间为当前时间
                        Hawk.put("KEY_CMD_MSG_START_TIME", HookupApp.getInstance().getCurrentServerTime());
                        // 保存账号信息
                        AccountInfo accountInfo = new AccountInfo(email, pwd);
                        Hawk.put("KEY_ACCOUNT_INFO", accountInfo);

                        // Unlike the online branch, the offline path also builds and caches a user
                        // detail, because no later userDetail request would return one for this
                        // account.
                        UserDetail userDetail = manager.buildOfflineUserDetail();
                        // 缓存到本地
                        Hawk.put("KEY_USER_DETAIL", userDetail);
                        // 通知刷新
                        UserUtil.getInstance().refreshUserInfo();
                        // 通知刷新
                        WebSocketUtil.getInstance().refreshUserId(userDetail.getId());

                        // All caching above is done before this check, so a missing callback only
                        // skips the UI notification, the LatestUserInfoEvent and dismissing the
                        // dialog.
                        if (callback == null) {
                            return;
                        }

                        // The offline path reports onUserDetail rather than onLoginSuccess, so the
                        // screen receives the finished profile directly.
                        callback.onUserDetail(userDetail);
                        EventBus.getDefault().post(new LatestUserInfoEvent());

                        V view = getView();
                        if (view != null) {
                            view.dismissLoadingDialog();
                        }
                    },
                    1500
            );
            return;
        }
        // The live GPS position is sent; concatenating with an empty string turns the numeric
        // coordinates into text fields for LoginReq.
        CurrentLocation currentLocation = GPSUtil.getInstance().getCurrentLocation();
        LoginReq req = new LoginReq(email, pwd, currentLocation.getLng() + "", currentLocation.getLat() + "");
        // The whole request object is encrypted into the single "code" form field, the same
        // pattern used by every request in this class.
        RxHttp.postForm("api/login/login")
                .add("code", req.encrypt())
                .asResponse(LoginInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<LoginInfo>(getView()) {
                    // Stores the login data in memory and in Hawk, sets the private message start
                    // time to the current server time, and keeps email and password as AccountInfo
                    // for later reads through getAccountInfo.
                    @Override
                    public void success(LoginInfo loginInfo) {
                        // 缓存用户id信息
                        UserUtil.getInstance().refreshLoginInfo(loginInfo);
                        // 信息缓存到本地
                        Hawk.put("KEY_LOGIN_INFO", loginInfo);
                        // 设置私信消息起始时间为当前时间
                        Hawk.put("KEY_CMD_MSG_START_TIME", HookupApp.getInstance().getCurrentServerTime());
                        // 保存账号信息
                        AccountInfo accountInfo = new AccountInfo(email, pwd);
                        Hawk.put("KEY_ACCOUNT_INFO", accountInfo);

                        if (callback == null) {
                            return;
                        }

                        // The online branch does not load the user detail itself; the callback
                        // receives only the LoginInfo.
                        callback.onLoginSuccess(loginInfo);
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Returns device time unless HookupApp reports that server time was updated; then the cached
     * server time is used, with device time as the default if none is stored.
     */
    public long getCurrentTime() {
        long currentTime = System.currentTimeMillis();
        if (HookupApp.getInstance().isUpdatedServerTime) {
            currentTime = Hawk.get("KEY_SERVER_TIME", currentTime);
        }
        return currentTime;
    }

    /**
     * Builds a fixed UserDetail in memory from constant values; only last login time, package name
     * and version are read at call time. Nothing is cached or sent.
     */
    public UserDetail buildGoogleUserDetail() {
        UserDetail detail = new UserDetail();
        detail.setAvatar("https://oss.example/dating/production/image/profile/avatar/20220710/61dafd31-bec5-4739-a694-92276e4e66de.jpg");
        detail.setBirthday("1997-02-04");
        detail.setBodyType(0);
        detail.setChannel("googleplay");
        detail.setCity(4149077L);
        detail.setCountry(234L);
        detail.setCreateTime(1639127554L);
        detail.setDetailCreateTime(1639586999L);
        detail.setDrinking(0);
        detail.setEducation(0);
        detail.setEmail("reviewer21@mail.example");
        detail.setEquipmentId("228ff6ea6c88839c1a6db3ba73ffb66f9");
        detail.setEthnicity(0);
        detail.setEyeColor(0);
        detail.setGender(1);
        detail.setHairColor(0);
        detail.setHeight(0);
        detail.setId(315593);
        detail.setInterest(2);
        detail.setIsOnline(1);
        detail.setIsVerifyEmail(1);
        detail.setLast_login_ip("203.0.113.23");
        detail.setLast_login_time(System.currentTimeMillis());
        detail.setLat("29.56278");
        detail.setLng("106.55278");
        detail.setNickname("Googletest");
        detail.setOccupation(0);
        detail.setOrientation(1);
        detail.setPackageName(AppUtils.getAppPackageName());
        detail.setPersonalInfo("make friend");
        detail.setPlatform("android");
        detail.setPrivateMode(2);
        detail.setPrivatePicUrl(new ArrayList<>());
        detail.setPrivateSubUrl(new ArrayList<>());
        List<String> publicPicUrl = new ArrayList<>();
        publicPicUrl.add("https://oss.example/dating/production/image/profile/public_album/sh_user_24/97191f4e-43a6-4d88-9d0b-f87cb3dd0c36.jpg");
        detail.setPublicPicUrl(publicPicUrl);
        List<String> publicSubUrl = new ArrayList<>();
        publicSubUrl.add("dating/production/image/profile/public_album/sh_user_24/97191f4e-43a6-4d88-9d0b-f87cb3dd0c36.jpg");
        detail.setPublicSubUrl(publicSubUrl);
        detail.setRelationship(1);
        detail.setSmoking(0);
        detail.setState(3687L);
        detail.setSubHeadImage("dating/production/image/profile/avatar/20220710/61dafd31-bec5-4739-a694-92276e4e66de.jpg");
        detail.setVerifyStatus(3);
        detail.setVersion(AppUtils.getAppVersionName());
        detail.setVipEndTime(1970323199L);
        return detail;
    }

    /**
     * Registration takes three steps: get upload credentials, upload the local avatar file, then
     * call realRegister with the uploaded URL. Each step starts only after the previous one
     * succeeds.
     */
    @Override
    public void register(final RegisterReq req) {
        // The 1 passed to AliyunOssReq is the same value updateUserInfoAfterNicknameCheck uses
        // when it requests credentials for an avatar upload.
        AliyunOssReq ossReq = new AliyunOssReq(1);

        // Unlike login, registration reads the cached location from Hawk and falls back to
        // CurrentLocation.def() when none is stored.
        CurrentLocation currentLocation = Hawk.get("KEY_CURRENT_LOCATION", CurrentLocation.def());
        req.setLat(currentLocation.getLat() + "");
        req.setLng(currentLocation.getLng() + "");

        RxHttp.postForm("api/common/getAliOssSts")
                .add("code", ossReq.encrypt())
                .asResponse(AliyunOssResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<AliyunOssResp>(getView()) {
                    @Override
                    public void success(AliyunOssResp ossResp) {
                        // The upload reports through a plain Observer; only onNext and onError
                        // act, so registration goes on once per emitted URL.
                        OssUploadUtil.updateFile(req.getAvatarLocationPath(), ossResp, new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {
                                // The avatar URL must be set before realRegister encrypts the
                                // request, otherwise the register call would go out without it.
                                req.setAvatarUrl(s);
                                realRegister(req);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed upload stops the flow here; credentials are fetched
                                // again on the next register call.
                                getView().dismissLoadingDialog();
                                getView().showMsg("File save failed, please try again");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                        // This log line runs right after the upload is started, not after it
                        // finishes.
                        L.d("获取阿里云oss成功");
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Logs out of the chat SDK with a fire-and-forget callback; failures are ignored and only
     * success is logged.
     */
    @Override
    public void logoutHx(){
        // 注销环信账号。
        EMClient.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                L.d("logout success");
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Sends the completed registration, including the uploaded avatar URL, and caches the returned
     * login data on success.
     */
    private void realRegister(final RegisterReq req) {
        RxHttp.postForm("/api/register/register")
                .add("code", req.encrypt())
                .asResponse(LoginInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<LoginInfo>(getView()) {
                    @Override
                    public void success(LoginInfo loginInfo) {
                        // 信息缓存到本地
                        Hawk.put("KEY_LOGIN_INFO", loginInfo);

                        // Only KEY_LOGIN_INFO is written here; UserUtil and the account info are
                        // not refreshed, unlike in login.
                        if (callback == null) {
                            return;
                        }
                        callback.onRegisterSuccess(loginInfo);
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().dismissLoadingDialog();
                        // 头像检测结果异常
                        int errorCode = exception.getErrorCode();
                        // Both -111 and -11 are treated as a rejected avatar; the callback gets
                        // the local file path so the screen can show the picture that failed.
                        if (errorCode == -111 || errorCode == -11) {
                            UserContact.UserCallback userCallback = getUserCallback();
                            if (userCallback == null) {
                                return;
                            }
                            // 注册过程中的图片检测失败
                            userCallback.onAvatarCheckFailed(exception.getMsg(), req.getAvatarLocationPath());
                        } else {
                            // Any other error, or these codes with no callback, ends in a toast
                            // through ErrorToastUtil, or in nothing when the callback is missing
                            // for the avatar codes.
                            ErrorToastUtil.showErrorMsg(exception.getMsg());
                        }
                    }
                });
    }

    @Override
    public void clearLoginInfo() {

    }

    /**
     * Gives the screen the email the reset code was sent to; null until sendForgotPwdVerifyCode
     * succeeds.
     */
    public String getSendForgotPwdEmail() {
        return sendForgotPwdEmail;
    }

    /**
     * Fetches the current user's profile; success refreshes the Hawk cache, UserUtil and the
     * WebSocket user id in that order, then notifies the callback.
     */
    @Override
    public void getUserDetailByServer() {
        BaseParams params = new BaseParams();
        RxHttp.postForm("api/user/userDetail")
                .add("code", params.encrypt())
                .asResponse(UserDetail.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<UserDetail>(getView()) {
                    @Override
                    public void success(final UserDetail userDetail) {
                        // Closing the dialog here also ends flows that call this method last, such
                        // as email confirmation and profile editing.
                        V view = getView();
                        if (view != null) {
                            view.dismissLoadingDialog();
                        }
                        // 信息缓存到本地
                        Hawk.put("KEY_USER_DETAIL", userDetail);
                        // 通知刷新
                        UserUtil.getInstance().refreshUserInfo();
                        // 通知刷新
                        WebSocketUtil.getInstance().refreshUserId(userDetail.getId());

                        // LatestUserInfoEvent is posted only when a callback is set, so with no
                        // callback, EventBus subscribers are not told about the new profile.
                        if (callback == null) {
                            return;
                        }

                        callback.onUserDetail(userDetail);
                        EventBus.getDefault().post(new LatestUserInfoEvent());
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    // 登录界面，忘记密码操作
    public void sendForgotPwdVerifyCode(final String email) {
        // Type 2 marks the code as a forgot-password code; the same type goes into
        // CheckVerifyCodeReq and ResetNewPwdReq later in the flow.
        SendCodeReq req = new SendCodeReq(2, email);
        RxHttp.postForm("api/verify/getCode")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getView().dismissLoadingDialog();
                        if (callback != null) {
                            callback.forgotVerifyCodeSendSuccess();
                        }
                        // The email is recorded after the callback runs, so code in the callback
                        // that calls getSendForgotPwdEmail sees the previous value.
                        sendForgotPwdEmail = email;
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    // 我的--个人信息--邮箱信息更改界面操作
    private String mConfirmEmailAddress;

    /**
     * Sends a type 3 code for confirming a new email and remembers the address so
     * checkConfirmEmailVerifyCode knows which address to confirm.
     */
    public void sendConfirmEmailCode(final String sendAddress) {
        SendCodeReq req = new SendCodeReq(3, sendAddress);

        RxHttp.postForm("api/verify/getCode")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getView().dismissLoadingDialog();
                        if (callback != null) {
                            callback.onConfirmEmailCodeSendSuccess();
                        }
                        // Recorded only after a successful send; a failed send leaves the previous
                        // address, or null, in place.
                        mConfirmEmailAddress = sendAddress;
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Address waiting for confirmation; null until a confirmation code was sent successfully.
     */
    public String getWaitConfirmEmailAddress() {
        return mConfirmEmailAddress;
    }

    /**
     * Second step of the password reset; without a prior successful code send it returns at once
     * after closing the loading dialog.
     */
    public void checkForgotPwdVerifyCode(final String verifyCode) {
        if (TextUtils.isEmpty(sendForgotPwdEmail)) {
            getView().dismissLoadingDialog();
            return;
        }
        CheckVerifyCodeReq req = new CheckVerifyCodeReq(verifyCode, sendForgotPwdEmail, 2);
        RxHttp.postForm("api/verify/verifyCode")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getView().dismissLoadingDialog();
                        if (callback != null) {
                            callback.forgotPwdVerifyCodeCheckPass();
                        }
                        // The accepted code is parsed to an int for ResetNewPwdReq, so this method
                        // expects a numeric code string.
                        verifiedForgotPwdCode = Integer.parseInt(verifyCode);
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                        // Any failed check clears an earlier accepted code, so setNewPwd cannot go
                        // on with a stale one.
                        verifiedForgotPwdCode = -1;
                    }
                });
    }

    /**
     * Confirms the pending address with the entered code; it needs sendConfirmEmailCode to have
     * succeeded first.
     */
    public void checkConfirmEmailVerifyCode(final String verifyCode) {
        if (TextUtils.isEmpty(mConfirmEmailAddress)) {
            getView().dismissLoadingDialog();
            return;
        }
        // This uses its own user endpoint rather than the generic verifyCode endpoint used for
        // password reset.
        CheckVerifyCodeReq req = new CheckVerifyCodeReq(verifyCode, mConfirmEmailAddress, 3);
        RxHttp.postForm("api/user/emailConfirmByCode")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        // The stored login email is switched to the confirmed address only when
                        // account info exists; nothing new is created otherwise.
                        AccountInfo accountInfo = Hawk.get("KEY_ACCOUNT_INFO", null);
                        if (accountInfo != null) {
                            accountInfo.setEmail(mConfirmEmailAddress);
                            Hawk.put("KEY_ACCOUNT_INFO", accountInfo);
                        }
                        // The loading dialog stays open until this profile refresh succeeds, since
                        // only its success handler closes it.
                        getUserDetailByServer();
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Final reset step; it needs both the recorded email and a verified code, and otherwise only
     * closes the dialog.
     */
    public void setNewPwd(final String newPwd) {
        if (TextUtils.isEmpty(sendForgotPwdEmail)) {
            getView().dismissLoadingDialog();
            return;
        }

        if (verifiedForgotPwdCode == -1) {
            getView().dismissLoadingDialog();
            return;
        }

        // The trailing 2 is the same forgot-password type used when sending and checking the code.
        ResetNewPwdReq req = new ResetNewPwdReq(newPwd, sendForgotPwdEmail, verifiedForgotPwdCode, 2);
        RxHttp.postForm("api/verify/resetPasswordByCode")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getView().dismissLoadingDialog();
                        if (callback == null) {
                            return;
                        }
                        callback.onNewPwdSetSuccess();
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Loads shared settings for the email screen and praise flag into the CommonConfig singleton;
     * the request is tied to the view's lifecycle through RxLife.
     */
    public void loadEmailConfig() {
        BaseParams params = new BaseParams();
        // No onRequestError override, so failures get whatever RequestListener does by default.
        RxHttp.postForm("api/user/getCommonInfo")
                .add("code", params.encrypt())
                .asResponse(EmailConfigResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<EmailConfigResp>(getView()) {
                    @Override
                    public void success(final EmailConfigResp emailConfigResp) {
                        // Each setter reads getEmailConfig() again, so every field comes from the
                        // same response object.
                        CommonConfig.getInstance().setEmail(emailConfigResp.getEmailConfig().getEmail());
                        CommonConfig.getInstance().setEmailBaseContent(emailConfigResp.getEmailConfig().getContent());

                        CommonConfig.getInstance().setIsPraise(emailConfigResp.getIsPraise());
                        // 邮件界面的UI配置
                        CommonConfig.getInstance().setEmailUITitle(emailConfigResp.getEmailConfig().getEmailUsTitle());
                        CommonConfig.getInstance().setEmailUISubTitle(emailConfigResp.getEmailConfig().getEmailUsSubTitle());
                        CommonConfig.getInstance().setEmailSubject(emailConfigResp.getEmailConfig().getSubject());
                    }
                });
    }

    /**
     * Refreshes the chat login token and user name, merges them into the cached LoginInfo and
     * notifies the callback; failures retry twice before falling back to cached values.
     */
    public void loadLatestHxToken() {
        LoginInfo loginInfo = getLocalLoginInfo();
        // Error code -10021 with empty messages is what this class passes to onGlobalException
        // whenever chat credentials are missing.
        if (loginInfo == null) {
            // 信息都丢失，直接登录
            if (getView() != null) {
                getView().onGlobalException(new RequestException(-10021, "", ""));
            }
            return;
        }

        // The request is bound to the view's lifecycle, so it is skipped entirely when no view is
        // attached.
        if (getView() == null) {
            return;
        }
        BaseParams params = new BaseParams();
        RxHttp.postForm("api/user/getImAccount")
                .add("code", params.encrypt())
                .asResponse(HxTokenResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<HxTokenResp>(getView()) {
                    @Override
                    public void success(final HxTokenResp hxTokenResp) {
                        // A success resets the retry counter so the next failure starts a fresh
                        // round of retries.
                        hxResetCount = 0;
                        String token = hxTokenResp.getToken();
                        String userName = hxTokenResp.getUserName();
                        // The cache is read again at response time, so changes stored while the
                        // request was running are kept apart from the two chat fields.
                        LoginInfo latestLoginInfo = getLocalLoginInfo();
                        if (latestLoginInfo == null) {
                            return;
                        }
                        latestLoginInfo.setHxLoginToken(token);
                        latestLoginInfo.setHxUserName(userName);
                        // Saved to Hawk before refreshing UserUtil so both hold the same updated
                        // object.
                        saveLatestLoginInfo(latestLoginInfo);
                        UserUtil.getInstance().refreshLoginInfo(latestLoginInfo);
                        if (callback == null) {
                            return;
                        }
                        callback.hxTokenLoadSuccess();
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        // Trace: the first failure moves the counter from 0 to 1 and the second
                        // from 1 to 2, each scheduling a retry; the third failure sees 2 and uses
                        // the cached credentials, so three requests are made in all.
                        V view = getView();
                        // 接口请求 2 次后，直接用旧的数据直接登录
                        if (hxResetCount >= 2) {
                            if (view == null) {
                                return;
                            }
                            LoginInfo latestLoginInfo = getLocalLoginInfo();
                            if (latestLoginInfo == null) {
                                view.onGlobalException(new RequestException(-10021, "", ""));
                                return;
                            }
                            // The cached values are usable only when both token and user name are
                            // non-empty; otherwise the session is reported as lost.
                            if (TextUtils.isEmpty(latestLoginInfo.getHxLoginToken())
                                    || TextUtils.isEmpty(latestLoginInfo.getHxUserName())) {
                                view.onGlobalException(new RequestException(-10021, "", ""));
                                return;
                            }
                            if (callback == null) {
                                return;
                            }
                            // The fallback uses a different callback method than the success path
                            // and passes the cached name and token directly.
                            callback.onHxLatestTokenLoadSuccess(latestLoginInfo.getHxUserName(),
                                    latestLoginInfo.getHxLoginToken());
                        } else {
                            hxResetCount++;
                            // The retry runs through mRetryRunnable after 2000 ms on
                            // mRetryHandler, not at once inside this handler.
                            mRetryHandler.postDelayed(mRetryRunnable, 2000);
                        }
                    }
                });
    }

    /**
     * Writes only to Hawk; callers refresh UserUtil themselves when needed.
     */
    private void saveLatestLoginInfo(LoginInfo latestLoginInfo) {
        Hawk.put("KEY_LOGIN_INFO", latestLoginInfo);
    }

    /**
     * Returns null when no profile has been cached yet.
     */
    @Override
    public UserDetail getUserDetailByLocal() {
        return Hawk.get("KEY_USER_DETAIL", null);
    }

    @Override
    public void clearUserDetail() {

    }

    @Override
    public void saveUserDetail(UserDetail userDetail) {
        Hawk.put("KEY_USER_DETAIL", userDetail);
    }

    /**
     * Reads the user id from UserUtil's latest detail, so a cached profile must exist before this
     * is called.
     */
    @Override
    public void getCheckStatus() {
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        CheckStatusReq req = new CheckStatusReq(userDetail.getId());

        RxHttp.postForm("api/user/getUserProfileAuditInfo")
                .add("code", req.encrypt())
                .asResponse(CheckStatusResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<CheckStatusResp>(getView()) {
                    @Override
                    public void success(CheckStatusResp s) {
                        getView().dismissLoadingDialog();
                        if (callback == null) {
                            return;
                        }

                        // The callback hears only about results with a denied item; a result with
                        // no denial produces no notification.
                        if (s.hasDeny()) {
                            callback.onProfileCheckStatusLoadSuccess(s);
                            return;
                        }
                    }
                });
    }

    /**
     * On success two first-load flags are set back to 1 in Hawk; cached login data is not cleared
     * here.
     */
    public void logOut() {
        BaseParams params = new BaseParams();
        RxHttp.postForm("api/login/logout")
                .add("code", params.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 1);
                        Hawk.put("I_FIRST_LOAD_HOT_DATA", 1);
                        if (callback == null) {
                            return;
                        }
                        callback.onLogoutSuccess();
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Asks the server to cancel the account; any local cleanup is left to the callback.
     */
    public void deleteAccount() {
        BaseParams params = new BaseParams();
        RxHttp.postForm("api/user/cancel")
                .add("code", params.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getView().dismissLoadingDialog();
                        if (callback == null) {
                            return;
                        }
                        callback.onDeleteAccountSuccess();
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Sends no mode value; the new state comes from the response and is written into the cached
     * profile.
     */
    public void setPrivateMode() {
        BaseParams params = new BaseParams();
        RxHttp.postForm("api/user/setStealthMode")
                .add("code", params.encrypt())
                .asResponse(PrivateModeSetResultResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<PrivateModeSetResultResp>(getView()) {
                    @Override
                    public void success(PrivateModeSetResultResp privateModeSetResultResp) {
                        getView().dismissLoadingDialog();

                        // The cached profile is updated only if one exists; UserUtil is refreshed
                        // either way.
                        UserDetail localUserDetail = getUserDetailByLocal();
                        if (localUserDetail != null) {
                            localUserDetail.setPrivateMode(privateModeSetResultResp.getIsPrivateMode());
                            saveUserDetail(localUserDetail);
                        }
                        UserUtil.getInstance().refreshUserInfo();

                        // The mode is read back through UserUtil after the refresh; 2 stores a
                        // flag for the private mode hint, and any other value shows the
                        // private-mode-closed message.
                        int privacyMode = UserUtil.getInstance().latestUserDetail().getPrivateMode();
                        if (privacyMode == 2) {
                            Hawk.put("B_PRIVATE_MODE_HINT", true);
                        } else {
                            getView().showMsg(Utils.getApp().getString(R.string.private_has_been_closed));
                        }

                        if (callback == null) {
                            return;
                        }

                        // The callback gets the boolean form from the response, while the cached
                        // profile stores the numeric value from getIsPrivateMode.
                        callback.onPrivateModeChanged(privateModeSetResultResp.isPrivateMode());
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Looks up the app user id for a chat user id and passes the response to the callback
     * unchanged.
     */
    public void getUserIdByHxUserId(String hxUserId) {
        UserIdReq req = new UserIdReq(hxUserId);
        RxHttp.postForm("api/notify/getUserIdByHxIm")
                .add("code", req.encrypt())
                .asResponse(UserIdResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<UserIdResp>(getView()) {
                    @Override
                    public void success(UserIdResp userIdResp) {
                        getView().dismissLoadingDialog();
                        if (callback == null) {
                            return;
                        }
                        callback.onUserIdLoadSuccess(userIdResp);
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Checks whether a chat contact is locked, caching the answer in the local database: isCheck 1
     * means locked and 2 means not locked. Anything else, or no row, means unknown and a server
     * request.
     */
    public void checkUserStatus(String hxUserId) {
        UserLockStatusDao userLockStatusDao = DB.getInstance().getAppDB().userLockStatusDao();
        UserLockStatus readStatus = userLockStatusDao.getLockStatus(hxUserId);

        // A cached answer avoids the request; only a cached lock (1) notifies the callback, and a
        // cached 2 returns silently.
        if (readStatus != null && readStatus.isCheck > 0) {
            if (readStatus.isCheck == 1 && callback != null) {
                callback.userHasBeenLocked();
            }
            return;
        }
        // A successful profile lookup for this user counts as not locked; the lock is detected
        // only through specific error codes.
        FriendDetailByHxUserIdReq req = new FriendDetailByHxUserIdReq(hxUserId, 1);
        RxHttp.postForm("api/home/getUserInfoById")
                .add("code", req.encrypt())
                .asResponse(FriendDetailResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<FriendDetailResp>(getView()) {
                    @Override
                    public void success(FriendDetailResp s) {
                        // 网络请求成功，没有锁住此用户
                        if (readStatus != null) {
                            // The reused row is updated in place and keeps its key, so no
                            // duplicate is inserted for the same user.
                            readStatus.isCheck = 2;
                            userLockStatusDao.update(readStatus);
                            return;
                        }

                        UserLockStatus userLockStatus = new UserLockStatus();
                        // A new row takes its id from the response's chat user name, while the
                        // error path below uses the id passed in.
                        userLockStatus.hxUserId = s.getHxImUserName();
                        userLockStatus.isCheck = 2;
                        userLockStatusDao.insert(userLockStatus);
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        // Only -91 and -92 mean locked; other errors store nothing, so the next
                        // call asks the server again.
                        int code = exception.getErrorCode();
                        // 此用户已经被锁住
                        if (code == -91 || code == -92) {
                            if (readStatus != null) {
                                readStatus.isCheck = 1;
                                userLockStatusDao.update(readStatus);
                            } else {
                                UserLockStatus userLockStatus = new UserLockStatus();
                                userLockStatus.hxUserId = hxUserId;
                                userLockStatus.isCheck = 1;
                                userLockStatusDao.insert(userLockStatus);
                            }
                            if (callback != null) {
                                callback.userHasBeenLocked();
                            }
                        }
                    }
                });
    }

    /**
     * Makes sure chat history with one friend is synced once per pair of own chat user and friend,
     * recorded in the local database.
     */
    public void checkHxMsgSyncRecord(String friendHxUserId) {
        // 已经在同步中了，无需再同步。
        if (HxMsgSyncUtil.getInstance().isSynchronizing(friendHxUserId)) {
            return;
        }

        // The own chat user name forms half of the record key, so nothing can be checked without
        // login data.
        LoginInfo loginInfo = UserUtil.getInstance().latestLoginInfo();
        if (loginInfo == null) {
            return;
        }

        HxMsgSyncRecordDao hxMsgSyncRecordDao = DB.getInstance().getAppDB().hxMsgSyncRecordDao();
        String hxUserId = loginInfo.getHxUserName();

        // A record with hasBeenSync 1 means this pair is finished and needs no further work.
        HxMsgSyncRecord record = hxMsgSyncRecordDao.getSyncRecord(hxUserId, friendHxUserId);
        if (record != null && record.hasBeenSync == 1) {
            return;
        }

        // With no local conversation there is nothing to sync, so the pair is marked done at once.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(friendHxUserId);
        if (conversation == null) {
            record = new HxMsgSyncRecord();
            record.hasBeenSync = 1;
            record.myHxUserId = loginInfo.getHxUserName();
            record.friendHxUserId = friendHxUserId;
            hxMsgSyncRecordDao.insert(record);
        } else {
            // HxMsgSyncUtil takes a list, so the single conversation is wrapped in one; no sync
            // record is written on this path.
            List<EMConversation> conversationList = new ArrayList<>();
            conversationList.add(conversation);
            HxMsgSyncUtil.getInstance().syncHxMsg(conversationList);
        }
    }

    /**
     * When filterKeyword is true the nickname is checked on the server first, and the update goes
     * on only if the check succeeds; otherwise the update starts directly.
     */
    public void updateUserInfo(UserDetail userDetail, int fromScene, String headImage, boolean filterKeyword) {
        if (filterKeyword) {
            // Type 1 is the keyword check kind used for the nickname; only the nickname is
            // checked, not other profile text.
            KeywordCheckReq keywordCheckReq = new KeywordCheckReq(1, userDetail.getNickname());
            RxHttp.postForm("api/common/filterKeyword")
                    .add("code", keywordCheckReq.encrypt())
                    .asResponse(KeywordCheckResult.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(RxLife.to(getView().getLifecycleProvider()))
                    .subscribe(new RequestListener<KeywordCheckResult>(getView()) {
                        @Override
                        public void success(KeywordCheckResult checkResult) {
                            // A failed check ends the update with the sensitive-words message and
                            // sends no profile data.
                            if (!checkResult.isSuccess()) {
                                getView().dismissLoadingDialog();
                                getView().showErrorMsg(Utils.getApp().getString(R.string.sensitive_words));
                                return;
                            }

                            updateUserInfoAfterNicknameCheck(userDetail, fromScene, headImage);
                        }

                        @Override
                        public void onRequestError(RequestException exception) {
                            getView().showErrorMsg(exception.getMsg());
                        }
                    });
        } else {
            updateUserInfoAfterNicknameCheck(userDetail, fromScene, headImage);
        }
    }

    /**
     * An empty headImage means the avatar is unchanged and the profile is sent at once; otherwise
     * headImage is a local file uploaded first, and its path becomes the new sub head image.
     */
    private void updateUserInfoAfterNicknameCheck(final UserDetail userDetail, final int fromScene, String headImage) {
        // Inside this branch headImage is empty, so the third argument is false and no
        // AvatarUpdateEvent will be posted.
        if (TextUtils.isEmpty(headImage)) {
            realUpdateUserInfo(userDetail, fromScene, !TextUtils.isEmpty(headImage));
        } else {
            // 头像发生变化了
            AliyunOssReq ossReq = new AliyunOssReq(1);
            RxHttp.postForm("api/common/getAliOssSts")
                    .add("code", ossReq.encrypt())
                    .asResponse(AliyunOssResp.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(RxLife.to(getView().getLifecycleProvider()))
                    .subscribe(new RequestListener<AliyunOssResp>(getView()) {
                        @Override
                        public void success(AliyunOssResp ossResp) {
                            // The same credential-then-upload pattern as register; the profile is
                            // sent only from onNext after the upload.
                            OssUploadUtil.updateFile(headImage, ossResp, new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String s) {
                                    L.d("头像上传完成=" + s);
                                    // The uploaded path replaces the sub head image before the
                                    // request is built, since realUpdateUserInfo reads it from
                                    // userDetail.
                                    userDetail.setSubHeadImage(s);
                                    realUpdateUserInfo(userDetail, fromScene, true);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    getView().dismissLoadingDialog();
                                    getView().showMsg("File save failed, please try again");
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }

                        @Override
                        public void onRequestError(RequestException exception) {
                            getView().showErrorMsg(exception.getMsg());
                        }
                    });
        }
    }

    /**
     * Sends the edited profile. hasBeenUploadAvatar decides whether an AvatarUpdateEvent is posted
     * after success.
     */
    private void realUpdateUserInfo(final UserDetail userDetail, int fromScene, final boolean hasBeenUploadAvatar) {
        // Two fields are passed as null; the rest are copied from userDetail, including the sub
        // head image set after an upload.
        UpdateUserDetailReq req = new UpdateUserDetailReq(
                fromScene,
                userDetail.getSubHeadImage(),
                null,
                null,
                userDetail.getPersonalInfo(),
                userDetail.getNickname(),
                userDetail.getBirthday(),
                userDetail.getGender(),
                userDetail.getRelationship(),
                userDetail.getCountry(),
                userDetail.getState(),
                userDetail.getCity(),
                userDetail.getHeight(),
                userDetail.getOccupation(),
                userDetail.getBodyType(),
                userDetail.getEducation(),
                userDetail.getEyeColor(),
                userDetail.getHairColor(),
                userDetail.getDrinking(),
                userDetail.getSmoking(),
                userDetail.getEthnicity(),
                userDetail.getInterest()
        );

        // asClass instead of asResponse means the status is not checked for this call, so success
        // below checks resp.getStatus() itself.
        RxHttp.postForm("api/user/editProfile")
                .add("code", req.encrypt())
                .asClass(SuccessEmptyResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<SuccessEmptyResp>(getView()) {
                    @Override
                    public void success(SuccessEmptyResp resp) {
                        // Status 1 is success: a message is shown, the optional event is posted,
                        // the callback is told, and then the profile is fetched again; that fetch
                        // closes the loading dialog.
                        if (resp.getStatus() == 1) {
                            getView().showMsg(resp.getMsg());
                            // 更新头像时，会发送下面的通知。
                            if (hasBeenUploadAvatar) {
                                EventBus.getDefault().post(new AvatarUpdateEvent());
                            }

                            UserContact.UserCallback userCallback = getUserCallback();
                            if (userCallback != null) {
                                userCallback.onUserDetailUpdateSuccess();
                            }
                            // 刷新最新的用户数据信息
                            getUserDetailByServer();
                        } else {
                            // Any other status is turned into a RequestException carrying the raw
                            // data as text and handed to onRequestError, so server rejections and
                            // transport errors share one path.
                            RequestException e = new RequestException(resp.getStatus(), resp.getMsg());
                            String result = resp.getData() == null ? "" : resp.getData().toString();
                            e.setOriginJsonStr(result);
                            onRequestError(e);
                        }
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().dismissLoadingDialog();
                        // -111 always counts as an avatar failure, while -11 counts only when the
                        // attached data parses and reports content; everything else becomes a
                        // toast.
                        int errorCode = exception.getErrorCode();
                        // 处理头像检测失败的结果
                        if (errorCode == -111) {
                            UserContact.UserCallback userCallback = getUserCallback();
                            if (userCallback != null) {
                                // Unlike registration, the callback gets userDetail's avatar value
                                // rather than the local file path.
                                userCallback.onAvatarCheckFailed(exception.getMsg(), userDetail.getAvatar());
                            } else {
                                ErrorToastUtil.showErrorMsg(exception.getMsg());
                            }
                        } else if (errorCode == -11) {
                            // Null data, a parse failure or an exception all leave
                            // photoCheckFailed null, which leads to the toast below.
                            PhotoCheckFailed photoCheckFailed = null;
                            try {
                                String originJsonStr = exception.getOriginJsonStr();
                                photoCheckFailed = GsonUtils.fromJson(originJsonStr, PhotoCheckFailed.class);
                            } catch (Exception e) {
                            }

                            // 图片检测失败
                            UserContact.UserCallback userCallback = getUserCallback();
                            if (photoCheckFailed != null && photoCheckFailed.haveData() && userCallback != null) {
                                userCallback.onAvatarCheckFailed(exception.getMsg(), userDetail.getAvatar());
                            } else {
                                ErrorToastUtil.showErrorMsg(exception.getMsg());
                            }
                        } else {
                            ErrorToastUtil.showErrorMsg(exception.getMsg());
                        }
                    }
                });
    }

    /**
     * Returns the email and password saved at login, with the email replaced after a confirmed
     * change; null if none is stored.
     */
    public AccountInfo getAccountInfo() {
        return Hawk.get("KEY_ACCOUNT_INFO", null);
    }
}
