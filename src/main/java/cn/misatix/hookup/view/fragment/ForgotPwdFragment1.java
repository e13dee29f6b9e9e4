/*
 * First step of password recovery: the user types an email, and the Next button's outline and text
 * switch between orange and grey depending on whether the field is empty. A click validates the
 * address and hands it to the hosting ForgotPwdActivity to send a verification code.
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
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.ForgotPwdActivity;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.noober.background.drawable.DrawableCreator;

/**
 * 功能描述：找回密码-输入邮箱
 */

public class ForgotPwdFragment1 extends BaseFragment {

    /**
     * Built from the application instance because the fragment has no context of its own while
     * fields are initialized; the two drawables differ only in stroke color.
     */
    private final Drawable enabledDrawable = new DrawableCreator.Builder()
            .setStrokeColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FF7500))
            .setStrokeWidth(SizeUtils.dp2px(1))
            .setCornersRadius(SizeUtils.dp2px(30))
            .build();
    private final Drawable unEnabledDrawable = new DrawableCreator.Builder()
            .setStrokeColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_BFBFBF))
            .setStrokeWidth(SizeUtils.dp2px(1))
            .setCornersRadius(SizeUtils.dp2px(30))
            .build();

    @Override
    protected int contentView() {
        return R.layout.fragment_forgot_pwd_1;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        EditText mEmailEt = rootView.findViewById(R.id.mEmailEt);
        TextView mNextTv = rootView.findViewById(R.id.mNextTv);

        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s and only tests emptiness, so any non-empty text
                // shows the enabled style, even a malformed address.
                String email = mEmailEt.getText().toString();
                mNextTv.setBackground(TextUtils.isEmpty(email) ? unEnabledDrawable : enabledDrawable);
                mNextTv.setTextColor(ContextCompat.getColor(requireContext(),
                        !TextUtils.isEmpty(email) ? R.color.C_FF7500 : R.color.C_BFBFBF));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Styling does not disable the button; the handler repeats the checks, reporting an empty
        // field first and a badly formed address second.
        mNextTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The cast assumes the host is ForgotPwdActivity; a detached fragment gets null
                // and the click is ignored.
                ForgotPwdActivity activity = (ForgotPwdActivity) getActivity();
                if (activity == null) return;

                String email = mEmailEt.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    mLoading.showErrorMsg(getString(R.string.email_is_required));
                    return;
                }
                if (!RegexUtils.isEmail(email)) {
                    mLoading.showErrorMsg(getString(R.string.error_email_format));
                    return;
                }
                activity.sendVerifyCode(email);
            }
        });
    }

}
