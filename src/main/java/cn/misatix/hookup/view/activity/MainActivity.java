/*
 * Hosts the app's main screen: a four-tab pager (home, moments, conversations, profile) driven by
 * a radio group, plus an unread badge and dialogs the presenter triggers through the view
 * contract. At startup it wires the pager, registers event, network and chat listeners, and asks
 * the presenter for base data, daily recommendations and system message status. Chat SDK callbacks
 * feed incoming messages and command messages back into the shared notification counters held by
 * the application object, and network reconnects re-run the presenter's startup checks. Daily
 * recommendations are launched into a separate screen when the app is in the foreground, or parked
 * in a field and replayed when an app-foreground event arrives. Every listener registered during
 * setup is removed in onDestroy.
 */
package cn.misatix.hookup.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.MustApiCallStatus;
import cn.misatix.hookup.chat.DatingImageAdapterDelegate;
import cn.misatix.hookup.chat.DatingTextAdapterDelegate;
import cn.misatix.hookup.chat.DatingVoiceAdapterDelegate;
import cn.misatix.hookup.chat.WarningAdapterDelegate;
import cn.misatix.hookup.event.AvatarUpdateEvent;
import cn.misatix.hookup.event.ExitEnterAppEvent;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.fcm.FCMService;
import cn.misatix.hookup.net.response.DayRecommend;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.NotificationCountResp;
import cn.misatix.hookup.net.response.SoftUpdateInfo;
import cn.misatix.hookup.presenter.MainPresenter;
import cn.misatix.hookup.presenter.contact.MainContact;
import cn.misatix.hookup.utils.NotificationViewBuilder;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.adapter.ViewPager2FragmentAdapter;
import cn.misatix.hookup.view.fragment.ConversationFragment;
import cn.misatix.hookup.view.fragment.HomeFragment;
import cn.misatix.hookup.view.fragment.MomentFragment;
import cn.misatix.hookup.view.fragment.ProfileFragment;
import cn.misatix.hookup.view.widget.MaxHeightNestedScrollView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseTextAdapterDelegate;
import com.hyphenate.easeui.manager.EaseMessageTypeSetManager;
import com.hyphenate.push.EMPushConfig;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.hyphenate.push.PushListener;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("CheckResult")
public class MainActivity extends BaseMvpActivity<MainContact.View, MainPresenter>
        implements MainContact.View, EMConnectionListener, EMMessageListener,
        NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * Intent extra read by onNewIntent to choose a tab; only values 0 to 2 have any effect.
     */
    public static final String EXT_KEY_PAGE_INDEX = "PAGE_INDEX";

    /**
     * Time of the last back press that showed the exit toast; a second press within 1000 ms of it
     * exits.
     */
    private long lastClickTime = 0;
    private ViewPager2 mVp;
    private RadioButton mHomeRb;
    private RadioButton mMomentRb;
    private RadioButton mMsgRb;
    private RadioButton mProfileRb;
    /**
     * Fragments in tab order; index 2 is cast to ConversationFragment in onBackPressed, so this
     * order must match the radio buttons and switchPage.
     */
    private List<Fragment> mAllFragments;
    private ConstraintLayout mRootCl;
    private TextView mUnreadCountTv;
    private View mMaskGuideView;
    /**
     * Set on the first chat connection callback; later connections return early without changing
     * it.
     */
    private boolean isInitEase = false;
    /**
     * Held only for the avatar-censor dialog so that an avatar update event can close it.
     */
    private CustomDialog mProfileDenyDialog;
    /**
     * Recommendations that arrived while the app was in the background; replayed by
     * onExitEnterAppEvent and cleared once launched.
     */
    private ArrayList<DayRecommend> mWaitShowDayRecommends;

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, which
     * the result API requires. parseResult collapses a non-OK result, a missing intent, or a null
     * or empty list into null. The callback then ignores null, and otherwise sends greetings to
     * the returned users and returns to the home tab.
     */
    private final ActivityResultLauncher<ArrayList<DayRecommend>> mRecommendUserLauncher
            = registerForActivityResult(new ActivityResultContract<ArrayList<DayRecommend>, ArrayList<DayRecommend>>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ArrayList<DayRecommend> dayRecommends) {
            Intent intent = new Intent(MainActivity.this, RecommendActivity.class);
            intent.putExtra("KEY_RECOMMEND_USER", dayRecommends);
            return intent;
        }

        @Override
        public ArrayList<DayRecommend> parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode != Activity.RESULT_OK) {
                return null;
            }
            if (intent == null) {
                return null;
            }
            ArrayList<DayRecommend> result = intent.getParcelableArrayListExtra("KEY_RESULT_DATA");
            if (result == null || result.isEmpty()) {
                return null;
            }
            return result;
        }
    }, result -> {
        if (result == null || result.isEmpty()) {
            return;
        }
        mPresenter.sayHiToFriends(result);
        switchPage(0);
    });

    @Override
    protected int contentView() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; the @Subscribe handlers below receive nothing
        // until this runs.
        EventBus.getDefault().register(this);
        mVp = findViewById(R.id.mVp);
        RadioGroup mTabRg = findViewById(R.id.mTabRg);
        mHomeRb = findViewById(R.id.mHomeRb);
        mMomentRb = findViewById(R.id.mMomentRb);
        mMsgRb = findViewById(R.id.mMsgRb);
        mProfileRb = findViewById(R.id.mProfileRb);
        mRootCl = findViewById(R.id.mRootCl);
        mUnreadCountTv = findViewById(R.id.mUnreadCountTv);
        mAllFragments = new ArrayList<>();
        mAllFragments.add(new HomeFragment());
        mAllFragments.add(new MomentFragment());
        mAllFragments.add(new ConversationFragment());
        mAllFragments.add(new ProfileFragment());

        // The adapter is built from the same list that back handling indexes, so the pager pages
        // and mAllFragments share positions.
        ViewPager2FragmentAdapter adapter = new ViewPager2FragmentAdapter(getSupportFragmentManager(), getLifecycle(), mAllFragments);

        mVp.setAdapter(adapter);
        // Radio ids map to pager positions 0 to 3 without animation; switchPage relies on this
        // listener, because checking a button fires it and moves the pager.
        mTabRg.setOnCheckedChangeListener((radioGroup, checkId) -> {
            if (checkId == R.id.mHomeRb) {
                mVp.setCurrentItem(0, false);
            } else if (checkId == R.id.mMomentRb) {
                mVp.setCurrentItem(1, false);
            } else if (checkId == R.id.mMsgRb) {
                mVp.setCurrentItem(2, false);
            } else if (checkId == R.id.mProfileRb) {
                mVp.setCurrentItem(3, false);
            }
        });

        // Swiping is disabled, so the page changes only through the tabs or switchPage.
        mVp.setUserInputEnabled(false);
        // A limit of 4 keeps every one of the four fragments alive when another tab is shown.
        mVp.setOffscreenPageLimit(4);
        // Message delegates are registered before the presenter starts loading data, so custom
        // dating, warning, image and voice messages render with their own layouts from the first
        // chat screen.
        initHxUIStyle();
        mPresenter.initBaseData();
        NetworkUtils.registerNetworkStatusChangedListener(this);
        mPresenter.loadDayRecommend();
        mPresenter.checkSysMsgReadStatus();

        // Starts the push service alongside the rest of the startup work; it does not wait for the
        // presenter calls above.
        Intent intent = new Intent(this, FCMService.class);
        startService(intent);
    }

    private void initHxUIStyle() {
        // Each registered delegate claims the message types it recognises, and the plain text
        // delegate handles any message none of them claims.
        EaseMessageTypeSetManager.getInstance().addMessageType(DatingTextAdapterDelegate.class)
                .addMessageType(WarningAdapterDelegate.class)
                .addMessageType(DatingImageAdapterDelegate.class)
                .addMessageType(DatingVoiceAdapterDelegate.class)
                .setDefaultMessageType(EaseTextAdapterDelegate.class);
    }

    /**
     * Selects a tab by checking its radio button and clearing the other three, so the group
     * listener moves the pager. Indexes outside 0 to 3 match no case and leave the tabs unchanged.
     */
    public void switchPage(int index) {
        switch (index) {
            case 0:
                mHomeRb.setChecked(true);
                mMomentRb.setChecked(false);
                mMsgRb.setChecked(false);
                mProfileRb.setChecked(false);
                break;
            case 1:
                mHomeRb.setChecked(false);
                mMomentRb.setChecked(true);
                mMsgRb.setChecked(false);
                mProfileRb.setChecked(false);
                break;
            case 2:
                mHomeRb.setChecked(false);
                mMomentRb.setChecked(false);
                mMsgRb.setChecked(true);
                mProfileRb.setChecked(false);
                break;
            case 3:
                mHomeRb.setChecked(false);
                mMomentRb.setChecked(false);
                mMsgRb.setChecked(false);
                mProfileRb.setChecked(true);
                break;
        }
    }

    @Override
    public void privateModeHint() {
        // The dialog cannot be cancelled by back or an outside tap; the turn-off button dismisses
        // first and then asks the presenter to close private mode, while the other button only
        // dismisses.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_private_mode_hint) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mTurnOffTv = v.findViewById(R.id.mTurnOffTv);
                TextView mMaybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);
                mTurnOffTv.setOnClickListener(view -> {
                    dialog.dismiss();
                    mPresenter.closePrivateMode();
                });
                mMaybeLaterTv.setOnClickListener(view -> dialog.dismiss());
            }
        }).setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(200L)
                .setExitAnimDuration(200L);
    }

    @SuppressLint("InflateParams")
    public void showNewUserGuideView() {
        // Inflated without a parent and given full-size constraint params so that, once added to
        // the root layout, it covers the whole screen.
        mMaskGuideView = LayoutInflater.from(this).inflate(R.layout.view_new_user_mask_guide, null);
        mMaskGuideView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        // Closing the guide removes the overlay, clears the field so onBackPressed no longer sees
        // it, and then loads the daily recommendations.
        mMaskGuideView.<ImageView>findViewById(R.id.mCloseIv).setOnClickListener(view -> {
            mRootCl.removeView(mMaskGuideView);
            mMaskGuideView = null;
            mPresenter.loadDayRecommend();
        });
        // swallow clicks so they don't reach the views below the guide
        mMaskGuideView.setOnClickListener(view -> {

        });

        mRootCl.addView(mMaskGuideView);
        // Stores a flag under KEY_IS_GUIDE once the guide has been added to the screen.
        Hawk.put("KEY_IS_GUIDE", true);
    }

    @Override
    public MainPresenter initPresenter() {
        return new MainPresenter();
    }

    @Override
    public void showRecommendUser(ArrayList<DayRecommend> result) {
        // In check mode no recommendation screen is shown and nothing is queued for later.
        if (CommonConfig.getInstance().isCheckMode()) {
            return;
        }

        // The screen opens only in the foreground; otherwise the list waits in
        // mWaitShowDayRecommends until onExitEnterAppEvent replays it.
        if (AppUtils.isAppForeground()) {
            mRecommendUserLauncher.launch(result);
            overridePendingTransition(R.anim.anim_activity_bottom_in,
                    R.anim.anim_activity_bottom_exit);
            mWaitShowDayRecommends = null;
        } else {
            mWaitShowDayRecommends = result;
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling runs in priority order: first the guide overlay, then the conversation
        // tab's own handling, then the double-press exit.
        boolean shouldIntercept = false;
        // Removing the guide by back has the same effect as its close button, including the
        // recommendation load.
        if (mMaskGuideView != null && mMaskGuideView.getVisibility() == View.VISIBLE) {
            mRootCl.removeView(mMaskGuideView);
            mMaskGuideView = null;
            mPresenter.loadDayRecommend();
            shouldIntercept = true;
        } else if (mVp.getCurrentItem() == 2) {
            // The conversation fragment returns true when it consumed the press itself, and then
            // the activity does nothing more.
            if (((ConversationFragment) mAllFragments.get(2)).onBackPressed()) {
                shouldIntercept = true;
            }
        }

        if (shouldIntercept) {
            return;
        }
        // Double-press exit, for example: a press at 5000 ms shows the toast and stores 5000; a
        // press at 5600 differs by 600 and exits; a press at 6200 instead differs by 1200 and
        // shows the toast again.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= 1000) {
            ToastUtils.showShort(getString(R.string.exit_hint));
            lastClickTime = currentTime;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void startLoginHx(String userName, String token) {
        // Listeners are attached before the presenter logs in, so connection and message callbacks
        // from that login reach this activity.
        EMClient.getInstance().addConnectionListener(this);
        EMClient.getInstance().chatManager().addMessageListener(this);
        EMPushHelper.getInstance().setPushListener(new PushListener() {
            @Override
            public boolean isSupportPush(EMPushType pushType, EMPushConfig pushConfig) {
                // FCM is reported as supported only when Google Play services report SUCCESS;
                // every other push type keeps the library default.
                if (pushType == EMPushType.FCM) {
                    //google服务是否可用
                    GoogleApiAvailabilityLight googleAPI = GoogleApiAvailabilityLight.getInstance();
                    return googleAPI.isGooglePlayServicesAvailable(MainActivity.this) == ConnectionResult.SUCCESS;
                }
                return super.isSupportPush(pushType, pushConfig);
            }

            @Override
            public void onError(EMPushType pushType, long errorCode) {

            }
        });
        mPresenter.initHxWhenOpenApp(userName, token);
    }

    @Override
    public void onNotificationLoadSuccess() {
        // The counters live on the application object; when they have not loaded yet the badge is
        // left as it is.
        NotificationCountResp allNotification = HookupApp.getInstance().getAllNotification();
        if (allNotification == null) {
            return;
        }
        // Calls the event handler directly to recompute the badge from the loaded counters.
        onNotificationCountUpdateEvent(allNotification);
    }

    @Override
    public void goSuspendedPage() {
        // Every other activity is finished first and this one finishes after starting the
        // suspended screen, so only that screen remains.
        ActivityUtils.finishAllActivitiesExceptNewest();
        Intent intent = new Intent(MainActivity.this, SuspendedActivity.class);
        intent.putExtra("EXT_KEY_SUSPEND_TYPE", "SUSPEND_TYPE_IP_ADDRESS");
        startActivity(intent);
        finish();
    }

    /**
     * Values for the type argument of showProfileDenyDialog; they decide what its update button
     * does and its label.
     */
    private static final int TYPE_AVATAR_LIMIT_CENSOR_FAILED = 1;
    private static final int TYPE_UPLOAD_PHOTO_CENSOR = 2;
    private static final int TYPE_UPLOAD_PHOTO_REALLY_CHECK_STATUS = 3;
    private static final int TYPE_BLOG_CENSOR_FAILED = 4;
    private static final int TYPE_COMMENT_CENSOR_FAILED = 5;

    /**
     * 拒绝时的弹框提示
     *
     * @param resId         状态显示图标
     * @param text          原因
     * @param showMaybeLater 是否显示稍后查看按钮
     * @param type          弹框类型
     */
    @SuppressLint("ResourceType")
    @Override
    public void showProfileDenyDialog(@DrawableRes int resId, String text, boolean showMaybeLater, int type) {
        // The update button behaves by type: type 1 opens profile editing with the avatar upload
        // flag and leaves the dialog open; types 2 and 3 open the public photo screen and dismiss;
        // types 4 and 5 only dismiss. Any other type leaves the button doing nothing.
        CustomDialog dialog = CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_profile_deny) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                ImageView mIv = v.findViewById(R.id.mIv);
                TextView mTextTv = v.findViewById(R.id.mTextTv);
                TextView mUpdateTv = v.findViewById(R.id.mUpdateTv);
                TextView mMaybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);
                mIv.setImageResource(resId);
                mTextTv.setText(text);
                // The later button is shown only when showMaybeLater is true; it is the only way
                // out for type 1, apart from an avatar update event.
                mMaybeLaterTv.setVisibility(showMaybeLater ? View.VISIBLE : View.GONE);
                mMaybeLaterTv.setOnClickListener(v1 -> dialog.dismiss());

                mUpdateTv.setOnClickListener(v1 -> {
                    switch (type) {
                        case TYPE_AVATAR_LIMIT_CENSOR_FAILED: {
                            Intent intent = new Intent(MainActivity.this, EditProfileActivity.class);
                            intent.putExtra("KEY_UPLOAD_HEAD", true);
                            startActivity(intent);
                            break;
                        }
                        case TYPE_UPLOAD_PHOTO_CENSOR:
                        case TYPE_UPLOAD_PHOTO_REALLY_CHECK_STATUS: {
                            Intent intent = new Intent(MainActivity.this, PublicPhotoActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                            break;
                        }
                        case TYPE_BLOG_CENSOR_FAILED:
                        case TYPE_COMMENT_CENSOR_FAILED: {
                            dialog.dismiss();
                            break;
                        }
                    }
                });

                // Only the blog and comment types relabel the update button; other types keep the
                // layout's own text.
                if (type == TYPE_BLOG_CENSOR_FAILED || type == TYPE_COMMENT_CENSOR_FAILED) {
                    mUpdateTv.setText(getString(R.string.edit));
                }
            }
        }).setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
        // Only the avatar dialog is kept, because it stays open after the edit screen launches and
        // is closed later by onAvatarUpdateEvent.
        if (type == TYPE_AVATAR_LIMIT_CENSOR_FAILED) {
            mProfileDenyDialog = dialog;
        }
    }

    /**
     * 更新App Dialog
     */
    @Override
    public void appUpdateInfoLoadSuccess(SoftUpdateInfo softUpdateInfo) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_update_app) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                ConstraintLayout mContentCl = v.findViewById(R.id.mContentCl);
                MaxHeightNestedScrollView mMhnsv = v.findViewById(R.id.mMhnsv);
                TextView mNotificationContentTv = v.findViewById(R.id.mNotificationContentTv);
                TextView mGotItTv = v.findViewById(R.id.mGotItTv);
                ImageView mCloseIv = v.findViewById(R.id.mCloseIv);
                // With status 4 the close icon is hidden and the got-it button no longer dismisses
                // the dialog, so it stays on screen after the store or link opens.
                boolean shouldHideClose = softUpdateInfo.getStatus() == 4;
                String downloadUrl = softUpdateInfo.getDownloadUrl();

                mNotificationContentTv.setText(softUpdateInfo.getContent());
                mCloseIv.setVisibility(shouldHideClose ? View.GONE : View.VISIBLE);
                mGotItTv.setOnClickListener(v1 -> {
                    if (!shouldHideClose) {
                        dialog.dismiss();
                    }
                    // An empty download URL falls back to this app's own store web page, built
                    // from getPackageName().
                    if (TextUtils.isEmpty(downloadUrl)) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    }

                    // For a Play Store link, the package name comes from its id query parameter; a
                    // parse failure or missing id leaves it empty and shows an error instead of
                    // navigating.
                    if (downloadUrl.startsWith("https://play.google.com/")) {
                        String pkgName = "";
                        try {
                            pkgName = Uri.parse(downloadUrl).getQueryParameter("id");
                        } catch (Exception ignored) {
                        }
                        if (TextUtils.isEmpty(pkgName)) {
                            showErrorMsg(getString(R.string.update_url_error));
                        } else {
                            // When the Play Store app is installed, a market link is sent to that
                            // package so the store app handles it; otherwise the web store page
                            // for the same package opens.
                            boolean appInstalled = AppUtils.isAppInstalled("com.android.vending");
                            if (appInstalled) {
                                Uri uri = Uri.parse("market://details?id=" + pkgName);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setData(uri);
                                intent.setPackage("com.android.vending");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Any other URL is handed to whichever app handles a view intent for it.
                        Uri uri = Uri.parse(downloadUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

                mCloseIv.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(false)
                .setExitAnimDuration(0)
                .setEnterAnimDuration(0)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCountUpdateEvent(NotificationCountResp allNotification) {
        // The badge shows the sum of every counter, including unread chat messages. For example,
        // 60 likes plus 50 matches gives 110, which is shown as "99+"; a total of 0 hides the
        // badge.
        int totalCount = allNotification.getLikeEdNum()
                + allNotification.getMatchNum()
                + allNotification.getKissEdNum()
                + allNotification.getVisitorsEdNum()
                + allNotification.getSuperLikeEdNum()
                + allNotification.getNotifyNum()
                + allNotification.getTeamNum()
                + allNotification.getUnReadHxMsg();

        if (totalCount > 0) {
            mUnreadCountTv.setText(totalCount > 99 ? "99+" : "" + totalCount);
            mUnreadCountTv.setVisibility(View.VISIBLE);
        } else {
            mUnreadCountTv.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarUpdateEvent(AvatarUpdateEvent event) {
        // Runs only while the avatar-censor dialog is still showing; the field is cleared so a
        // later event does nothing.
        if (mProfileDenyDialog != null && mProfileDenyDialog.isShow()) {
            mProfileDenyDialog.dismiss();
            mProfileDenyDialog = null;
        }
    }

    @Override
    public void onConnected() {
        if (isInitEase) {
            return;
        }
        isInitEase = true;
    }

    @Override
    public void onDisconnected(int error) {
        // Only this error code is turned into a global exception, built with code -10021; other
        // disconnect codes are left to the SDK.
        if (error == 206) {
            onGlobalException(new RequestException(-10021, "", ""));
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Incoming chat messages are handed to the presenter to update conversation relationships.
        mPresenter.updateConversationRelationshipByReceiveMsg(messages);
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        // Command messages are ignored until the counters have loaded, and ignored while the
        // activity is finishing.
        NotificationCountResp allNotification = HookupApp.getInstance().getAllNotification();
        if (allNotification == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        List<String> from = new ArrayList<>();
        // Every sender is collected for pre-caching, but counters and popups change only for
        // messages whose server_time is newer than the stored KEY_CMD_MSG_START_TIME and which
        // carry an avatar, nickname, sender id and type.
        for (int i = 0; i < messages.size(); i++) {
            from.add(messages.get(i).getFrom());
            EMMessage emMessage = messages.get(i);
            long serverTime = emMessage.getLongAttribute("server_time", -1L);
            long startTime = Hawk.get("KEY_CMD_MSG_START_TIME", -1L);
            if (serverTime != -1L && serverTime > startTime) {
                String imgUrl = emMessage.getStringAttribute("from_head", "");
                String nickName = emMessage.getStringAttribute("from_nickName", "");
                int fromId = emMessage.getIntAttribute("from_userId", -1);
                int type = emMessage.getIntAttribute("type", -1);
                if (!(StringUtils.isEmpty(imgUrl) || StringUtils.isEmpty(nickName)
                        || fromId == -1 || type == -1)) {
                    // Types 1 and 6 both raise the super-like count and post a dialog; types 2 and
                    // 3 post a tappable notification and raise the kiss or visitor count; types 4
                    // and 5 only raise the like or match count. Other types change nothing.
                    switch (type) {
                        case 1:
                            allNotification.setSuperLikeEdNum(allNotification.getSuperLikeEdNum() + 1);
                            // The counters are updated on the calling thread, while dialogs and
                            // notification views are posted to the UI thread.
                            runOnUiThread(() -> HookupApp.getInstance().showGotSuperLikeDialog(imgUrl, nickName, fromId));
                            break;
                        case 2:
                            runOnUiThread(() -> {
                                View notification = NotificationViewBuilder.getInstance()
                                        .buildKissNotification(MainActivity.this, imgUrl,
                                                nickName, fromId, UserUtil.getInstance().latestUserDetail().getAvatar());
                                notification.setOnClickListener(v -> {
                                    startActivity(new Intent(MainActivity.this, KissActivity.class));
                                    // The notification view's tag is read back as its id so that
                                    // tapping it both opens the kiss screen and closes that
                                    // notification.
                                    long notificationId = (long) notification.getTag();
                                    HookupApp.getInstance().closeNotification(notificationId);
                                });
                                HookupApp.getInstance().showInteractiveNotification(notification);
                            });
                            allNotification.setKissEdNum(allNotification.getKissEdNum() + 1);
                            break;
                        case 3:
                            runOnUiThread(() -> {
                                View notification = NotificationViewBuilder.getInstance()
                                        .buildVisitorsNotification(MainActivity.this, imgUrl,
                                                nickName, fromId);
                                notification.setOnClickListener(v -> {
                                    startActivity(new Intent(MainActivity.this, VisitorsActivity.class));
                                    long notificationId = (long) notification.getTag();
                                    HookupApp.getInstance().closeNotification(notificationId);
                                });
                                HookupApp.getInstance().showInteractiveNotification(notification);
                            });
                            allNotification.setVisitorsEdNum(allNotification.getVisitorsEdNum() + 1);
                            break;
                        case 4:
                            allNotification.setLikeEdNum(allNotification.getLikeEdNum() + 1);
                            break;
                        case 5:
                            allNotification.setMatchNum(allNotification.getMatchNum() + 1);
                            break;
                        case 6:
                            allNotification.setSuperLikeEdNum(allNotification.getSuperLikeEdNum() + 1);
                            runOnUiThread(() -> HookupApp.getInstance()
                                    .showAlreadyMatchedDialog(imgUrl, nickName, fromId));
                            break;
                    }
                }
            }
        }
        // Sender ids, including those of filtered messages, are passed to the presenter to
        // pre-cache chat user info.
        mPresenter.preCacheHxUserInfo(from);
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        // The network callback can arrive when no presenter is attached; in that case none of the
        // checks below run.
        if (mPresenter == null) {
            return;
        }

        mPresenter.checkIPAddress();
        // Notifications are reloaded only when the counters are still missing; the chat login is
        // retried only when stored login info exists.
        if (HookupApp.getInstance().getAllNotification() == null) {
            mPresenter.loadSystemNotification();
        }
        LoginInfo loginInfo = UserUtil.getInstance().latestLoginInfo();
        if (loginInfo != null) {
            mPresenter.initHxWhenOpenApp(loginInfo.getHxUserName(), loginInfo.getHxLoginToken());
        }
        // The stored review status defaults to MustApiCallStatus.def(); the check status is
        // fetched again whenever the stored value is not 1.
        MustApiCallStatus mustApiCallStatus = Hawk.get("KEY_USER_INFO_REVIEW_STATUS", MustApiCallStatus.def());
        if (mustApiCallStatus.getUserReviewStatus() != 1) {
            mPresenter.getCheckStatus();
        }
        mPresenter.splashInitDataCheck();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 marks a missing extra; only 0 to 2 switch tabs, so the profile tab cannot be chosen
        // this way, and negative values other than -1 match no case in switchPage.
        int pageIndex = intent.getIntExtra(EXT_KEY_PAGE_INDEX, -1);
        if (pageIndex != -1 && pageIndex <= 2) {
            switchPage(pageIndex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitEnterAppEvent(ExitEnterAppEvent event) {
        // Replays recommendations parked by showRecommendUser or onRecommendUserLoadSuccess once
        // the app is back in the foreground.
        if (AppUtils.isAppForeground()) {
            if (mWaitShowDayRecommends != null) {
                onRecommendUserLoadSuccess(mWaitShowDayRecommends);
            }
        }
    }

    @Override
    public void onRecommendUserLoadSuccess(ArrayList<DayRecommend> dayRecommend) {
        if (CommonConfig.getInstance().isCheckMode()) {
            return;
        }

        // Launching clears the parked list, so a later foreground event does not open the screen a
        // second time.
        if (AppUtils.isAppForeground()) {
            mRecommendUserLauncher.launch(dayRecommend);
            overridePendingTransition(R.anim.anim_activity_bottom_in,
                    R.anim.anim_activity_bottom_exit);
            mWaitShowDayRecommends = null;
        } else {
            mWaitShowDayRecommends = dayRecommend;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus, chat connection, chat message and network registrations made in
        // initView and startLoginHx.
        EventBus.getDefault().unregister(this);
        EMClient.getInstance().removeConnectionListener(this);
        EMClient.getInstance().chatManager().removeMessageListener(this);
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
    }

}
