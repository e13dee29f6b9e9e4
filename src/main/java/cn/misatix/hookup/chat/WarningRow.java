/*
 * A chat row that inflates a hint layout and, for messages the user sent, puts the message text
 * into it. For received messages the text view keeps whatever the layout holds.
 */
package cn.misatix.hookup.chat;

import android.content.Context;
import android.widget.TextView;

import cn.misatix.hookup.R;

import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

public class WarningRow extends EaseChatRow {

    private TextView mMsgTv;

    public WarningRow(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.layout_chat_hint, this);
    }

    @Override
    protected void onFindViewById() {
        mMsgTv = findViewById(R.id.mMsgTv);
    }

    @Override
    protected void onSetUpView() {
        if (mMsgTv == null || !isSender) {
            return;
        }

        // The cast has no check, so only text messages may be bound to this row.
        EMTextMessageBody messageBody = (EMTextMessageBody) message.getBody();
        mMsgTv.setText(messageBody.getMessage());
    }
}
