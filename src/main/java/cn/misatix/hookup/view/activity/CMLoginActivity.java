/*
 * Runs the email and password login screen: initView wires the inputs, the agreement text and the
 * click checks, and the view model's loginResult decides whether to move on. Login and sign-up
 * both require the agreement checkbox; if it is unchecked, a popup points at the box instead. A
 * successful login opens CMMainActivity and closes this screen. The screen also closes when a
 * RegisterCompleteEvent arrives over EventBus, which it joins in initView and leaves in onDestroy.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvvmActivity;
import cn.misatix.hookup.event.RegisterCompleteEvent;
import cn.misatix.hookup.net.Url;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.viewmodel.CMLoginViewModel;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CMLoginActivity extends BaseMvvmActivity<CMLoginViewModel> {
    /**
     * These are fields because the click listeners and showAgreementPop read them after initView
     * returns; mContentCl is the popup's anchor.
     */
    private CheckBox mAgreementCb;
    private ConstraintLayout mContentCl;
    @Override
    public CMLoginViewModel initViewModel() {
        return new ViewModelProvider(this).get(CMLoginViewModel.class);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_login_cm;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // This is paired with the unregister in onDestroy; without it onRegisterCompleteEvent is
        // never delivered.
        EventBus.getDefault().register(this);
        EditText mEmailEt = findViewById(R.id.mEmailEt);
        EditText mPwdEt = findViewById(R.id.mPwdEt);
        TextView loginTv = findViewById(R.id.mLoginTv);
        TextView signUpTv = findViewById(R.id.mSignUpTv);
        mAgreementCb = findViewById(R.id.mAgreementCb);
        TextView agreementTv = findViewById(R.id.mAgreementTv);
        CheckBox showPwdCb = findViewById(R.id.mShowPwdCb);
        mContentCl = findViewById(R.id.mContentCl);
        loginTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The checks run in order (agreement, empty email, email format, empty password),
                // and the first failure ends the click, so the view model only gets a well-formed
                // email and a non-empty password.
                if (!mAgreementCb.isChecked()) {
                    showAgreementPop();
                    return;
                }
                String email = mEmailEt.getText().toString();
                String password = mPwdEt.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    mLoading.showErrorMsg(getString(R.string.email_is_required));
                    return;
                }
                if (!RegexUtils.isEmail(email)) {
                    mLoading.showErrorMsg(getString(R.string.error_email_format));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    mLoading.showErrorMsg(getString(R.string.password_is_required));
                    return;
                }
                mViewModel.login(email, password);
            }
        });
        showPwdCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // 选中时显示密码
                mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                // 未选中时隐藏密码
                mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // 将光标移动到文本末尾
            mPwdEt.setSelection(mPwdEt.getText().toString().length());
        });
        signUpTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (!mAgreementCb.isChecked()) {
                    showAgreementPop();
                    return;
                }
                // This activity stays open behind the register screen and finishes itself if a
                // RegisterCompleteEvent is later received.
                startActivity(new Intent(CMLoginActivity.this, CMRegisterActivity.class));
            }
        });
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(R.string.login_agreement));
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The package name, a fixed android platform and the CHANNEL manifest meta-data go
                // in as query parameters; the privacy span builds the same query on another page
                // path.
                String url = Url.baseUrl + "index/webpage/useagreement?package_name="+
                        AppUtils.getAppPackageName() + "&platform=android" +
                        "&channel=" + MetaDataUtils.getMetaDataInApp("CHANNEL");
                Intent intent = new Intent(CMLoginActivity.this, WebActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = Url.baseUrl + "index/webpage/privacypolicy?package_name=" +
                        AppUtils.getAppPackageName() + "&platform=android" +
                        "&channel=" + MetaDataUtils.getMetaDataInApp("CHANNEL");
                Intent intent = new Intent(CMLoginActivity.this, WebActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        };
        // The offsets are fixed, end-exclusive character indexes into login_agreement, so every
        // translation must keep the link words at 62 to 74 and 79 to 93; setSpan throws if the
        // text is shorter than 93 characters.
        spannableStringBuilder.setSpan(userAgreement, 62, 74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacy, 79, 93, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two color span objects are needed because one span instance holds only one range, and
        // setting it again would move it.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.C_010101));
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.C_010101));
        spannableStringBuilder.setSpan(foregroundColorSpan, 62, 74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan1, 79, 93, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops a tapped link from flashing a background.
        agreementTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreementTv.setText(spannableStringBuilder);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the links show but
        // do nothing.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showAgreementPop(){
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_agreement, null);
        PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(inflate);
        popupWindow.setOutsideTouchable(true);
        // With BOTTOM gravity, y counts up from the bottom edge, so height minus checkbox top puts
        // the popup's bottom at the checkbox top. For example, a height of 1600 and a top of 1400
        // give 200. The navigation bar height is added when it is visible.
        popupWindow.showAtLocation(mContentCl, Gravity.START| Gravity.BOTTOM, (int) mAgreementCb.getX() - SizeUtils.dp2px(15), mContentCl.getHeight() - mAgreementCb.getTop() + (BarUtils.isNavBarVisible(this) ? BarUtils.getNavBarHeight() : 0));
    }

    /**
     * This is delivered on the main thread, so finish() runs on the UI thread whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterCompleteEvent(RegisterCompleteEvent event) {
        finish();
    }

    @Override
    public void initObserver() {
        super.initObserver();
        mViewModel.loginResult.observe(this, aBoolean -> {
            // A false result keeps the user here to try again.
            if (!aBoolean) {
                return;
            }
            startActivity(new Intent(this, CMMainActivity.class));
            // Finishing takes login off the back stack, so Back from the main screen does not
            // return here.
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
