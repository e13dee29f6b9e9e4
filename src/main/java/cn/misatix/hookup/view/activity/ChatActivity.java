/*
 * Hosts a one-to-one chat screen. The chat partner comes from either a full ChatObjInfo extra or a
 * lighter JustBaseHxInfo extra, and a ChatFragment embedded in the screen shows the conversation.
 * Whichever extra is present supplies the conversation ID for every presenter call. The numeric
 * user ID comes from ChatObjInfo, from the local HxUserInfo table, or from an asynchronous
 * presenter lookup that lands in onUserIdLoadSuccess. A title-bar menu leads to report and block
 * dialogs, and their outcomes return through reportSuccess and blockSuccess. Closing the screen
 * can return the conversation ID to the caller, post a list-refresh event and detach the
 * fragment's chat layout from the SDK message listener.
 */
package cn.misatix.hookup.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.JustBaseHxInfo;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.dao.HxUserInfoDao;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.HxUserInfo;
import cn.misatix.hookup.event.BlockEvent;
import cn.misatix.hookup.event.RefreshConversationListEvent;
import cn.misatix.hookup.net.response.UserIdResp;
import cn.misatix.hookup.presenter.ChatPresenter;
import cn.misatix.hookup.presenter.contact.ChatContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.fragment.ChatFragment;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.provider.EaseSettingsProvider;
import com.hyphenate.easeui.utils.StatusBarCompat;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the presenter's view. The presenter drives the user-ID lookup, reporting, blocking and
 * lock checks, and reports back through the overridden callbacks below.
 */
public class ChatActivity extends BaseMvpActivity<ChatContact.View, ChatPresenter> implements ChatContact.View {
    /**
     * Result extra key. Both the profile route and the locked-user dialog use it to hand the
     * partner's conversation ID back to the caller with RESULT_OK.
     */
    public static final String HX_USER_ID = "HX_USER_ID";
    public static final String KEY_FINISH_REFRESH_LIST = "KEY_FINISH_REFRESH_LIST";
    /**
     * Parcelable extras that identify the partner. At least one must be present with a non-empty
     * conversation ID, or initView stops or finishes.
     */
    public static final String CHAT_OBJ_KEY = "CHAT_OBJ_KEY";
    public static final String CHAT_BASE_KEY = "CHAT_BASE_KEY";
    public static final String CHAT_TYPE = "chatType";
    private TextView mTitleTv;
    private TextView mLocationTv;
    private TextView mNameAndAgeTv;
    private TextView mGenderAndStatusTv;
    private CircleImageView mHeadIv;
    private TextView mFirstChatWarningTv;
    private ConstraintLayout mUserProfileCl;
    /**
     * When non-null, takes priority over baseChatInfo for every conversation ID, nickname and user
     * ID this class reads.
     */
    private ChatObjInfo chatObjInfo;
    private JustBaseHxInfo baseChatInfo;
    /**
     * Copied from the KEY_FINISH_REFRESH_LIST extra. When true, finish() posts a
     * RefreshConversationListEvent.
     */
    private boolean needRefresh = false;
    /**
     * -1 means the partner's numeric ID is not yet known. The more button and goUserDetailPage
     * check this value before they use it.
     */
    private int userId = -1;

    /**
     * Returns null when the screen was opened with only the lighter JustBaseHxInfo extra.
     */
    @Nullable
    public ChatObjInfo getChatObjInfo() {
        return chatObjInfo;
    }

