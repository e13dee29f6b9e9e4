/*
 * Drives the conversation list. It relays chat SDK conversation loads, deletions and user info
 * fixes to the view, reloads conversations after chat login when the list is empty, and prompts
 * for notification permission at most once a day. Registering as the chat callback in the
 * constructor routes the inherited chat operations' results to these overrides. Each view call
 * first checks that the view is still attached.
 */
package cn.misatix.hookup.presenter;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import cn.misatix.hookup.net.response.FixedHxUserInfo;
import cn.misatix.hookup.presenter.contact.ConversationContact;
import cn.misatix.hookup.presenter.contact.HxContact;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.hyphenate.chat.EMConversation;
import com.orhanobut.hawk.Hawk;

import java.util.List;

public class ConversationPresenter extends HxPresenter<ConversationContact.View> implements ConversationContact.Presenter, HxContact.Callback {

    public ConversationPresenter() {
        setHxCallback(this);
    }

    //定时1天检查一次通知权限
    public void checkNotificationStatus() {
        boolean isEnabled;
        // From API 33, the POST_NOTIFICATIONS runtime permission governs notifications; older
        // versions only have the per-app enabled switch.
        if (Build.VERSION.SDK_INT >= 33) {
            isEnabled = PermissionUtils.isGranted("android.permission.POST_NOTIFICATIONS");
        } else {
            NotificationManagerCompat notification = NotificationManagerCompat.from(Utils.getApp());
            isEnabled = notification.areNotificationsEnabled();
        }
        if (isEnabled) {
            return;
        }
        // The default of -1 makes the first check pass. The window is 24 × 60 × 60 × 1000 =
        // 86,400,000 ms. The time is saved before the delayed dialog, so a view detached during
        // the delay loses that day's prompt.
        long last = Hawk.get("KEY_LONG_LAST_TIME_FOR_CHECK_NOTIFICATION", -1L);
        long diff = System.currentTimeMillis() - last;
        if (diff <= 24 * 60 * 60 * 1000) {
            return;
        }
        Hawk.put("KEY_LONG_LAST_TIME_FOR_CHECK_NOTIFICATION", System.currentTimeMillis());

        //延迟3秒再弹窗
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ConversationContact.View view = getView();
            if (view == null) {
                return;
            }
            view.showNotificationConfigDialog();
        }, 3000);
    }

    @Override
    public void onAllConversationLoadSuccess(List<EMConversation> conversations) {
        ConversationContact.View view = getView();
        if (view == null) {
            return;
        }
        view.loadAllConversationSuccess(conversations);
    }

    @Override
    public void onAllConversationLoadFailed() {
        ConversationContact.View view = getView();
        if (view == null) {
            return;
        }
        view.loadAllConversationFailed();
    }

    @Override
    public void onHxLoginSuccess() {
        ConversationContact.View view = getView();
        if (view == null) {
            return;
        }
        // A non-zero count means the view already shows conversations, so a login does not reload
        // them.
        if (view.existConversion() == 0) {
            getAllConversation();
        }
    }

    @Override
    public void deleteConversationSuccess(String hxUserId, int position) {
        // The sync record is removed even when the view is gone, so local cleanup does not depend
        // on the screen.
        deleteHxMsgSyncRecord(hxUserId);
        ConversationContact.View view = getView();
        if (view == null) {
            return;
        }
        view.onDeleteConversationSuccess(hxUserId, position);
    }

    @Override
    public void onHxUserInfoFixedSuccess(List<FixedHxUserInfo> fixedHxUserInfoList) {
        //会话用户信息已修复，刷新界面
        ConversationContact.View view =  getView();
        if (view != null) {
            view.onHxUserInfoFixSuccess();
        }
    }
}
