/*
 * Builds text rows as an anonymous EaseChatRowText subclass. Its setup lets the kit bind the text
 * first, then overwrites it for hidden received messages.
 */
package cn.misatix.hookup.chat;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.utils.UserUtil;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseTextAdapterDelegate;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;

/**
 * Text rows except warnings; a received text the user may not read (UserUtil.isShowMsg) shows the
 * "new message" placeholder instead of its content.
 */
public class DatingTextAdapterDelegate extends EaseTextAdapterDelegate {

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // Warning messages are also TXT, so they are refused here and left to
        // WarningAdapterDelegate; without this check both delegates would claim them.
        return super.isForViewType(item, position) && !WarningAdapterDelegate.isWarning(item);
    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        return new EaseChatRowText(parent.getContext(), isSender) {
            @Override
            public void onSetUpView() {
                // super fills the content view first, and the placeholder then overwrites it.
                super.onSetUpView();
                if (!isSender && !UserUtil.getInstance().isShowMsg(message)) {
                    ((TextView) findViewById(R.id.tv_chatcontent)).setText(R.string.you_got_a_new_message);
                }
            }
        };
    }
}
