/*
 * A chat screen built on the EaseUI chat fragment. It cuts the attachment menu down to camera and
 * gallery, puts those actions and voice recording behind runtime permissions, and announces each
 * outgoing message on the EventBus. Menu clicks go to CMChatFragmentPermissionsDispatcher, which
 * either calls the public proxy methods at once or requests permissions. The permission result
 * arrives in onRequestPermissionsResult and is forwarded back to the dispatcher, which then calls
 * the same proxies.
 */
package cn.misatix.hookup.viewmodel;

import android.Manifest;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.misatix.hookup.R;
import cn.misatix.hookup.event.SendHxMsgEvent;

import com.blankj.utilcode.util.PermissionUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.modules.chat.EaseChatFragment;

import org.greenrobot.eventbus.EventBus;

public class CMChatFragment extends EaseChatFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first drops the default extend items, so only the two registered below remain;
        // their ids are the ones matched in onChatExtendMenuItemClick.
        chatLayout.getChatInputMenu().getChatExtendMenu().clear();
        chatLayout.getChatInputMenu().getChatExtendMenu().registerMenuItem(R.string.message_ext_camera, R.drawable.ease_chat_takepic_selector, R.id.extend_item_take_picture);
        chatLayout.getChatInputMenu().getChatExtendMenu().registerMenuItem(R.string.message_ext_photo, R.drawable.ease_chat_image_selector, R.id.extend_item_picture);
        chatLayout.getChatMessageListLayout().setBackgroundColor(requireContext().getColor(R.color.C_EDEDED));
    }

    /**
     * These public wrappers let the dispatcher, a separate class, start the inherited picture
     * pickers once permission is held.
     */
    public void selectPicFromLocalPermissionProxy() {
        selectPicFromLocal();
    }

    public void selectPicFromCameraPermissionProxy() {
        selectPicFromCamera();
    }

    @Override
    public void onChatExtendMenuItemClick(View view, int itemId) {
        // Ids other than these two are ignored, so any item registered later needs its own branch
        // here.
        if (itemId == R.id.extend_item_take_picture) {
            CMChatFragmentPermissionsDispatcher.selectPicFromCameraPermissionProxyWithPermissionCheck(this);
        } else if (itemId == R.id.extend_item_picture) {
            CMChatFragmentPermissionsDispatcher.selectPicFromLocalPermissionProxyWithPermissionCheck(this);
        }
    }

    @Override
    public boolean onRecordTouch(View v, MotionEvent event) {
        // Without the microphone permission, the touch asks for it and returns false without
        // starting a recording; nothing is retried when the grant arrives, so recording begins
        // only on a later touch.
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
        } else {
            return super.onRecordTouch(v, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The super call runs first for the base fragment; the dispatcher then picks out its own
        // request codes, 0 for camera and 1 for storage.
        CMChatFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void addMsgAttrsBeforeSend(EMMessage message) {
        super.addMsgAttrsBeforeSend(message);
        // This runs for each message just before sending, so listeners learn the active
        // conversation once per message.
        EventBus.getDefault().post(new SendHxMsgEvent(conversationId));
    }
}
