/*
 * Opens one conversation from intent extras and closes at once when the peer id is missing. It
 * reuses the chat layout, pads the title bar below the status bar and hides the header views it
 * does not need. Only on a fresh start does it add CMChatFragment with the chat type and the
 * conversation id as arguments.
 */
package cn.misatix.hookup.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseActivity;
import cn.misatix.hookup.viewmodel.CMChatFragment;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;

/**
 * CM chat screen: hosts CMChatFragment for the one-to-one conversation with EXT_KEY_HX_USER_ID,
 * titled EXT_KEY_NICKNAME. It shares the layout of ChatActivity without the profile strip.
 */
public class CMChatActivity extends BaseActivity {

    @Override
    protected int contentView() {
        return R.layout.activity_chat;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String hxUserId = getIntent().getStringExtra("EXT_KEY_HX_USER_ID");
        // Without the id there is nothing to open, so the screen closes before any view is
        // touched.
        if (StringUtils.isEmpty(hxUserId)) {
            finish();
            return;
        }
        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);
        TextView mTitleTv = findViewById(R.id.mTitleTv);
        // Adds the status bar height to the existing top padding so the bar sits below it; left
        // and right padding are set to zero.
        mTitleBarCl.setPadding(0, BarUtils.getStatusBarHeight() + mTitleBarCl.getPaddingTop(), 0, mTitleBarCl.getPaddingBottom());
        mTitleTv.setText(getIntent().getStringExtra("EXT_KEY_NICKNAME"));
        findViewById(R.id.mBackIv).setOnClickListener(v -> finish());
        findViewById(R.id.mUserProfileCl).setVisibility(View.GONE);
        findViewById(R.id.mFirstChatWarningTv).setVisibility(View.GONE);
        findViewById(R.id.mRightIv).setVisibility(View.GONE);
        findViewById(R.id.mRightTv).setVisibility(View.GONE);
        // After recreation the fragment manager restores the earlier fragment, so adding a new one
        // here would stack a second chat.
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = new Bundle();
        // The chat type and peer id go into the fragment's arguments, which are kept across
        // recreation.
        args.putInt(ChatActivity.CHAT_TYPE, 1);
        args.putString("conversationId", hxUserId);
        CMChatFragment fragment = new CMChatFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mChatControllerFl, fragment)
                .commit();
    }
}
