/*
 * Final step of password recovery: on Complete, each password field is checked in turn for being
 * empty, too short and matching the pattern, then the two are compared. Only a password passing
 * every check is handed to ForgotPwdActivity.setNewPwd, and each failure shows one message and
 * stops.
 */
package cn.misatix.hookup.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseFragment;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.ForgotPwdActivity;

import java.util.regex.Pattern;

/**
 * 功能描述：找回密码-设置新密码
 */

public class ForgotPwdFragment3 extends BaseFragment {

    /**
     * The anchors make find require the whole input to be 6 to 20 ASCII letters or digits.
     */
    private final String mPwdPattern = "(^[A-Za-z0-9]{6,20}$)";

    @Override
    protected int contentView() {
        return R.layout.fragment_forgot_pwd_3;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        EditText mPwdEt = rootView.findViewById(R.id.mPwdEt);
        EditText mRePwdEt = rootView.findViewById(R.id.mRePwdEt);
        TextView mCompleteTv = rootView.findViewById(R.id.mCompleteTv);

        mCompleteTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ForgotPwdActivity activity = (ForgotPwdActivity) getActivity();
                if (activity == null) return;

                String pwd = mPwdEt.getText().toString();
                if (pwd.isEmpty()) {
                    mLoading.showErrorMsg(getString(R.string.password_is_required));
                    return;
                }
                // Only inputs under 6 characters get this message; other inputs failing the
                // pattern, including ones over 20 characters, get the letters-and-numbers message.
                if (pwd.length() < 6) {
                    mLoading.showErrorMsg(getString(R.string.sign_up_password_is_too_short));
                    return;
                }
                if (!Pattern.compile(mPwdPattern).matcher(pwd).find()) {
                    mLoading.showErrorMsg(getString(R.string.sign_up_english_letters_and_numbers_only));
                    return;
                }

                String rePwd = mRePwdEt.getText().toString();
                if (rePwd.isEmpty()) {
                    mLoading.showErrorMsg(getString(R.string.password_is_required));
                    return;
                }
                if (rePwd.length() < 6) {
                    mLoading.showErrorMsg(getString(R.string.sign_up_password_is_too_short));
                    return;
                }
                if (!Pattern.compile(mPwdPattern).matcher(rePwd).find()) {
                    mLoading.showErrorMsg(getString(R.string.sign_up_english_letters_and_numbers_only));
                    return;
                }

                // The comparison runs only after both fields pass the same checks, so this message
                // appears only for two valid passwords that differ.
                if (!rePwd.equals(pwd)) {
                    mLoading.showErrorMsg(getString(R.string.different_password));
                    return;
                }

                activity.setNewPwd(pwd);
            }
        });
    }

}
