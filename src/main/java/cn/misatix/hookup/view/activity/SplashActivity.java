/*
 * Runs the launch screen. It starts the presenter's startup loads, then moves on when a 5-second
 * timer fires or when the user gets past an update dialog. The presenter reports back through two
 * callbacks. onAppUpdateInfoLoadSuccess cancels the timer and shows the dialog. goSuspendedPage
 * cancels the timer and opens the suspension screen. Every exit to welcome, login or main goes
 * through onAppReady, and its isGoNextPage flag lets only the first call navigate.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.net.response.SoftUpdateInfo;
import cn.misatix.hookup.presenter.SplashPresenter;
import cn.misatix.hookup.presenter.contact.CommonContact;
import cn.misatix.hookup.presenter.contact.SplashContact;
import cn.misatix.hookup.view.widget.MaxHeightNestedScrollView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.orhanobut.hawk.Hawk;

import me.jessyan.autosize.internal.CancelAdapt;

public class SplashActivity extends BaseMvpActivity<SplashContact.View, SplashPresenter> implements CancelAdapt, CommonContact.Callback, SplashContact.View {
    //延迟任务
    private final Runnable mDelayRunnable = this::onAppReady;

    /**
     * Main-thread handler that holds the 5-second fallback. Each method that leaves this screen or
     * shows the update dialog removes that pending runnable from this handler, so the timer cannot
     * fire a second navigation later.
     */
    private final Handler handler = new Handler();

    /**
     * Set on the first onAppReady call. Later calls from the timer, the got-it button or the close
     * button then return without starting another screen.
     */
    private boolean isGoNextPage = false;

    /**
     * The presenter calls only start work; their results arrive later through this activity's
     * callback methods, not as return values here.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        //初始化基础配置
        mPresenter.initBaseConfig();
        //加载更新信息
        mPresenter.loadUpdateInfo();
        //上传设备信息
        mPresenter.uploadDeviceInfo();
        //加载关键数据
        mPresenter.loadCommonList();
        //更新地理位置
        mPresenter.updateLocation();
        //检查IP地址
        mPresenter.checkIPAddress();
        //加载最新用户信息
        mPresenter.getLatestUserDetail();
        // Fallback path: if no update dialog or suspension callback cancels it within 5000 ms,
        // onAppReady routes onward on its own.
        handler.postDelayed(mDelayRunnable, 5000L);
    }

    @Override
    protected void onDestroy() {
        // Removing the runnable before teardown keeps the timer from starting a new screen after
        // this activity is gone.
        handler.removeCallbacks(mDelayRunnable);
        super.onDestroy();
    }

    @Override
    protected int contentView() {
        return R.layout.activity_splash;
    }

    @Override
    public SplashPresenter initPresenter() {
        return new SplashPresenter(this);
    }

    @Override
    public void onAppUpdateInfoLoadSuccess(SoftUpdateInfo softUpdateInfo) {
        // Cancels the timer first, so the 5-second fallback cannot navigate away while the update
        // dialog is still on screen.
        handler.removeCallbacks(mDelayRunnable);
        // The dialog has no enter or exit animation and cannot be cancelled. It is left only
        // through the got-it or close button.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_update_app) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                ConstraintLayout contentCl = v.findViewById(R.id.mContentCl);
                MaxHeightNestedScrollView contentScrollView = v.findViewById(R.id.mMhnsv);
                TextView contentTv = v.findViewById(R.id.mNotificationContentTv);
                TextView gotItTv = v.findViewById(R.id.mGotItTv);
                ImageView closeIv = v.findViewById(R.id.mCloseIv);

                // Status 4 marks a forced update. The close icon is hidden, and got-it opens the
                // store without dismissing the dialog, so the user cannot get past it.
                final boolean isForceUpdate = softUpdateInfo.getStatus() == 4;
                final String downloadUrl = softUpdateInfo.getDownloadUrl();

                contentTv.setText(softUpdateInfo.getContent());
                closeIv.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);

                gotItTv.setOnClickListener(v1 -> {
                    // For an optional update, got-it both moves on through onAppReady and still
                    // opens the download link below.
                    if (!isForceUpdate) {
                        dialog.dismiss();
                        onAppReady();
                    }

                    // With no download URL, the Play web page for this app's own package name is
                    // opened.
                    if (TextUtils.isEmpty(downloadUrl)) {
                        final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        final Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myAppLinkToMarket);
                    } else {
                        if (downloadUrl.startsWith("https://play.google.com/")) {
                            String appId = "";
                            try {
                                appId = Uri.parse(downloadUrl).getQueryParameter("id");
                            } catch (Exception ignored) {

                            }
                            // A Play URL without an id query parameter only shows an error and
                            // launches nothing.
                            if (TextUtils.isEmpty(appId)) {
                                showErrorMsg(getString(R.string.update_url_error));
                            } else {
                                //已安装谷歌商店
                                if (AppUtils.isAppInstalled("com.android.vending")) {
                                    final Uri uri = Uri.parse("market://details?id=" + appId);
                                    final Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    myAppLinkToMarket.setData(uri);
                                    myAppLinkToMarket.setPackage("com.android.vending");
                                    myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(myAppLinkToMarket);
                                } else {
                                    //未安装谷歌商店，打开网页链接
                                    final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appId);
                                    // Without the store app, the same app id is opened as a Play
                                    // web page in any app that handles the link.
                                    final Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(myAppLinkToMarket);
                                }
                            }
                        } else {
                            // A URL that is not a Play link is opened as-is with ACTION_VIEW.
                            final Uri uri = Uri.parse(downloadUrl);
                            final Intent myAppLinkToBrowser = new Intent(Intent.ACTION_VIEW, uri);
                            myAppLinkToBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myAppLinkToBrowser);
                        }
                    }
                });
                closeIv.setOnClickListener(v2 -> {
                    dialog.dismiss();
                    // Uses a new Handler, so onDestroy's removeCallbacks does not cover this 100
                    // ms post. The isGoNextPage guard still stops a second navigation.
                    new Handler().postDelayed(SplashActivity.this::onAppReady, 100L);
                });
            }
        }).setCancelable(false).setExitAnimDuration(0L).setEnterAnimDuration(0L).setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    @Override
    public void onAppReady() {
        if (isGoNextPage) {
            return;
        }
        isGoNextPage = true;
        handler.removeCallbacks(mDelayRunnable);
        //登录页
        if (Hawk.get("KEY_LOGIN_INFO", null) == null) {
            // With no saved login info, a set welcome-guide flag leads to login; otherwise the
            // welcome screen is shown first. With login info saved, the user goes to the main
            // screen.
            if(Hawk.get("KEY_WELCOME_GUIDE", false)){
                startActivity(new Intent(this, LoginActivity.class));
            }else{
                startActivity(new Intent(this, WelcomeActivity.class));
            }
        } else {
            //主页
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing the splash screen keeps back navigation from the next screen from returning
        // here.
        finish();
    }

    @Override
    public void goSuspendedPage() {
        handler.removeCallbacks(mDelayRunnable);
        // Closes every other open activity, then opens the suspension screen with the IP-address
        // type and finishes this one.
        ActivityUtils.finishAllActivitiesExceptNewest();
        Intent intent = new Intent(this, SuspendedActivity.class);
        intent.putExtra(SuspendedActivity.EXT_KEY_SUSPEND_TYPE, SuspendedActivity.SUSPEND_TYPE_IP_ADDRESS);
        startActivity(intent);
        finish();
    }
}
