package cn.misatix.hookup.chat;

import com.hyphenate.easeui.delegate.EaseVoiceAdapterDelegate;

/**
 * Voice rows. Registering the app's own delegates turns off the kit's defaults, so voice needs one;
 * playing a voice the user may not hear is stopped by ChatFragment.onBubbleClick.
 */
public class DatingVoiceAdapterDelegate extends EaseVoiceAdapterDelegate {
}
