/*
 * Claims text messages flagged as warnings and builds a WarningRow for each, wrapped in the kit's
 * standard view holder.
 */
package cn.misatix.hookup.chat;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * Warning rows: text messages with the boolean attribute "isWarning", drawn by WarningRow.
 */
public class WarningAdapterDelegate extends EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {

    static boolean isWarning(EMMessage message) {
        // A message without the attribute counts as not a warning, so ordinary text stays with
        // DatingTextAdapterDelegate.
        return message.getBooleanAttribute("isWarning", false);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // Only TXT messages qualify; a warning flag on any other message type is ignored here.
        return item.getType() == EMMessage.Type.TXT && isWarning(item);
    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        return new WarningRow(parent.getContext(), isSender);
    }

    @Override
    protected EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        return new EaseChatRowViewHolder(view, itemClickListener);
    }
}
