/*
 * Shows an account suspension notice. The type passed in the launching intent decides whether the
 * user may leave. The IP-address type, also used when no type is given, hides the close button.
 * Any other type shows it, and it leads to login. The profile button opens feedback with OSS type
 * 2 and leaves this screen open.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseActivity;

public class SuspendedActivity extends BaseActivity {
    /**
     * 界面跳转参数KEY
     */
    public static final String EXT_KEY_SUSPEND_TYPE = "EXT_KEY_SUSPEND_TYPE";

    /**
     * IP下线
     */
    public static final String SUSPEND_TYPE_IP_ADDRESS = "SUSPEND_TYPE_IP_ADDRESS";

    /**
     * 账号下线
     */
    public static final String SUSPEND_TYPE_ACCOUNT = "SUSPEND_TYPE_ACCOUNT";

    @Override
    protected int contentView() {
        return R.layout.activity_suspended;
    }

    @Override
    public boolean isLightMode() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TextView completeMyProfileTv = findViewById(R.id.mCompleteMyProfileTv);
        ImageView closeIv = findViewById(R.id.mCloseIv);
        String type = getIntent().getStringExtra(EXT_KEY_SUSPEND_TYPE);
        // A missing extra is treated as the IP-address type, so the close button stays hidden.
        if (type == null) {
            type = SUSPEND_TYPE_IP_ADDRESS;
        }
        closeIv.setVisibility(type.equals(SUSPEND_TYPE_IP_ADDRESS) ? View.GONE : View.VISIBLE);
        closeIv.setOnClickListener(v -> {
            // Leaving goes to login and finishes this screen, so back does not return to the
            // notice.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
        completeMyProfileTv.setOnClickListener(v -> {
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra("KEY_OSS_TYPE", 2);
            startActivity(intent);
        });
    }
}