    /**
     * Nothing in this class makes the warning visible again once this hides it.
     */
    public void hideWarningMsg() {
        mFirstChatWarningTv.setVisibility(View.GONE);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_chat;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        // Excludes the whole window and all its descendants from autofill. The keyboard also stays
        // hidden when the screen opens.
        getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fixInputProblem();
        chatObjInfo = getIntent().getParcelableExtra(CHAT_OBJ_KEY);
        baseChatInfo = getIntent().getParcelableExtra(CHAT_BASE_KEY);
        // With neither extra, setup stops here without finishing, so no fragment or title is set
        // up.
        if (chatObjInfo == null && baseChatInfo == null) return;

        needRefresh = getIntent().getBooleanExtra(KEY_FINISH_REFRESH_LIST, false);
        // An entry with an empty conversation ID closes the screen, because every later step keys
        // on that ID.
        if (chatObjInfo != null && StringUtils.isEmpty(chatObjInfo.getHxUserId())) {
            finish();
            return;
        }
        if (baseChatInfo != null && StringUtils.isEmpty(baseChatInfo.getHxUserId())) {
            finish();
            return;
        }
        // Runs before any view lookup, since it needs only the conversation ID.
        refreshConversationRelationship();
        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);
        ImageView mBackIv = findViewById(R.id.mBackIv);
        mTitleTv = findViewById(R.id.mTitleTv);
        ImageView mRightIv = findViewById(R.id.mRightIv);
        TextView mRightTv = findViewById(R.id.mRightTv);
        mUserProfileCl = findViewById(R.id.mUserProfileCl);
        mHeadIv = findViewById(R.id.mHeadIv);
        mNameAndAgeTv = findViewById(R.id.mNameAndAgeTv);
        mGenderAndStatusTv = findViewById(R.id.mGenderAndStatusTv);
        mTitleBarCl.setBackgroundColor(ContextCompat.getColor(this, R.color.C_FFFFFF));
        mLocationTv = findViewById(R.id.mLocationTv);
        mFirstChatWarningTv = findViewById(R.id.mFirstChatWarningTv);
        mUserProfileCl.setOnClickListener(v -> {
            ProfilePlaceholderData profilePlaceholderData = new ProfilePlaceholderData(
                    chatObjInfo.getNickName(),
                    chatObjInfo.getAge(),
                    chatObjInfo.getGender(),
                    chatObjInfo.getRelationship(),
                    chatObjInfo.getCountry(),
                    chatObjInfo.getState(),
                    chatObjInfo.getCity(),
                    chatObjInfo.getSysUserId(),
                    chatObjInfo.getAvatar()
            );
            mQuickReplyLauncher.launch(profilePlaceholderData);
        });
        mBackIv.setOnClickListener(v -> finish());
        mRightIv.setImageResource(R.drawable.ic_post_more);
        mRightIv.setVisibility(View.VISIBLE);
        mRightIv.setOnClickListener(v -> {
            // The ID is unresolved. In the base-info path this starts a lookup with the dialog
            // flag set, and onUserIdLoadSuccess opens the menu once the ID arrives.
            if (userId == -1) {
                if (baseChatInfo == null) return;
                showLoadingDialog(this, "");
                mPresenter.getUserIdByHxUserId(baseChatInfo.getHxUserId(), true);
                return;
            }
            showMoreDialog(userId);
        });

        // A full profile already carries the user ID. Otherwise the local HxUserInfo cache is
        // tried first.
        if (chatObjInfo != null) {
            userId = chatObjInfo.getSysUserId();
        } else {
            HxUserInfoDao hxUserInfoDao = DB.getInstance().getAppDB().hxUserInfoDao();
            HxUserInfo hxUserInfo = hxUserInfoDao.getHxUserInfo(chatObjInfo == null ? baseChatInfo.getHxUserId() : chatObjInfo.getHxUserId());
            // A missing row or a cached ID of zero or below counts as unknown. The lookup then
            // runs with the dialog flag false, so it only stores the ID.
            if (hxUserInfo == null || hxUserInfo.sysUserId <= 0) mPresenter.getUserIdByHxUserId(baseChatInfo.getHxUserId(), false);
            else userId = hxUserInfo.sysUserId;
            // Only the full profile path keeps the profile card visible at start.
            mUserProfileCl.setVisibility(View.GONE);
        }

        // Fragment setup needs mTitleTv, so it runs after the view lookups above.
        initChat();
        initChatNotificationSettings();

