/*
 * Extends the EaseUI chat screen for one conversation. On activity creation it restyles the send
 * button, reduces the extend menu to camera and gallery entries, and shows recommended opening
 * lines when the conversation has no messages. Each send passes through addMsgAttrsBeforeSend,
 * which tags the message, stores it as lastSendMsg and reports its content to ChatActivity;
 * onMessageSuccess then matches that same object to fire the first-message events once. EventBus
 * registration and the SDK message listener are added in onActivityCreated and removed in
 * onDestroyView, so the two places must stay paired.
 */
package cn.misatix.hookup.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.event.ChatStatusChangeEvent;
import cn.misatix.hookup.event.HxMsgSyncCompleteEvent;
import cn.misatix.hookup.event.RefreshConversationListEvent;
import cn.misatix.hookup.net.response.RecommendChatResp;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.ChatPresenter;
import cn.misatix.hookup.utils.CompatPicPicker;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.DialogMembershipActivity;
import cn.misatix.hookup.view.adapter.RecommendChatSuperLikeAdapter;
import cn.misatix.hookup.view.widget.CompatAlertDialog;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.modules.chat.EaseChatFragment;
import com.hyphenate.easeui.modules.chat.EaseChatPrimaryMenu;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayer;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.noober.background.drawable.DrawableCreator;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends EaseChatFragment implements MessageListItemClickListener, EMMessageListener {

    /**
     * List returned by the conversation's getAllMessages in onActivityCreated; used for the
     * empty-history check and by onBubbleLongClick to find the first message.
     */
    private List<EMMessage> allMessages;
    private UserDetail detail;
    /**
     * Last message seen by addMsgAttrsBeforeSend; onMessageSuccess compares against it by
     * reference, not by message id.
     */
    private EMMessage lastSendMsg;
    /**
     * Time in milliseconds of the last membership launch from onBubbleClick, used for a 1000 ms
     * throttle; starting at 0 lets the first double tap through.
     */
    private long lastTime;
    /**
     * Set from outside through setUserLockedStatus; while true, avatar taps go to
     * userHasBeenLocked instead of the detail page.
     */
    private boolean userLockStatus = false;//用户锁定状态

    /**
     * Cleared after the first matching send success, so the first-message events fire at most once
     * per fragment instance.
     */
    private boolean isSendFirstMsg = true; // 是否是第一条消息
    /**
     * Carries the ACTION_DOWN verdict to ACTION_UP in the send-button touch listener.
     */
    private boolean isEmptyMsg = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        chatLayout.showItemDefaultMenu(false);
        chatLayout.getChatMessageListLayout().setMessageListItemClickListener(this);
        // May be null when nothing is cached; addMsgAttrsBeforeSend then sends userId -1.
        detail = Hawk.get("KEY_USER_DETAIL", null);

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        allMessages = conversation.getAllMessages();


        EaseChatPrimaryMenu easeChatPrimaryMenu = (EaseChatPrimaryMenu) chatLayout.getChatInputMenu().getPrimaryMenu();
        Button sendBtn = easeChatPrimaryMenu.findViewById(R.id.btn_send);
        sendBtn.setAllCaps(false);
        // Orange solid fill, 5dp corners and a white ripple replace the library's default
        // send-button background.
        Drawable drawable = new DrawableCreator.Builder()
                .setSolidColor(ContextCompat.getColor(requireContext(), R.color.C_FF7500))
                .setCornersRadius(SizeUtils.dp2px(5))
                .setRipple(true, ContextCompat.getColor(requireContext(), R.color.C_FFFFFF))
                .build();
        sendBtn.setBackground(drawable);

        ChatActivity chatActivity = (ChatActivity) getActivity();
        // Empty history shows the profile guide and the recommended openers; otherwise the
        // activity's warning is hidden.
        if (allMessages.isEmpty()) {
            if (chatActivity != null) {
                chatActivity.showProfileGuide();
            }
            this.initRecommendChat();
        } else {
            if (chatActivity != null) {
                chatActivity.hideWarningMsg();
            }
        }

        // Clearing first leaves exactly two entries, whose ids are matched in
        // onChatExtendMenuItemClick.
        chatLayout.getChatInputMenu().getChatExtendMenu().clear();
        chatLayout.getChatInputMenu().getChatExtendMenu().registerMenuItem(R.string.message_ext_camera, R.drawable.ease_chat_takepic_selector, R.id.extend_item_take_picture);
        chatLayout.getChatInputMenu().getChatExtendMenu().registerMenuItem(R.string.message_ext_photo, R.drawable.ease_chat_image_selector, R.id.extend_item_picture);

        chatLayout.getChatMessageListLayout().setBackgroundColor(requireContext().getColor(R.color.C_EDEDED));

        // Only newlines are stripped, so "\n\n" gives an empty replaceContent: ACTION_DOWN is
        // consumed and flags it, ACTION_UP consumes again and shows the dialog, and the button's
        // own click never runs. Returning false lets normal send handling proceed.
        sendBtn.setOnTouchListener((v, event) -> {

            String inputContent = easeChatPrimaryMenu.getEditText().getText().toString();
            String replaceContent = inputContent.replace("\n", "");

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (TextUtils.isEmpty(inputContent) || TextUtils.isEmpty(replaceContent)) {
                        isEmptyMsg = true;
                        return true;
                    }
                    isEmptyMsg = false;
                    return false;
                case MotionEvent.ACTION_UP:
                    if (isEmptyMsg) {
                        MessageDialog.show("Note", "Can not send a blank message", "OK");
                        return true;
                    }
                    return false;
            }
            // Other actions such as MOVE or CANCEL pass through unhandled.
            return false;
        });

        // 注册环信消息事件监听
        EMClient.getInstance().chatManager().addMessageListener(this);

        // 检查系统消息已读状态
        if (chatActivity != null) {
            chatActivity.mPresenter.checkSysReadStatus(conversationId);
        }
    }

    /**
     * Reads the cached recommendation list, keeps entries whose level is "chat", and inserts a
     * list view of them before the input row. It returns without adding anything when the cache is
     * missing or empty, no entry has level "chat", or the nickname is empty. Tapping an entry
     * sends its text with the nickname filled in and asks the conversation list to refresh.
     */
    private void initRecommendChat() {
        // 没有消息时展示推荐文案
        List<RecommendChatResp> recommendList = Hawk.get("KEY_LIST_RECOMMEND_CHAT", null);
        if (recommendList == null || recommendList.isEmpty()) return;

        List<RecommendChatResp> data = new ArrayList<>();
        for (RecommendChatResp recommendChatResp : recommendList) {
            if (recommendChatResp.getLevel().equals("chat")) {
                data.add(recommendChatResp);
            }
        }

        if (data.isEmpty()) return;

        // requireActivity throws if the fragment is detached.
        ChatActivity chatActivity = (ChatActivity) requireActivity();
        String nickName = chatActivity.getNickName();
        if (TextUtils.isEmpty(nickName)) return;

        RecyclerView mRvRecommendChat = (RecyclerView) LayoutInflater.from(requireContext())
                .inflate(R.layout.view_recommend_chat_content, null);
        RecommendChatSuperLikeAdapter adapter = new RecommendChatSuperLikeAdapter(data, nickName);
        mRvRecommendChat.setAdapter(adapter);

        EaseChatPrimaryMenu easeChatPrimaryMenu = (EaseChatPrimaryMenu) chatLayout.getChatInputMenu().getPrimaryMenu();
        LinearLayout linearLayout = (LinearLayout) easeChatPrimaryMenu.getChildAt(0);
        // Index 0 places the list above the existing children of the menu's first layout.
        linearLayout.addView(mRvRecommendChat, 0);

        adapter.setOnItemClickListener((a, view, position) -> {
            String message = adapter.getItem(position).getContent(nickName);
            chatLayout.sendTextMessage(message);
            EventBus.getDefault().post(new RefreshConversationListEvent());
        });
    }

    /**
     * Entry point for the dispatcher, reached when camera permission is already held or has just
     * been granted.
     */
    public void selectPicFromCameraPermissionProxy() {
        selectPicFromCamera();
    }

    /**
     * Called by the dispatcher when camera permission is denied and no rationale should be shown;
     * offers a jump to the app's settings page.
     */
    public void onCameraPermissionDeniedForever() {
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity())
                .setCancelable(true)
                .setTitle("Permission Denied")
                .setMessage(getString(R.string.camera_permission_denied_desc))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("Go Settings", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.launchAppDetailsSettings();
                })
                .create();
        CompatAlertDialog.fixShow(alertDialog);
    }

    @Override
    public void onChatExtendMenuItemClick(View view, int itemId) {

        // Camera goes through the permission dispatcher; gallery goes through CompatPicPicker,
        // which receives a ready-built dialog for a storage denial.
        if (itemId == R.id.extend_item_take_picture) {
            // 点击拍照权限
            ChatFragmentPermissionsDispatcher.selectPicFromCameraPermissionProxyWithPermissionCheck(this);
        } else if (itemId == R.id.extend_item_picture) {
            // 从相册选取图片
            CompatPicPicker.getInstance().pickSinglePicByGallery(result -> {
                // Only the first picked item is used; an empty result or an empty path sends
                // nothing.
                if (result.isEmpty()) return;

                String path = result.get(0).getPath();
                if (TextUtils.isEmpty(path)) return;

                Uri uri = Uri.parse(path);
                chatLayout.sendImageMessage(uri);
            }, new AlertDialog.Builder(requireContext())
                    .setCancelable(true)
                    .setTitle("Permission Denied")
                    .setMessage(getString(R.string.storage_permission_denied_desc))
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("Go Settings", (dialog, which) -> {
                        dialog.dismiss();
                        PermissionUtils.launchAppDetailsSettings();
                    })
                    .create());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher match its request code and continue or show the denial
        // dialog.
        ChatFragmentPermissionsDispatcher.onRequestPermissionsResult(ChatFragment.this, requestCode, grantResults);
    }

    /**
     * 发送消息前处理附加参数
     */
    @Override
    public void addMsgAttrsBeforeSend(EMMessage message) {
        // Attributes are set before delegating to super, then the message is remembered for
        // onMessageSuccess.
        message.setAttribute("isVip", UserUtil.getInstance().isVip());

        // -1 marks a missing cached user detail.
        int userId = detail == null ? -1 : detail.getId();
        message.setAttribute("userId", userId);
        message.setAttribute("serverTime", HookupApp.getInstance().getCurrentServerTime());
        super.addMsgAttrsBeforeSend(message);

        lastSendMsg = message;

        // 更新聊天数据
        ChatActivity chatActivity = (ChatActivity) getActivity();
        if (chatActivity != null) {

            // Text messages report their text; voice and image messages report body.toString();
            // other types are not reported.
            if (message.getType() == EMMessage.Type.TXT) {
                EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                String msg = body.getMessage();
                chatActivity.updateChatData(msg);
            } else if (message.getType() == EMMessage.Type.VOICE) {
                EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
                chatActivity.updateChatData(body.toString());
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                chatActivity.updateChatData(body.toString());
            }
        }
    }

    /**
     * 双击消息
     */
    @Override
    public boolean onBubbleClick(EMMessage message) {

        // 只有接收的消息才有双击事件
        if (message.direct() != EMMessage.Direct.RECEIVE) return false;

        // Messages already allowed to show keep the default bubble handling by returning false.
        boolean isShowMsg = UserUtil.getInstance().isShowMsg(message);
        if (isShowMsg) return false;

        L.d("\u53cc\u51fb");

        // Throttle trace: a tap at 5000 ms launches and stores 5000; a tap at 5600 differs by 600
        // and is swallowed but still returns true; a tap at 6000 differs by 1000 and launches
        // again.
        long time = System.currentTimeMillis();
        if ((time - lastTime) >= 1000) {
            // 打开会员购买页
            mVIPLauncherFromOutOfBounds.launch(0);
            lastTime = time;
        }
        return true;
    }

    /**
     * 声明式请求VIP授权
     */
    private final ActivityResultLauncher<Integer> mVIPLauncherFromOutOfBounds = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        // The contract ignores its Integer input and always opens DialogMembershipActivity with
        // feature index 2, mapping RESULT_OK to 1 and anything else to 0. Registration happens in
        // a field initializer because the launcher must be registered before the fragment is
        // created.
        @Override
        public Intent createIntent(@NonNull Context context, Integer index) {
            Intent intent = new Intent(requireContext(), DialogMembershipActivity.class);
            intent.putExtra("FEATURE_INDEX_KEY", 2);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            return resultCode == Activity.RESULT_OK ? 1 : 0;
        }
    }, integer -> {
        // Only a RESULT_OK return refreshes the message list.
        if (integer != 1) return;
        chatLayout.getChatMessageListLayout().refreshMessages();
    });


    /**
     * 重发按钮点击事件
     */
    @Override
    public boolean onResendClick(EMMessage message) {
        chatLayout.resendMessage(message);
        return true;
    }

    /**
     * 气泡长按事件
     */
    @Override
    public boolean onBubbleLongClick(View view, EMMessage message) {
        // Every message except the first gets the delete popup, compared by message id; an empty
        // list throws IndexOutOfBoundsException and the long click is reported unhandled.
        try {
            // 第一条消息不显示删除菜单
            EMMessage first = allMessages.get(0);
            if (first == null || !first.getMsgId().equals(message.getMsgId())) {
                showChatItemPop(view, message);
            }
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        return true;
    }

    /**
     * 头像点击事件
     */
    @Override
    public void onUserAvatarClick(String username) {

        ChatActivity context = (ChatActivity) getActivity();
        if (context == null) return;

        // The lock check comes first, so a locked user never reaches the detail page.
        if (userLockStatus) {
            context.userHasBeenLocked();
            return;
        }

        // 点击对方头像跳转用户详情页
        if (username.equals(conversationId)) {
            context.goUserDetailPage();
        }
    }

    /**
     * 显示会话气泡菜单
     */
    private void showChatItemPop(View view, final EMMessage msg) {
        PopupWindow mPopWindow = new PopupWindow(requireContext());
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.pop_chat_content_option, null);

        TextView mDeleteTv = contentView.findViewById(R.id.mDeleteTv);

        mDeleteTv.setOnClickListener(v -> {
            mPopWindow.dismiss();
            chatLayout.deleteMessage(msg);
        });

        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setBackgroundDrawable(null);

        // The popup is placed from the bubble's screen position: x is the bubble's horizontal
        // centre minus 60dp, y is its top minus 80dp (60dp plus 20dp). At density 3 a bubble at
        // (300, 900) with width 400 gives x = 300 + 200 - 180 = 320 and y = 900 - 180 - 60 = 660.
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int screenWidth = SizeUtils.dp2px(60);
        int screenHeight = SizeUtils.dp2px(20);

        mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                location[0] + view.getWidth() / 2 - screenWidth,
                location[1] - screenWidth - screenHeight);
    }

    /**
     * 消息发送回调
     *
     * @param message 消息对象
     */
    @Override
    public void onMessageSuccess(EMMessage message) {

        // Both guards must pass: still waiting for the first send, and the succeeded message is
        // the same object last prepared here.
        if (!isSendFirstMsg) return;

        if (message != lastSendMsg) return;

        isSendFirstMsg = false;

        // 发送第一条消息后，刷新Chat页面状态和会话列表数据
        EventBus.getDefault().post(new ChatStatusChangeEvent());
        EventBus.getDefault().post(new RefreshConversationListEvent());

        // The events are posted before this null check, so they fire even if the activity is gone.
        ChatActivity context = (ChatActivity) getActivity();
        if (context == null) return;

        // With chat object info its sysUserId is used; without it the friend id is used unless it
        // is -1, in which case no relationship update happens.
        ChatObjInfo chatObjInfo = context.getChatObjInfo();
        if (chatObjInfo == null) {
            int friendUserId = context.getFriendUserId();
            if (friendUserId != -1) {
                context.mPresenter.updateHxConversationRelationshipBySendMsg(message, friendUserId);
            }
        } else {
            context.mPresenter.updateHxConversationRelationshipBySendMsg(message, chatObjInfo.getSysUserId());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgSyncCompeteEvent(HxMsgSyncCompleteEvent event) {
        // When sync completes for this conversation and fewer than 10 messages are loaded, the
        // previous page is fetched; for example 3 loaded messages trigger a load, while events for
        // other conversations are ignored.
        String conversationId = event.getConversationId();
        //当前会话的消息拉取完成了，并且，消息数量过少，则主动拉取消息
        if (conversationId.equals(this.conversationId) &&
                chatLayout.getChatMessageListLayout().getMessageAdapter().getData().size() < 10) {
            chatLayout.getChatMessageListLayout().loadMorePreviousData();
        }
    }


    /**
     * provide method to scroll chat list to the bottom.
     */
    public void scrollToBottom() {
        chatLayout.getChatMessageListLayout().refreshToLatest();
    }

    @Override
    public boolean onRecordTouch(View v, MotionEvent event) {
        // Without RECORD_AUDIO the permission is requested and the touch is refused; the callbacks
        // do nothing, so the user has to press again after granting.
        if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied() {
                }
            }).request();
            return false;
        }
        return super.onRecordTouch(v, event);
    }

    @Override
    public void onStop() {
        // Stops any playing voice message when the screen is no longer visible.
        super.onStop();
        // 停止播放语音消息
        EaseChatRowVoicePlayer.getInstance(requireContext()).stop();
    }

    @Override
    public void onDestroyView() {
        // Releases the voice player and removes both listeners added in onActivityCreated.
        super.onDestroyView();
        // 停止并释放语音资源
        EaseChatRowVoicePlayer.getInstance(requireContext()).stop();
        EaseChatRowVoicePlayer.getInstance(requireContext()).release();
        EventBus.getDefault().unregister(this);
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {

        // Work is posted to the main looper so the activity lookup and presenter call run on the
        // UI thread; if the fragment has been detached by then, the messages are dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            ChatActivity activity = (ChatActivity) getActivity();
            if (activity == null) return;
            ((ChatPresenter) activity.mPresenter).readSysMsg(messages, conversationId);
        });
    }

    /**
     * The remaining listener callbacks are no-ops.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

    @Override
    public void onMessageCreate(EMMessage message) {

    }

    @Override
    public void onMessageInProgress(EMMessage message, int progress) {

    }

    @Override
    public void onMessageError(EMMessage message, int code, String error) {

    }

    /**
     * Only affects later avatar taps; nothing is refreshed when it changes.
     */
    public void setUserLockedStatus(boolean status) {
        this.userLockStatus = status;
    }
}
