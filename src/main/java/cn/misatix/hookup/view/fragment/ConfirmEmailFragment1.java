/*
 * First step of email confirmation: the user types an address, which is checked and handed to the
 * host ConfirmEmailActivity to send a verification code. The Next button's outline and text color
 * follow whether the field is empty, and the field is prefilled with the saved user email when one
 * exists.
 */
package cn.misatix.hookup.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseFragment;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ConfirmEmailActivity;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.noober.background.drawable.DrawableCreator;

/**
 * Expects to be hosted by ConfirmEmailActivity, which receives the send request.
 */
public class ConfirmEmailFragment1 extends BaseFragment {

    private final Drawable enabledDrawable;
    private final Drawable unEnabledDrawable;

    /**
     * The drawables are built from the application context because a fragment has no context of
     * its own while it is being constructed.
     */
    public ConfirmEmailFragment1() {
        enabledDrawable = new DrawableCreator.Builder()
                .setStrokeColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FF7500))
                .setStrokeWidth(SizeUtils.dp2px(1))
                .setCornersRadius(SizeUtils.dp2px(30))
                .build();

        unEnabledDrawable = new DrawableCreator.Builder()
                .setStrokeColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_BFBFBF))
                .setStrokeWidth(SizeUtils.dp2px(1))
                .setCornersRadius(SizeUtils.dp2px(30))
                .build();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        EditText mEmailEt = view.findViewById(R.id.mEmailEt);
        TextView mNextTv = view.findViewById(R.id.mNextTv);

        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String emailString = mEmailEt.getText().toString();
                // Only emptiness picks the style; a badly formed address still shows the enabled
                // outline until Next is tapped.
                mNextTv.setBackground(TextUtils.isEmpty(emailString) ? unEnabledDrawable : enabledDrawable);
                // Both context branches are the same; only the color id depends on the text.
                mNextTv.setTextColor(ContextCompat.getColor(
                        TextUtils.isEmpty(emailString) ? requireContext() : requireContext(),
                        TextUtils.isEmpty(emailString) ? R.color.C_BFBFBF : R.color.C_FF7500));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mNextTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ConfirmEmailActivity activity = (ConfirmEmailActivity) getActivity();
                if (activity == null) {
                    return;
                }
                String emailString = mEmailEt.getText().toString();
                // Empty input is checked before the format check, so each case shows its own error
                // message.
                if (TextUtils.isEmpty(emailString)) {
                    mLoading.showErrorMsg(getString(R.string.email_is_required));
                    return;
                }
                if (!RegexUtils.isEmail(emailString)) {
                    mLoading.showErrorMsg(getString(R.string.error_email_format));
                    return;
                }
                activity.sendVerifyCode(emailString);
            }
        });

        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        if (userDetail != null) {
            // setText fires the TextWatcher above, so a prefilled address also gives the button
            // its enabled style.
            mEmailEt.setText(userDetail.getEmail());
        }
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_confirm_email_1;
    }
}
