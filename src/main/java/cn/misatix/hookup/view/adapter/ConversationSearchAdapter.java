/*
 * Binds chat conversations into search result rows, each showing a preview of the last message, a
 * display name and a round avatar. convert picks the preview text and its colour from the last
 * message's direction, read state and body type. It then looks up a stored user record by
 * conversation id to choose between a stored nickname and avatar or a fallback.
 */
package cn.misatix.hookup.view.adapter;

import cn.misatix.hookup.R;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.HxUserInfo;
import cn.misatix.hookup.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ConversationSearchAdapter extends BaseQuickAdapter<EMConversation, BaseViewHolder> {

    public ConversationSearchAdapter(List<EMConversation> data) {
        super(R.layout.item_conversation_search, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, EMConversation item) {
        EMMessage message = item.getLastMessage();
        // A conversation with no last message shows an empty preview line.
        if (message == null) {
            holder.setText(R.id.mLastMsgTv, "");
        } else {
            EMMessageBody body = message.getBody();
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                // Unread incoming messages of any body type are masked with the new-message string
                // in the C_FF0000 colour, so their content is not previewed.
                if (message.isUnread()) {
                    holder.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.you_got_a_new_message));
                    holder.setTextColor(R.id.mLastMsgTv, getContext().getResources().getColor(R.color.C_FF0000));
                } else {
                    if (body instanceof EMTextMessageBody) {
                        // Read incoming text is shown only when UserUtil allows it; otherwise the
                        // same new-message string appears, but in C_717171 rather than the unread
                        // colour.
                        if (isShowReceiveMsg(message)) {
                            holder.setText(R.id.mLastMsgTv, EaseSmileUtils.getSmiledText(getContext(), ((EMTextMessageBody) body).getMessage()));
                        } else {
                            holder.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.you_got_a_new_message));
                        }
                        holder.setTextColor(R.id.mLastMsgTv, getContext().getResources().getColor(R.color.C_717171));
                    } else if (body instanceof EMImageMessageBody) {
                        holder.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.have_read_photo_msg));
                        holder.setTextColor(R.id.mLastMsgTv, getContext().getResources().getColor(R.color.C_717171));
                    } else if (body instanceof EMVoiceMessageBody) {
                        holder.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.have_read_voice_msg));
                        holder.setTextColor(R.id.mLastMsgTv, getContext().getResources().getColor(R.color.C_717171));
                    }
                }
            } else {
                // Sent messages are previewed whatever UserUtil says, and always use C_717171.
                if (body instanceof EMTextMessageBody) {
                    holder.setText(R.id.mLastMsgTv, EaseSmileUtils.getSmiledText(getContext(), ((EMTextMessageBody) body).getMessage()));
                } else if (body instanceof EMImageMessageBody) {
                    holder.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.have_read_photo_msg));
                } else if (body instanceof EMVoiceMessageBody) {
                    holder.setText(R.id.mLastMsgTv, getContext().getResources().getString(R.string.have_read_voice_msg));
                }
                holder.setTextColor(R.id.mLastMsgTv, getContext().getResources().getColor(R.color.C_717171));
            }
        }
        CircleImageView mIv = holder.getView(R.id.mUserHeadCiv);
        // Queried from the app database through DB on every bind, keyed by the conversation id.
        HxUserInfo hxUserInfo = DB.getInstance().getAppDB().hxUserInfoDao().getHxUserInfo(item.conversationId());
        if (hxUserInfo == null) {
            // Without a stored record the row shows the first eight characters of the conversation
            // id. The default avatar is still loaded through Glide, so a pending request for a
            // recycled row's previous avatar is replaced.
            holder.setText(R.id.mConversationIdTv, item.conversationId().substring(0, 8));
            Glide.with(getContext()).load(R.drawable.ic_def_avatar)
                    .error(R.drawable.ic_def_avatar)
                    .placeholder(R.drawable.ic_def_avatar).into(mIv);
        } else {
            holder.setText(R.id.mConversationIdTv, hxUserInfo.hxNickName);

            // A resize query is appended to the avatar URL to request an 88 by 88 image, and the
            // default avatar covers loading and errors.
            Glide.with(getContext()).load(hxUserInfo.hxAvatar + "?x-oss-process=image/resize,m_fill,h_88,w_88")
                    .error(R.drawable.ic_def_avatar)
                    .placeholder(R.drawable.ic_def_avatar).into(mIv);
        }
    }

    /**
     * 是否显示当前消息
     */
    private boolean isShowReceiveMsg(EMMessage msg) {
        // Delegates to the UserUtil singleton and is consulted only for read incoming text
        // messages.
        return UserUtil.getInstance().isShowMsg(msg);
    }
}
