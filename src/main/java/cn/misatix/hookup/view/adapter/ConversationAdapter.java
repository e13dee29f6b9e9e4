package cn.misatix.hookup.view.adapter;

import cn.misatix.hookup.R;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.HxUserInfo;
import cn.misatix.hookup.utils.UserUtil;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.utils.EaseDateUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

/**
 * One row per chat conversation: the last message preview and its time, the unread badge, and the
 * peer's name and avatar.
 */
public class ConversationAdapter extends BaseQuickAdapter<EMConversation, BaseViewHolder> {

    public ConversationAdapter(List<EMConversation> data) {
        super(R.layout.item_conversation, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EMConversation item) {
        //获取此会话的最后一条消息，可能为空
        EMMessage lastMsg = item.getLastMessage();

        // A conversation with no messages shows empty preview text.
        if (lastMsg == null) {
            helper.setText(R.id.mLastMsgTv, "");
        } else {
            EMMessageBody body = lastMsg.getBody();
            if (lastMsg.direct() == EMMessage.Direct.RECEIVE) {
                // An unread incoming message always shows the red placeholder, whatever its body
                // type.
                if (lastMsg.isUnread()) {
                    helper.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.you_got_a_new_message));
                    helper.setTextColor(R.id.mLastMsgTv, getContext().getResources().getColor(R.color.C_FF0000));
                } else if (body instanceof EMTextMessageBody) {
                    //是否显示对方消息内容
                    if (isShowReceiveMsg(lastMsg)) {
                        helper.setText(R.id.mLastMsgTv, EaseSmileUtils.getSmiledText(getContext(), ((EMTextMessageBody) body).getMessage()));
                    } else {
                        helper.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.you_got_a_new_message));
                    }
                    helper.setTextColor(R.id.mLastMsgTv, getContext().getResources().getColor(R.color.C_717171));
                } else if (body instanceof EMImageMessageBody) {
                    helper.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.have_read_photo_msg));
                    helper.setTextColor(R.id.mLastMsgTv, getContext().getResources().getColor(R.color.C_717171));
                } else if (body instanceof EMVoiceMessageBody) {
                    helper.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.have_read_voice_msg));
                    helper.setTextColor(R.id.mLastMsgTv, getContext().getResources().getColor(R.color.C_717171));
                }
            } else {
                //自己发送的消息
                if (body instanceof EMTextMessageBody) {
                    helper.setText(R.id.mLastMsgTv, EaseSmileUtils.getSmiledText(getContext(), ((EMTextMessageBody) body).getMessage()));
                } else if (body instanceof EMImageMessageBody) {
                    helper.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.have_read_photo_msg));
                } else if (body instanceof EMVoiceMessageBody) {
                    helper.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.have_read_voice_msg));
                }
                // Sent messages always use the grey colour, whatever the body type.
                helper.setTextColor(R.id.mLastMsgTv, getContext().getResources().getColor(R.color.C_717171));
            }
            // getMsgTime is epoch milliseconds, wrapped in a Date for formatting.
            helper.setText(R.id.mLastMsgTimeTv, EaseDateUtils.getTimestampString(getContext(), new Date(lastMsg.getMsgTime())));
        }

        int unreadMsgCount = item.getUnreadMsgCount();
        if (unreadMsgCount > 0) {
            // The badge caps at two digits: 150 shows "99+" and 99 shows "99". Zero hides the
            // badge.
            if (unreadMsgCount > 99) {
                helper.setText(R.id.mUnReadMsgTv, "99+");
            } else {
                helper.setText(R.id.mUnReadMsgTv, unreadMsgCount + "");
            }
            helper.setVisible(R.id.mUnReadMsgTv, true);
        } else {
            helper.setVisible(R.id.mUnReadMsgTv, false);
        }

        //头像和环信ID
        CircleImageView mUserHeadCiv = helper.getView(R.id.mUserHeadCiv);
        // The peer's name and avatar come from the local user-info table, keyed by conversation
        // id. Null means no record is stored.
        HxUserInfo hxUserInfo = DB.getInstance().getAppDB().hxUserInfoDao().getHxUserInfo(item.conversationId());
        if (hxUserInfo == null) {
            // Without a record, the first 8 characters of the id stand in for a name. An id
            // shorter than 8 characters throws StringIndexOutOfBoundsException.
            helper.setText(R.id.mConversationIdTv, item.conversationId().substring(0, 8));
            // The application context ties the load to the app rather than to a screen.
            Glide.with(Utils.getApp())
                    .load(R.drawable.ic_def_avatar)
                    .error(R.drawable.ic_def_avatar)
                    .placeholder(R.drawable.ic_def_avatar)
                    .into(mUserHeadCiv);
        } else {
            helper.setText(R.id.mConversationIdTv, hxUserInfo.hxNickName);
            Glide.with(Utils.getApp())
                    .load(hxUserInfo.hxAvatar + "?x-oss-process=image/resize,m_fill,h_88,w_88")
                    .error(R.drawable.ic_def_avatar)
                    .placeholder(R.drawable.ic_def_avatar)
                    .into(mUserHeadCiv);
        }
    }

    /**
     * Decides whether a received text message's content may be shown in the preview.
     */
    private boolean isShowReceiveMsg(EMMessage message) {
        return UserUtil.getInstance().isShowMsg(message);
    }
}