        // Both presenter calls use the same conversation ID that the fragment was given.
        mPresenter.checkHxMsgSyncRecord(chatObjInfo == null ? baseChatInfo.getHxUserId() : chatObjInfo.getHxUserId());
        mPresenter.refreshUserInfoNow(chatObjInfo == null ? baseChatInfo.getHxUserId() : chatObjInfo.getHxUserId());
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.C_FFFFFF));
    }

    /**
     * Re-applies status-bar flags so that the white status bar and the fitted root layout stay
     * consistent with the chat input.
     */
    private void fixInputProblem() {
        // 设置内容布局属性
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
        }
        // 设置状态栏属性
        Window window = getWindow();
        // With LAYOUT_STABLE and LAYOUT_FULLSCREEN, content is laid out under the status bar.
        // setFitsSystemWindows on the root view pads it back down so the title bar is not covered.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Clearing translucency and enabling system-bar background drawing lets the status-bar
        // colour below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(flags);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        StatusBarCompat.compat(this, ContextCompat.getColor(this, R.color.C_FFFFFF));
        // A light status bar switches the bar icons to dark so they stay visible on white.
        StatusBarCompat.setLightStatusBar(this, true);
    }

    /**
     * Fills the profile card. It returns early when only base info exists, so the card then keeps
     * its layout defaults.
     */
    private void initUserTitle() {
        if (chatObjInfo == null) return;
        // Appends a query asking the image host for an 88 by 88 filled resize. The default avatar
        // covers both loading and failure.
        Glide.with(this)
                .load(this.chatObjInfo.getAvatar() + "?x-oss-process=image/resize,m_fill,h_88,w_88")
                .error(R.drawable.ic_def_avatar)
                .placeholder(R.drawable.ic_def_avatar)
                .into(mHeadIv);
        mNameAndAgeTv.setText(chatObjInfo.getNickName() + ", " + chatObjInfo.getAge());
        // The relationship value is 1-based. For example, a value of 2 reads index 1 of the
        // relationship string array.
        String relationship = getResources().getStringArray(R.array.relationship)[chatObjInfo.getRelationship() - 1];
        // A gender of 1 shows "Male •" followed by the relationship, and any other value shows
        // "Female •".
        mGenderAndStatusTv.setText(chatObjInfo.getGender() == 1 ? "Male \u2022" + relationship : "Female \u2022" + relationship);
        // A country ID of 0 leaves the location text untouched. When the country is found, a found
        // city gives "City • ISO", otherwise the country name alone.
        if (chatObjInfo.getCountry() != 0) {
            Country country = DB.getInstance().getAppDB().countryDao().getCountryById(chatObjInfo.getCountry());
            City city = DB.getInstance().getAppDB().cityDao().getCityById(chatObjInfo.getCity());
            if (country != null) {
                if (city != null) {
                    mLocationTv.setText(city.getName() + " \u2022 " + country.getIso());
                } else {
                    mLocationTv.setText(country.getName());
                }
            }
        }
    }


    /**
     * 打开用户详情页，返回的用户 ID 与当前聊天对象一致时带着环信 ID 关闭聊天页。
     */
    private final ActivityResultLauncher<ProfilePlaceholderData> mQuickReplyLauncher = registerForActivityResult(
            new ActivityResultContract<ProfilePlaceholderData, Integer>() {
                // Launches DetailActivity with the placeholder. CLEAR_TOP removes any activities
                // above an existing DetailActivity in the task.
                @NonNull
                @Override
                public Intent createIntent(@NonNull Context context, ProfilePlaceholderData profilePlaceholderData) {
                    Intent intent = new Intent(ChatActivity.this, DetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("KEY_PLACEHOLDER_DATA", profilePlaceholderData);
                    return intent;
                }

                @Override
                public Integer parseResult(int resultCode, Intent intent) {
                    // A cancelled page or missing data yields -1 as the returned user ID.
                    if (RESULT_OK == resultCode && intent != null) {
                        return intent.getIntExtra("KEY_USER_ID", -1);
                    }
                    return -1;
                }
            },
            resultUserId -> {
                // Uses the same partner-ID rule as getFriendUserId. For example, with a partner ID
                // of 42, a returned 42 closes the chat and a returned 7 leaves it open.
                int friendUserId = chatObjInfo == null ? userId : chatObjInfo.getSysUserId();
                if (friendUserId == resultUserId) {
                    Intent intent = new Intent();
                    intent.putExtra(HX_USER_ID, chatObjInfo == null ? baseChatInfo.getHxUserId() : chatObjInfo.getHxUserId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

    /**
     * Only scrolls to the latest message. The chat partner stays the one read from the first
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment is found by its class simple name, the tag set when initChat commits it.
        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
        if (null != chatFragment && chatFragment.isAdded()) {
            chatFragment.scrollToBottom();
        }
    }

    /**
     * Caches the presenter's relationship value for this conversation in UserUtil. It runs at
     * start and again after each relationship update.
     */
    public void refreshConversationRelationship() {
        UserUtil.getInstance().preCacheConversationRelationship(mPresenter.getHxConversationRelationship(chatObjInfo == null ? baseChatInfo.getHxUserId() : chatObjInfo.getHxUserId()));
    }

    /**
     * The userId parameter is captured when the menu opens, so later dialogs report or block that
     * value even if the field changes.
     */
    private void showMoreDialog(int userId) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_block) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView mReportContentTv = v.findViewById(R.id.mReportContentTv);
                TextView mReportUserTv = v.findViewById(R.id.mReportUserTv);
                TextView mBlockTv = v.findViewById(R.id.mBlockTv);
                TextView mCancel = v.findViewById(R.id.mCancel);
                // Only "report user" and "block" are offered. The content-report row is hidden.
                mReportContentTv.setVisibility(View.GONE);
                mReportUserTv.setText(getString(R.string.report));
                mReportUserTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        showReportReasonDialog(userId);
                    }
                });
                mBlockTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        showConfirmBlackDialog(userId);
                    }
                });
                mCancel.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Each reason row dismisses the dialog and sends its own code from 1 to 5 with the user ID.
     * reportSuccess then shows the confirmation.
     */
    private void showReportReasonDialog(int userId) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_reason) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView mStolenPhotoTv = v.findViewById(R.id.mStolenPhotoTv);
                TextView mScamTv = v.findViewById(R.id.mScamTv);
                TextView mInappropriateContentTv = v.findViewById(R.id.mInappropriateContentTv);
                TextView mRudeTv = v.findViewById(R.id.mRudeTv);
                TextView mSensitiveTv = v.findViewById(R.id.mSensitiveTv);
                TextView mCancel = v.findViewById(R.id.mCancel);
                // SingleClickListener is used so that one tap submits one report.
                mStolenPhotoTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mPresenter.report(userId, 1);
                    }
                });
                mScamTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mPresenter.report(userId, 2);
                    }
                });
                mInappropriateContentTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mPresenter.report(userId, 3);
                    }
                });
                mRudeTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mPresenter.report(userId, 4);
                    }
                });
                mSensitiveTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mPresenter.report(userId, 5);
                    }
                });
                mCancel.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Installs the provider on the shared EaseIM instance, so it answers for every message the SDK
     * asks about, not only this conversation.
     */
    private void initChatNotificationSettings() {
        EaseIM.getInstance()
                .setSettingsProvider(new EaseSettingsProvider() {

                    @Override
                    public boolean isMsgNotifyAllowed(EMMessage message) {
                        // Notification, sound and vibration are refused for all messages, while
                        // the speaker is reported as on.
                        return false;
                    }

                    @Override
                    public boolean isMsgSoundAllowed(EMMessage message) {
                        return false;
                    }

                    @Override
                    public boolean isMsgVibrateAllowed(EMMessage message) {
                        return false;
                    }

                    @Override
                    public boolean isSpeakerOpened() {
                        return true;
                    }

                });
    }

    /**
     * Builds the conversation fragment from whichever extra is present and sets the title to that
     * partner's nickname.
     */
    private void initChat() {
        Bundle args = new Bundle();
        // The fragment arguments carry chat type 1 and the conversation ID under "conversationId".
        args.putInt(ChatActivity.CHAT_TYPE, 1);
        final ChatFragment hyphenateChatFragment = new ChatFragment();
        if (chatObjInfo != null) {
            args.putString("conversationId", chatObjInfo.getHxUserId());
            mTitleTv.setText(chatObjInfo.getNickName());
        } else {
            args.putString("conversationId", baseChatInfo.getHxUserId());
            mTitleTv.setText(baseChatInfo.getNickName());
        }
        hyphenateChatFragment.setArguments(args);
        // The listener is registered before the commit so that it sees the fragment attach, and
        // the presenter checks the partner's status at that point. The listener stays on the
        // manager for any later ChatFragment attach.
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            if (fragment instanceof ChatFragment) {
                mPresenter.checkUserStatus(chatObjInfo == null ? baseChatInfo.getHxUserId() : chatObjInfo.getHxUserId());
            }
        });
        // The tag is the class simple name, which onNewIntent, onBackPressed, userHasBeenLocked
        // and finish use to find the fragment again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mChatControllerFl, hyphenateChatFragment, hyphenateChatFragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * The default back handling is never called. With no fragment, or no chat layout, the press
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
        if (null == chatFragment) return;
        boolean isFinish;
        if (null != chatFragment.chatLayout) {
            // Finishes only when the input menu's own back handling returns true. Otherwise the
            // screen stays open.
            isFinish = chatFragment.chatLayout.getChatInputMenu().onBackPressed();
            if (isFinish) finish();
        }
    }

    /**
     * Shows the card. It gets content only when a full ChatObjInfo exists.
     */
    public void showProfileGuide() {
        mUserProfileCl.setVisibility(View.VISIBLE);
        initUserTitle();
    }

    /**
     * Prefers the ChatObjInfo ID. It falls back to the resolved field, which can still be -1.
     */
    public int getFriendUserId() {
        return chatObjInfo == null ? userId : chatObjInfo.getSysUserId();
    }

    /**
     * Posts a BlockEvent carrying the conversation ID, or no event when neither extra exists, and
     * then always finishes.
     */
    @Override
    public void blockSuccess(int userId) {
        if (chatObjInfo != null) EventBus.getDefault().post(new BlockEvent(chatObjInfo.getHxUserId()));
        else if (baseChatInfo != null) EventBus.getDefault().post(new BlockEvent(baseChatInfo.getHxUserId()));
        finish();
    }

    /**
     * Stores the resolved ID in every case.
     */
    @Override
    public void onUserIdLoadSuccess(UserIdResp resp, boolean isShowDialogAfterUserIdLoadSuccess) {
        userId = resp.getUserId();
        // Only a lookup started from the more button closes the loading dialog and opens the menu.
        // The lookup from initView stays silent.
        if (isShowDialogAfterUserIdLoadSuccess){
            dismissLoadingDialog();
            showMoreDialog(userId);
        }
    }

    /**
     * Shows a non-cancelable dialog that offers delete or cancel, then marks the attached fragment
     * as locked.
     */
    @Override
    public void userHasBeenLocked() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_friend_locked) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView mOkTv = v.findViewById(R.id.mOkTv);
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                mOkTv.setText(getString(R.string.delete));
                // Delete returns the conversation ID as RESULT_OK, the same contract the profile
                // route uses, before closing.
                mOkTv.setOnClickListener(v1 -> {
                    Intent intent = new Intent();
                    intent.putExtra(HX_USER_ID, chatObjInfo == null ? baseChatInfo.getHxUserId() : chatObjInfo.getHxUserId());
                    setResult(RESULT_OK, intent);
                    dialog.dismiss();
                    finish();
                });
                mCancelTv.setVisibility(View.VISIBLE);
                mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
        // The fragment is flagged only if it is still attached.
        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
        if (null != chatFragment && chatFragment.isAdded()) chatFragment.setUserLockedStatus(true);
    }

    /**
     * Re-reads the relationship so the cached value follows the presenter's update.
     */
    @Override
    public void onRelationshipUpdateSuccess() {
        refreshConversationRelationship();
    }

    /**
     * Opens the detail page for the partner, from outside this class or from the fragment.
     */
    public void goUserDetailPage() {
        if (chatObjInfo != null) {
            ProfilePlaceholderData profilePlaceholderData = new ProfilePlaceholderData(
                    chatObjInfo.getNickName(),
                    chatObjInfo.getAge(),
                    chatObjInfo.getGender(),
                    chatObjInfo.getRelationship(),
                    chatObjInfo.getCountry(),
                    chatObjInfo.getState(),
                    chatObjInfo.getCity(),
                    chatObjInfo.getSysUserId(),
                    chatObjInfo.getAvatar()
            );
            mQuickReplyLauncher.launch(profilePlaceholderData);
        } else if (baseChatInfo != null && userId != -1){
            ProfilePlaceholderData profilePlaceholderData = new ProfilePlaceholderData();
            profilePlaceholderData.setNickName(baseChatInfo.getNickName());
            profilePlaceholderData.setHead(baseChatInfo.getAvatar());
            profilePlaceholderData.setUserId(userId);
            mQuickReplyLauncher.launch(profilePlaceholderData);
        }
    }

    /**
     * Returns an empty string when neither extra was supplied.
     */
    public String getNickName() {
        return chatObjInfo != null ? chatObjInfo.getNickName() : baseChatInfo != null ? baseChatInfo.getNickName() : "";
    }

    @Override
    public void reportSuccess() {
        showReportSuccessDialog();
    }

    /**
     * Confirming shows a loading dialog and asks the presenter to block by user ID and
     * conversation ID. blockSuccess then closes the screen.
     */
    private void showConfirmBlackDialog(int userId) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_confirm_block) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                TextView mYesTv = v.findViewById(R.id.mYesTv);
                mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
                mYesTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        showLoadingDialog(ChatActivity.this, null);
                        mPresenter.block(userId, chatObjInfo == null ? baseChatInfo.getHxUserId() : chatObjInfo.getHxUserId());
                    }
                });
            }
        }).setCancelable(true)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Tapping Done closes both the dialog and the chat screen.
     */
    private void showReportSuccessDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_success) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView mDoneTv = v.findViewById(R.id.mDoneTv);
                mDoneTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }).setCancelable(true)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    /**
     * The navigation bar uses its own grey, separate from the white status bar.
     */
    @Override
    public int navBarColor() {
        return ContextCompat.getColor(this, R.color.C_EDEDED);
    }

    /**
     * Runs the platform finish first, then posts the refresh event when it was requested.
     */
    @Override
    public void finish() {
        super.finish();
        if (needRefresh) {
            EventBus.getDefault().post(new RefreshConversationListEvent());
        }
        ChatFragment fragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
        if (null == fragment || !fragment.isAdded()) return;
        // Detaches the fragment's chat layout from the SDK message listener. This is skipped when
        // the fragment is missing or not added.
        EMClient.getInstance().chatManager().removeMessageListener(fragment.chatLayout);
    }

    /**
     * Sends the message text to the presenter under the partner's conversation ID, chosen with the
     * same priority as everywhere else.
     */
    public void updateChatData(String message) {
        String friendsHxUserId = chatObjInfo == null ? baseChatInfo.getHxUserId() : chatObjInfo.getHxUserId();
        mPresenter.uploadChat(friendsHxUserId, message);
    }

    /**
     * Called by the MVP base class to create the presenter that backs mPresenter.
     */
    @Override
    public ChatPresenter initPresenter() {
        return new ChatPresenter();
    }
}
