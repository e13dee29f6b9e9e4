/*
 * Second step of password recovery: the user enters the code emailed earlier, while a countdown
 * decides when another email may be requested. The address comes from the hosting
 * ForgotPwdActivity's presenter and is shown highlighted in the hint text. The Next button looks
 * enabled only at exactly four characters, and a click passes the code to the activity for
 * checking. resendVerifyCodeSuccess clears the input and restarts the timer, and onDestroyView
 * cancels it.
 */
package cn.misatix.hookup.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseFragment;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.ForgotPwdActivity;
import cn.misatix.hookup.view.widget.PasswordInputView;

import com.blankj.utilcode.util.SizeUtils;
import com.noober.background.drawable.DrawableCreator;

import java.util.regex.Pattern;

/**
 * 功能描述：找回密码-输入验证码
 */

public class ForgotPwdFragment2 extends BaseFragment {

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
    private TextView mEmailHintTv;
    private PasswordInputView mVerifyPiv;
    private TextView mIntervalTv;

    @Override
    protected int contentView() {
        return R.layout.fragment_forgot_pwd_2;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        ConstraintLayout toolbar = rootView.findViewById(R.id.mTitleBarCl);
        ImageView toolbarIvBack = rootView.findViewById(R.id.mBackIv);
        TextView toolbarTvTitle = rootView.findViewById(R.id.mTitleTv);
        ImageView toolbarIvRight = rootView.findViewById(R.id.mRightIv);
        TextView toolbarTvRight = rootView.findViewById(R.id.mRightTv);
        mEmailHintTv = rootView.findViewById(R.id.mEmailHintTv);
        mVerifyPiv = rootView.findViewById(R.id.mVerifyPiv);
        mIntervalTv = rootView.findViewById(R.id.mIntervalTv);
        TextView mNextTv = rootView.findViewById(R.id.mNextTv);

        // The timer starts as the view is built, so the resend label is disabled from the first
        // tick.
        setEmail();
        mCountDownTimer.start();

        mVerifyPiv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = mVerifyPiv.getText().toString();
                // A length of exactly 4 only changes the look; the click handler accepts any
                // non-empty code.
                mNextTv.setBackground(code.length() != 4 ? unEnabledDrawable : enabledDrawable);
                mNextTv.setTextColor(ContextCompat.getColor(requireContext(),
                        code.length() == 4 ? R.color.C_FF7500 : R.color.C_BFBFBF));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mNextTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ForgotPwdActivity activity = (ForgotPwdActivity) getActivity();
                if (activity == null) return;

                String code = mVerifyPiv.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    mLoading.showErrorMsg(getString(R.string.enter_verification_code));
                    return;
                }
                activity.checkVerifyCode(code);
            }
        });

        // Resends to the address held by the presenter rather than reading input; nothing happens
        // if it is empty, and the label ignores clicks while the countdown has it disabled.
        mIntervalTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ForgotPwdActivity activity = (ForgotPwdActivity) getActivity();
                if (activity == null) return;

                String email = activity.getPresenter().getSendForgotPwdEmail();
                if (TextUtils.isEmpty(email)) return;

                activity.sendVerifyCode(email);
            }
        });
    }

    public void setEmail() {
        ForgotPwdActivity activity = (ForgotPwdActivity) getActivity();
        if (activity == null) return;

        String email = activity.getPresenter().getSendForgotPwdEmail();
        if (TextUtils.isEmpty(email)) return;

        String string = getString(R.string.we_have_sent_a_confirmation_code_email_to, email);
        // 邮箱按字面切分，避免其中的 "+"、"." 等被当作正则
        String[] split = string.split(Pattern.quote(email));
        String htmlStr = "<font color='#6B6B6B'>" + split[0]
                + "</font><font color='#010101'>" + email
                + "</font><font color='#6B6B6B'>" + split[1]
                + "</font>";
        mEmailHintTv.setText(Html.fromHtml(htmlStr));
    }

    public void resendVerifyCodeSuccess() {
        mVerifyPiv.setText("");

        // Cancelling before starting restarts the full 61-second period instead of continuing the
        // old count.
        mCountDownTimer.cancel();
        mCountDownTimer.start();

        setEmail();
    }

    /**
     * Runs 61 seconds with one-second ticks; the label shows whole seconds by integer division, so
     * 60998 ms remaining shows "60 s".
     */
    private final CountDownTimer mCountDownTimer = new CountDownTimer(61000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long interval = millisUntilFinished / 1000;
            // With under a second left the division gives 0, so the finished state is shown at
            // once rather than "0 s".
            if (interval <= 0) {
                mCountDownTimer.onFinish();
                return;
            }
            // A tick can arrive after the view is gone; requireContext then throws and the
            // exception is only logged.
            try {
                String htmlStr = requireContext().getString(R.string.resend_email)
                        + "<font color='#FF7500'> " + interval + " s</font>";
                mIntervalTv.setText(Html.fromHtml(htmlStr));
                mIntervalTv.setEnabled(false);
            } catch (Exception e) {
                L.d("the page view maybe destroyed");
            }
        }

        @Override
        public void onFinish() {
            try {
                String str = "<font color='#FF7500'>"
                        + requireContext().getString(R.string.resend_email) + "</font >";
                mIntervalTv.setText(Html.fromHtml(str));
                // Re-enabling the label is what lets the resend click through again.
                mIntervalTv.setEnabled(true);
            } catch (Exception e) {
                L.d("the page view maybe destroyed");
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further ticks from touching views of the destroyed layout.
        mCountDownTimer.cancel();
    }

}
