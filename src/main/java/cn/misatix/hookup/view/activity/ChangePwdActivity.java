/*
 * Screen where the user types a new password twice and submits it to the presenter. initView looks
 * up the views and adds a show/hide toggle to each field. It also watches both fields, so
 * refreshButtonEnableStatus restyles the complete button after every edit. Tapping the button
 * validates both entries, shows a loading dialog and calls setNewPwd. The presenter then reports
 * back through onNewPwdSetSuccess, which shows a message and closes the screen.
 */
package cn.misatix.hookup.view.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.presenter.ChangePwdPresenter;
import cn.misatix.hookup.presenter.contact.ChangePwdContact;
import cn.misatix.hookup.utils.SingleClickListener;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.noober.background.drawable.DrawableCreator;

/**
 * The base activity inflates the layout id from contentView and gets its presenter from
 * initPresenter; mPresenter used in the click handler is that instance.
 */
public class ChangePwdActivity extends BaseMvpActivity<ChangePwdContact.View, ChangePwdPresenter> implements ChangePwdContact.View {


    /**
     * Kept as fields because refreshButtonEnableStatus and the click handler read them after
     * initView returns.
     */
    private EditText mPwdEt;
    private EditText mRePwdEt;
    private TextView mCompleteTv;

    /**
     * Built during field initialisation with the application instance as context, so it exists
     * before the activity's own context is ready: a 180-degree gradient between two colour
     * resources, a ripple, and 30dp rounded corners.
     */
    private final Drawable enabledDrawable = new DrawableCreator.Builder()
            .setGradientColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FC5C38),
                    ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FF7500))
            .setGradientAngle(180)
            .setRipple(true, ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FFFFFF))
            .setCornersRadius(SizeUtils.dp2px(30))
            .build();

    /**
     * Outline-only style with a 1dp stroke and the same 30dp corners as the filled style, so the
     * button keeps its shape when it switches look.
     */
    private final Drawable unEnabledDrawable = new DrawableCreator.Builder()
            .setStrokeColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_BFBFBF))
            .setStrokeWidth(SizeUtils.dp2px(1))
            .setCornersRadius(SizeUtils.dp2px(30))
            .build();

    @Override
    protected int contentView() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        ConstraintLayout rootCl = findViewById(R.id.mRootCl);
        ImageView backIv = findViewById(R.id.mBackIv);
        TextView titleTv = findViewById(R.id.mTitleTv);
        mPwdEt = findViewById(R.id.mPwdEt);
        CheckBox showPwdCb = findViewById(R.id.mShowPwdCb);
        mRePwdEt = findViewById(R.id.mRePwdEt);
        CheckBox reShowPwdCb = findViewById(R.id.mReShowPwdCb);
        mCompleteTv = findViewById(R.id.mCompleteTv);

        showPwdCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Swapping the transformation method moves the cursor, so it is put back at the end;
            // with "abc123" typed, the selection goes to index 6.
            mPwdEt.setSelection(mPwdEt.getText().toString().length());
        });

        reShowPwdCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mRePwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mRePwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            mRePwdEt.setSelection(mRePwdEt.getText().toString().length());
        });

        titleTv.setText(getString(R.string.password));
        backIv.setOnClickListener(v -> {
            finish();
        });

        // Both watchers call the same refresh, so an edit in either field re-checks both fields
        // together.
        mPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshButtonEnableStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRePwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshButtonEnableStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checks run in a fixed order and stop at the first failure: first field empty, first
        // field under 6 characters, then the same two checks on the second field, then equality.
        // For example, "abc12" stops at the length check. "abcdef" with "abcdeg" passes both
        // length checks and fails only the match.
        mCompleteTv.setOnClickListener(v -> {
            String pwd = mPwdEt.getText().toString();
            String rePwd = mRePwdEt.getText().toString();

            if (pwd.isEmpty()) {
                showErrorMsg(getString(R.string.sign_up_password_is_required));
                return;
            }

            if (pwd.length() < 6) {
                showErrorMsg(getString(R.string.sign_up_password_is_too_short));
                return;
            }

            if (rePwd.isEmpty()) {
                showErrorMsg(getString(R.string.sign_up_password_is_required));
                return;
            }

            if (rePwd.length() < 6) {
                showErrorMsg(getString(R.string.sign_up_password_is_too_short));
                return;
            }

            if (!pwd.equals(rePwd)) {
                showErrorMsg(getString(R.string.inconsistent_password));
                return;
            }

            // The dialog is shown before the presenter call so that it covers the request while it
            // is running.
            showLoadingDialog(ChangePwdActivity.this, "");
            mPresenter.setNewPwd(pwd);
        });

        // Tapping the root layout outside the inputs hides the soft keyboard.
        rootCl.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                KeyboardUtils.hideSoftInput(ChangePwdActivity.this);
            }
        });
    }

    /**
     * The button looks active only when neither field is empty. Length and matching are not
     * checked here, so "abc" in both fields looks active, but the click handler still rejects it.
     * This only restyles the button and never disables it.
     */
    private void refreshButtonEnableStatus() {
        if (mPwdEt.getText().toString().isEmpty()) {
            mCompleteTv.setBackground(unEnabledDrawable);
            mCompleteTv.setTextColor(ContextCompat.getColor(this, R.color.C_BFBFBF));
            return;
        }

        if (mRePwdEt.getText().toString().isEmpty()) {
            mCompleteTv.setBackground(unEnabledDrawable);
            mCompleteTv.setTextColor(ContextCompat.getColor(this, R.color.C_BFBFBF));
            return;
        }

        mCompleteTv.setBackground(enabledDrawable);
        mCompleteTv.setTextColor(ContextCompat.getColor(this, R.color.C_FFFFFF));
    }

    @Override
    public ChangePwdPresenter initPresenter() {
        return new ChangePwdPresenter();
    }

    @Override
    public void onNewPwdSetSuccess() {
        showMsg(getString(R.string.success));
        finish();
    }
}
