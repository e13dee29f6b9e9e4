/*
 * Sends one chat CMD message per interaction event to another user's chat account. Each public
 * method only chooses the type number and calls send. send reads the current user's profile,
 * attaches it and the server time as message attributes, and hands the message to the chat client.
 * When no profile is available or the target id is empty, nothing is sent.
 */
package cn.misatix.hookup.utils;

import android.text.TextUtils;

import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.net.response.UserDetail;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * Sends the chat CMD messages that MainActivity.onCmdMessageReceived turns into counters and
 * pop-ups: attribute "type" (1 super-like, 2 kiss, 3 visit, 4 like, 5 match, 6 super-like while
 * already matched) plus the sender's from_head, from_nickName, from_userId and server_time (seconds).
 */
public class CmdMsgUtil {

    /**
     * Eagerly created and holds no state, so one instance serves every caller.
     */
    private static final CmdMsgUtil INSTANCE = new CmdMsgUtil();

    public static CmdMsgUtil getInstance() {
        return INSTANCE;
    }

    public void sendSuperLikeCmdMsg(String hxUserId) {
        send(hxUserId, 1);
    }

    public void sendKissCmdMsg(String hxUserId) {
        send(hxUserId, 2);
    }

    public void sendVisitorsCmdMsg(String hxUserId) {
        send(hxUserId, 3);
    }

    public void sendLikeCmdMsg(String hxUserId) {
        send(hxUserId, 4);
    }

    public void sendMatchedCMDMsg(String hxUserId) {
        send(hxUserId, 5);
    }

    public void sendSuperLikeAlreadyMatchedCMDMsg(String hxUserId) {
        send(hxUserId, 6);
    }

    private void send(String hxUserId, int type) {
        UserDetail me = UserUtil.getInstance().latestUserDetail();
        // Returns silently, with no error to the caller, when no profile is loaded or the target
        // id is null or empty.
        if (me == null || TextUtils.isEmpty(hxUserId)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.addBody(new EMCmdMessageBody("interactive"));
        message.setTo(hxUserId);
        message.setAttribute("type", type);
        message.setAttribute("from_head", me.getAvatar());
        message.setAttribute("from_nickName", me.getNickname());
        message.setAttribute("from_userId", me.getId());
        message.setAttribute("server_time", HookupApp.getInstance().getCurrentServerTime());
        // No status callback is set on the message, so send failures are not reported here.
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
