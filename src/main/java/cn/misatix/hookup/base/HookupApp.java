/*
 * Application singleton that sets up the chat SDK and its UI kit, DialogX, Hawk storage, the
 * shared HTTP client and Flurry at startup, and tracks the most recently resumed activity. The
 * HTTP result decoder unwraps each response: it decrypts the hex AES ciphertext in the "code"
 * field to the real JSON. It then feeds that JSON's server_time into a Handler clock that ticks
 * once a second between syncs. Banners from showInteractiveNotification are attached to the
 * tracked activity and removed three seconds later by a time tag. Two modal dialogs post EventBus
 * events when the user accepts.
 */
package cn.misatix.hookup.base;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.constant.Common;
import cn.misatix.hookup.event.AlreadyMatchedEvent;
import cn.misatix.hookup.event.ExitEnterAppEvent;
import cn.misatix.hookup.event.LikeBackEvent;
import cn.misatix.hookup.net.response.NotificationCountResp;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.push.EMPushConfig;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.orhanobut.hawk.Hawk;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import rxhttp.RxHttpPlugins;

public class HookupApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned only in onActivityResumed and never cleared, so it can point at a paused or
     * finishing activity; callers check isFinishing first.
     */
    private Activity mCurrentActivity;
    /**
     * Assigned in onCreate, so getInstance returns null before that runs.
     */
    private static HookupApp mInstance;
    private NotificationCountResp allNotification;
    /**
     * Maps each banner's tag, as a decimal string, to the activity whose decor view holds it, so
     * closeNotification finds the view even after another activity has resumed.
     */
    private final Map<String, Activity> notifications = new HashMap<>();

    public static HookupApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init steps, so code they reach can already call getInstance.
        mInstance = this;
        // Registering itself lets onActivityResumed keep mCurrentActivity current.
        registerActivityLifecycleCallbacks(this);
        initEase();
        initEmUI();
        initDialog();
        // Hawk must be ready before any response is decoded, because the decoder set up in
        // initHttp writes the server time into it.
        initHawk();
        initHttp();
        initFlurry();
        //update server time every second
        mHandler.postDelayed(mServerTimeSyncRunnable, 1000);
    }

    private void initFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    private void initEmUI() {
        // A fresh default EMOptions, separate from the one configured in initEase.
        EMOptions options = new EMOptions();
        EaseIM.getInstance().init(this, options);
    }

    static {
        //refresh layout
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            // Keeps the content from sliding down along with the pull-to-refresh header.
            layout.setEnableHeaderTranslationContent(false);
            MaterialHeader header = new MaterialHeader(context);
            header.setColorSchemeColors(context.getColor(R.color.C_FF7500));
            return header;
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new BallPulseFooter(context).setAnimatingColor(Color.parseColor("#FF7500")));
    }

    private void initHttp() {
        // Every RxHttp request shares this client, with 10-second connect, read and write
        // timeouts.
        RxHttpPlugins.init(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build())
                .setResultDecoder(result -> {
                    // The wire body must be a JSON object with a "code" field holding hex AES/CBC
                    // ciphertext; a non-object body or a missing field throws here.
                    JsonObject dataJsonObject = JsonParser.parseString(result).getAsJsonObject();
                    String aesStr1 = dataJsonObject.get("code").getAsString();
                    String key1 = Common.AES_KEY;
                    String iv1 = Common.AES_IV;
                    // Key and IV are the String bytes of the Common constants, taken in the
                    // platform default charset; the decrypted plaintext is the real response JSON.
                    byte[] actualJsonBytes = EncryptUtils.decryptHexStringAES(aesStr1, key1.getBytes(), "AES/CBC/PKCS7Padding", iv1.getBytes());
                    String actualJsonStr = new String(actualJsonBytes);
                    JsonObject actualJson = JsonParser.parseString(actualJsonStr).getAsJsonObject();
                    // toString yields the element's JSON text, so an empty array or object reads
                    // exactly "[]" or "{}".
                    String dataStr = actualJson.get("data").toString();
                    int status = actualJson.get("status").getAsInt();
                    // For any status other than 1, an empty data value is removed, so callers see
                    // no data field at all; for example, status 0 with data [] leaves no data key,
                    // while status 1 with [] keeps it.
                    if (status != 1) {
                        if (dataStr.equals("[]") || dataStr.equals("{}")) {
                            actualJson.remove("data");
                        }
                    }
                    // server_time is in seconds, and Hawk stores it in milliseconds: a value of
                    // 100 is stored as 100000.
                    long serverTime = actualJson.get("server_time").getAsLong();
                    isUpdatedServerTime = true;
                    Hawk.put("KEY_SERVER_TIME", serverTime * 1000);
                    // The decoder may run off the main thread, so the clock reset is posted to
                    // mHandler, the same Handler that runs the tick.
                    mHandler.post(() -> updateServerTime(serverTime));
                    return actualJson.toString();
                });
    }

    private void initEase() {
        EMOptions options = new EMOptions();
        // With auto-login, the chat SDK restores the previous session at init.
        options.setAutoLogin(true);
        // set FCM sender id
        EMPushConfig.Builder builder = new EMPushConfig.Builder(this);
        builder.enableFCM("YOUR_FCM_SENDER_ID");
        options.setPushConfig(builder.build());
        // init
        EMClient.getInstance().init(this, options);
        // disable debug mode
        EMClient.getInstance().setDebugMode(false);
    }


    private void initDialog() {
        DialogX.init(this);
    }

    private void initHawk() {
        Hawk.init(this).build();
    }


    public void showInteractiveNotification(View view) {
        // Nothing is shown when no activity has resumed yet or when the last resumed one is
        // finishing.
        if (mCurrentActivity == null || mCurrentActivity.isFinishing()) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Insets the banner 14dp at each side and 40dp from the top of the decor view.
        lp.setMargins(SizeUtils.dp2px(14), SizeUtils.dp2px(40), SizeUtils.dp2px(14), 0);
        // Adding the view to the window's decor view draws the banner above the activity's own
        // content.
        ViewGroup vg = (ViewGroup) mCurrentActivity.getWindow().getDecorView();
        vg.addView(view, lp);
        Animation noticifation = AnimationUtils.loadAnimation(this, R.anim.notification_view_enter);
        noticifation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(noticifation);
        // The millisecond timestamp becomes the banner's id: it is stored as the view tag (a Long)
        // and, as a string, as the map key.
        long tag = System.currentTimeMillis();
        view.setTag(tag);
        notifications.put(tag + "", mCurrentActivity);
        // new Handler() binds to the calling thread's Looper, so the caller must be on a Looper
        // thread; the banner closes after 3000 ms.
        new Handler().postDelayed(() -> closeNotification(tag), 3000);
    }

    public void closeNotification(long tag) {
        // Looks up the activity that was current when the banner was shown, not the activity
        // current now.
        Activity activity = notifications.get(tag + "");
        if (activity != null && !activity.isFinishing()) {
            ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
            // findViewWithTag compares tags with equals, so this boxed long matches the Long set
            // in showInteractiveNotification.
            View v = vg.findViewWithTag(tag);
            if (v != null) {
                Animation exitAnimation = AnimationUtils.loadAnimation(HookupApp.this, R.anim.anim_interactive_notification_exit);
                exitAnimation.setInterpolator(new DecelerateInterpolator());
                v.startAnimation(exitAnimation);
                vg.removeView(v);
            }
        }
        // The map entry is dropped even when the activity is gone or finishing, so the map stops
        // holding that activity.
        notifications.remove(tag + "");
    }

    public NotificationCountResp getAllNotification() {
        return allNotification;
    }

    public void setAllNotification(NotificationCountResp allNotification) {
        this.allNotification = allNotification;
    }

    //GlobalActivityManager
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
        // Posted on every resume, including moves between the app's own activities.
        EventBus.getDefault().post(new ExitEnterAppEvent());
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    //Toolbox
    public boolean isUpdatedServerTime;
    /**
     * The Application is built on the main thread, so this Handler and the clock tick run on the
     * main Looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * Server time in seconds; static and volatile so getCurrentServerTime reads the latest value
     * from any thread.
     */
    private static volatile long mCurrentServerTime;
    private final Runnable mServerTimeSyncRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds one second and reschedules itself, until the next decoded response
            // resets the value.
            mCurrentServerTime += 1;
            mHandler.postDelayed(this, 1000);
        }
    };

    public void updateServerTime(long serverTime) {//in second
        // Removing the pending tick first keeps a single chain running; two chains would advance
        // the clock by two every second.
        mHandler.removeCallbacks(mServerTimeSyncRunnable);
        mCurrentServerTime = serverTime;
        mHandler.postDelayed(mServerTimeSyncRunnable, 1000);
    }

    public long getCurrentServerTime() {//in second
        return mCurrentServerTime;
    }

    //DialogFactory
    public void showGotSuperLikeDialog(String imgUrl, String name, int userId) {
        // Shows a dialog with the sender's avatar and name. Like Back dismisses it and posts
        // LikeBackEvent with userId for subscribers; No Thanks only dismisses.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_got_super_like) {
                    @Override
                    public void onBind(final CustomDialog dialog, View v) {
                        CircleImageView circleImageView = v.findViewById(R.id.mCiv);
                        //内容
                        TextView mNicknameTv = v.findViewById(R.id.mNicknameTv);
                        //按钮
                        TextView mLikeBackTv = v.findViewById(R.id.mLikeBackTv);
                        TextView mNoThanksTv = v.findViewById(R.id.mNoThanksTv);

                        mLikeBackTv.setOnClickListener(v1 -> {
                            dialog.dismiss();
                            EventBus.getDefault().post(new LikeBackEvent(userId));
                        });

                        mNoThanksTv.setOnClickListener(v15 -> {
                            dialog.dismiss();
                        });

                        // The default avatar shows while the image loads and when the URL fails.
                        Glide.with(HookupApp.getInstance())
                                .load(imgUrl)
                                .error(R.drawable.ic_def_avatar)
                                .placeholder(R.drawable.ic_def_avatar)
                                .into(circleImageView);

                        // from_nickname is a format string that receives name as its argument.
                        mNicknameTv.setText(HookupApp.this.getString(R.string.from_nickname, name));
                    }
                })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626));
    }

    public void showAlreadyMatchedDialog(String imgUrl, String name, int userId) {
        // Same pattern as showGotSuperLikeDialog, but the accept button posts AlreadyMatchedEvent
        // with userId.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_super_like_by_already_matched) {
                    @Override
                    public void onBind(final CustomDialog dialog, View v) {
                        CircleImageView circleImageView = v.findViewById(R.id.mCiv);
                        //内容
                        TextView mNicknameTv = v.findViewById(R.id.mNicknameTv);
                        //按钮
                        TextView mChatNowTv = v.findViewById(R.id.mChatNowTv);
                        TextView mNoThanksTv = v.findViewById(R.id.mNoThanksTv);

                        mNoThanksTv.setOnClickListener(v15 -> {
                            dialog.dismiss();
                        });

                        mChatNowTv.setOnClickListener(v1 -> {
                            dialog.dismiss();
                            EventBus.getDefault().post(new AlreadyMatchedEvent(userId));
                        });

                        Glide.with(HookupApp.getInstance())
                                .load(imgUrl)
                                .error(R.drawable.ic_def_avatar)
                                .placeholder(R.drawable.ic_def_avatar)
                                .into(circleImageView);

                        mNicknameTv.setText(HookupApp.this.getString(R.string.from_nickname, name));
                    }
                })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626));
    }


}
