/*
 * Second step of email confirmation: it shows the address a code was sent to, takes the code, and
 * lets the user resend it after a countdown. The host ConfirmEmailActivity keeps the waiting
 * address in its presenter, checks codes, sends codes, and calls resendVerifyCodeSuccess after a
 * resend. A CountDownTimer keeps the resend label disabled while it counts down. It is started in
 * initView, restarted on each resend, and cancelled in onDestroyView.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseFragment;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.ConfirmEmailActivity;
import cn.misatix.hookup.view.widget.PasswordInputView;

import com.blankj.utilcode.util.SizeUtils;
import com.noober.background.drawable.DrawableCreator;

import java.util.regex.Pattern;

public class ConfirmEmailFragment2 extends BaseFragment {

    private PasswordInputView mVerifyPiv;
    private TextView mIntervalTv;
    private TextView mEmailHintTv;

    private final Drawable enabledDrawable;
    private final Drawable unEnabledDrawable;
    /**
     * Runs 61 s with one-second ticks. The first tick arrives just under 61000 ms, and integer
     * division shows it as 60 s.
     */
    private final CountDownTimer mCountDownTimer = new CountDownTimer(61_000, 1_000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long l = millisUntilFinished / 1000;
            // Once less than one second is left, the label switches to its final state at once
            // instead of showing 0 s.
            if (l <= 0) {
                mCountDownTimer.onFinish();
                return;
            }
            // requireContext throws when the fragment is detached, so a tick after the view is
            // gone is only logged.
            try {
                String prefix = requireContext().getString(R.string.resend_email);
                String s = prefix + "<font color='#FF7500'> " + l + " s</font>";
                mIntervalTv.setText(Html.fromHtml(s));
                mIntervalTv.setEnabled(false);
            } catch (Exception e) {
                L.d("the page view maybe destroyed");
            }
        }

        @Override
        public void onFinish() {
            try {
                String s = "<font color='#FF7500'>" + requireContext().getString(R.string.resend_email) + "</font >";
                mIntervalTv.setText(Html.fromHtml(s));
                mIntervalTv.setEnabled(true);
            } catch (Exception e) {
                L.d("the page view maybe destroyed");
            }
        }
    };

    /**
     * Built from the application context because the fragment has no context until it is attached.
     */
    public ConfirmEmailFragment2() {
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
        mVerifyPiv = view.findViewById(R.id.mVerifyPiv);
        mIntervalTv = view.findViewById(R.id.mIntervalTv);
        mEmailHintTv = view.findViewById(R.id.mEmailHintTv);
        TextView mNextTv = view.findViewById(R.id.mNextTv);
        // The address text is set before the timer starts, and the first tick disables the resend
        // label.
        setEmail();
        mCountDownTimer.start();

        mVerifyPiv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String codeString = mVerifyPiv.getText().toString();
                // The enabled style shows only at exactly four characters, but Next sends any
                // non-empty code.
                mNextTv.setBackground(codeString.length() != 4 ? unEnabledDrawable : enabledDrawable);
                mNextTv.setTextColor(ContextCompat.getColor(
                        codeString.length() == 4 ? requireContext() : requireContext(),
                        codeString.length() == 4 ? R.color.C_FF7500 : R.color.C_BFBFBF));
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
                String verifyText = mVerifyPiv.getText().toString();
                if (TextUtils.isEmpty(verifyText)) {
                    mLoading.showErrorMsg(getString(R.string.enter_verification_code));
                    return;
                }
                activity.checkVerifyCode(verifyText);
            }
        });

        // Resend uses the address kept by the host's presenter and does nothing if none is stored.
        mIntervalTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ConfirmEmailActivity activity = (ConfirmEmailActivity) getActivity();
                if (activity == null) {
                    return;
                }
                String emailString = activity.getPresenter().getWaitConfirmEmailAddress();
                if (TextUtils.isEmpty(emailString)) {
                    return;
                }
                activity.sendVerifyCode(emailString);
            }
        });
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_confirm_email_2;
    }

    /**
     * Clearing the input fires the watcher, so the button goes back to its disabled style.
     * Cancelling before start makes the countdown begin again from the full 61 s.
     */
    public void resendVerifyCodeSuccess() {
        mVerifyPiv.setText("");
        mCountDownTimer.cancel();
        mCountDownTimer.start();
        setEmail();
    }

    /**
     * Colors the address dark and the text around it grey. It returns early when detached or when
     * no address is stored.
     */
    public void setEmail() {
        ConfirmEmailActivity activity = (ConfirmEmailActivity) getActivity();
        if (activity == null) {
            return;
        }
        String emailString = activity.getPresenter().getWaitConfirmEmailAddress();
        if (TextUtils.isEmpty(emailString)) {
            return;
        }
        String string = getString(R.string.we_have_sent_a_confirmation_code_email_to, emailString);
        // the address is split on literally, not as a regex
        String[] split = string.split(Pattern.quote(emailString));
        String s = "<font color='#6B6B6B'>" + split[0] + "</font><font color='#010101'>" + emailString + "</font><font color='#6B6B6B'>" + split[1] + "</font>";
        mEmailHintTv.setText(Html.fromHtml(s));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks after the view is gone; initView starts the timer again if a new
        // view is created.
        mCountDownTimer.cancel();
    }
}
