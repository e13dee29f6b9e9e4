/*
 * Builds each image row as an anonymous EaseChatRowImage subclass, so the visibility check runs
 * every time the kit binds a message to the row.
 */
package cn.misatix.hookup.chat;

import android.view.ViewGroup;

import cn.misatix.hookup.R;
import cn.misatix.hookup.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.delegate.EaseImageAdapterDelegate;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;

/**
 * Image rows; a received image the user may not see (UserUtil.isShowMsg) shows the default image
 * instead of the photo.
 */
public class DatingImageAdapterDelegate extends EaseImageAdapterDelegate {

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        return new EaseChatRowImage(parent.getContext(), isSender) {
            @Override
            protected void onSetUpView() {
                super.onSetUpView();
                // Sent images are always shown.
                if (!isSender && !UserUtil.getInstance().isShowMsg(message)) {
                    // Clearing first cancels the Glide load started by super, so that load cannot
                    // finish later and replace the default image.
                    Glide.with(context).clear(imageView);
                    imageView.setImageResource(R.drawable.ease_default_image);
                }
            }
        };
    }
}
