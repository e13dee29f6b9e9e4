/*
 * Handles email login and the entry to registration. Both paths stay blocked until the agreement
 * CheckBox is ticked, and until then a popup points at that box. Login checks the fields locally,
 * shows a loading dialog and calls LoginPresenter.login. onLoginSuccess then requests the user
 * detail, and onUserDetail closes the dialog, opens MainActivity and finishes. The fields can be
 * prefilled from saved account info and, in check mode, from review credentials. A global layout
 * listener scrolls the root so the keyboard does not cover the login button, and a
 * RegisterCompleteEvent from EventBus closes the screen.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.AccountInfo;
import cn.misatix.hookup.bean.CheckAccount;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.event.RegisterCompleteEvent;
import cn.misatix.hookup.net.Url;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.LoginPresenter;
import cn.misatix.hookup.presenter.contact.LoginContact;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.utils.ReleaseReviewAccountManager;
import cn.misatix.hookup.utils.ReviewAccountManager;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.TestReviewAccountManager;
import cn.misatix.hookup.view.adapter.AutoScrollAdapter;
import cn.misatix.hookup.view.widget.AutoScrollRecyclerView;
import cn.misatix.hookup.view.widget.NoLineClickSpan;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录，注册页
 */
public class LoginActivity extends BaseMvpActivity<LoginContact.View, LoginPresenter>
        implements LoginContact.View, UserContact.UserCallback {

    /**
     * 登出环信
     */
    public static final String KEY_LOG_OUT_HX = "KEY_LOG_OUT_HX";
    /**
     * Chosen once, when the class loads, by the static block below: ReleaseReviewAccountManager if
     * Url.baseUrl equals the fixed literal, otherwise TestReviewAccountManager. It supplies the
     * default review credentials used in check mode.
     */
    private static ReviewAccountManager mReviewAccountManager;

    static {
        if (Url.baseUrl.equals("https://api.hookup.example/")) {
            mReviewAccountManager = new ReleaseReviewAccountManager();
        } else {
            mReviewAccountManager = new TestReviewAccountManager();
        }
    }

    /**
     * 密码输入框
     */
    private EditText mPwdEt;
    /**
     * 用户协议按钮
     */
    private CheckBox mAgreementCb;
    /**
     * 底部滚动图片布局
     */
    private AutoScrollRecyclerView mAsrv;
    /**
     * 随键盘移动布局
     */
    private ConstraintLayout mRootCl;

    @Override
    protected int contentView() {
        return R.layout.activity_login;
    }

    @Override
    public boolean isLightMode() {
        return false;
    }

    @Override
    public LoginPresenter initPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TextView mTitleTv = findViewById(R.id.mTitleTv);
        mRootCl = findViewById(R.id.mRootCl);
        EditText mEmailEt = findViewById(R.id.mEmailEt);
        mPwdEt = findViewById(R.id.mPwdEt);
        CheckBox mShowPwdCb = findViewById(R.id.mShowPwdCb);
        TextView mLoginTv = findViewById(R.id.mLoginTv);
        TextView mHaveNoAccountTv = findViewById(R.id.mHaveNoAccountTv);
        TextView mSignUpTv = findViewById(R.id.mSignUpTv);
        mAgreementCb = findViewById(R.id.mAgreementCb);
        ImageView mBgMaskIv = findViewById(R.id.mBgMaskIv);
        mAsrv = findViewById(R.id.mAsrv);
        Intent intent = getIntent();
        // A missing extra defaults to false, so logoutHx runs only when the caller passes true.
        if (intent != null && intent.getBooleanExtra(KEY_LOG_OUT_HX, false)) {
            mPresenter.logoutHx();
        }
        //设置底部滚动
        AutoScrollAdapter mAutoScrollAdapter = new AutoScrollAdapter(this);
        mAsrv.setAdapter(mAutoScrollAdapter);
        mSignUpTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        //勾选是否展示密码监听
        mShowPwdCb.setOnCheckedChangeListener((compoundButton, b) -> {
            // b is the new checked state: checked shows the password as plain text, and unchecked
            // masks it.
            if (b) {
                mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Moves the caret back to the end of the text after the transformation changes.
            mPwdEt.setSelection(mPwdEt.getText().toString().length());
        });
        //登录
        mLoginTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // The checks run in this order and stop at the first failure: agreement, empty
                // email, email format, empty password. The keyboard is hidden first so it does not
                // overlap the agreement popup.
                if (!mAgreementCb.isChecked()) {
                    if (KeyboardUtils.isSoftInputVisible(LoginActivity.this)) {
                        KeyboardUtils.hideSoftInput(LoginActivity.this);
                    }
                    showAgreementPop();
                    return;
                }
                String email = mEmailEt.getText().toString();
                String pwd = mPwdEt.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    showErrorMsg(getString(R.string.email_is_required));
                    return;
                }
                if (!RegexUtils.isEmail(email)) {
                    showErrorMsg(getString(R.string.error_email_format));
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    showErrorMsg(getString(R.string.password_is_required));
                    return;
                }
                // The dialog stays up until onUserDetail dismisses it after the second request.
                showLoadingDialog(LoginActivity.this, null);
                mPresenter.login(email, pwd);
            }
        });

        findViewById(R.id.mForgotPwdTv).setOnClickListener(v -> startActivity(new Intent(this, ForgotPwdActivity.class)));
        //注册
        mSignUpTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Uses the same agreement gate as login, so RegisterActivity opens only once the
                // box is ticked.
                if (!mAgreementCb.isChecked()) {
                    if (KeyboardUtils.isSoftInputVisible(LoginActivity.this)) {
                        KeyboardUtils.hideSoftInput(LoginActivity.this);
                    }
                    showAgreementPop();
                    return;
                }
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        //注册EventBus
        EventBus.getDefault().register(this);
        //让界面滚上键盘
        mRootCl.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Runs on every layout pass. Example: a decor height of 2000 and a button bottom of
            // 1700 leave 300 below the button. With the keyboard up and the visible frame ending
            // at 1200, 800 is covered, hiddenHeight is 500 and the layout scrolls by 560. With the
            // keyboard closed the frame reaches 2000, hiddenHeight is -300 and the scroll resets
            // to 0.
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = getWindow().getDecorView().getHeight();
            int mCbToScreenBottom = screenHeight - mLoginTv.getBottom();
            int hiddenHeight = screenHeight - r.bottom - mCbToScreenBottom;
            //键盘遮挡登录按钮时上移布局
            if (hiddenHeight > 0) {
                // The extra 60px leaves a gap between the button and the keyboard edge.
                mRootCl.scrollTo(0, hiddenHeight + 60);
            } else {
                mRootCl.scrollTo(0, 0);
            }
        });
        //点击主布局，防止穿透
        mBgMaskIv.setOnClickListener(v -> {
        });
        initAgreementTextStyle();
        // Saved credentials fill the fields first, and the check-mode block below may overwrite
        // both.
        AccountInfo accountInfo = mPresenter.getAccountInfo();
        if (accountInfo != null) {
            mEmailEt.setText(accountInfo.getEmail());
            mPwdEt.setText(accountInfo.getPwd());
        }
        long currentServerTimeMillis = mPresenter.getCurrentTime();
        //app审核模式时使用固定邮箱
        if (CommonConfig.getInstance().isCheckMode()) {
            // Review credentials are filled only while the presenter's time is at or below the
            // fixed cutoff. After it, check mode leaves the fields as prefilled.
            if (currentServerTimeMillis <= 1697817600000L) {
                String email = mReviewAccountManager.email();
                String pwd = mReviewAccountManager.pwd();
                // The server-supplied pair replaces the defaults only when both account and
                // password are non-empty, so a half-filled pair is ignored.
                CheckAccount reviewAccount = CommonConfig.getInstance().getReviewAccount();
                if (reviewAccount != null) {
                    String emailFromServer = reviewAccount.getAccount();
                    String pwdFromServer = reviewAccount.getPassword();
                    if (!TextUtils.isEmpty(emailFromServer) && !TextUtils.isEmpty(pwdFromServer)) {
                        email = emailFromServer;
                        pwd = pwdFromServer;
                    }
                }
                mEmailEt.setText(email);
                mPwdEt.setText(pwd);
            }
        }
        // Applied once to the prefilled email, then again on every keystroke through the watcher
        // below.
        hidePwdByTestAccount(mEmailEt.getText().toString(), mShowPwdCb);
        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hidePwdByTestAccount(charSequence.toString(), mShowPwdCb);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 根据测试账户隐藏密码
     */
    private void hidePwdByTestAccount(String email, CheckBox mShowPwdCb) {
        // An empty email returns early and leaves the checkbox and the transformation as they
        // were.
        if (email.isEmpty()) {
            return;
        }
        // For the fixed test address the show-password box becomes INVISIBLE, keeping its layout
        // space, and the password is forced back to masked.
        if (email.equals("test.account@mail.example")) {
            //测试账号
            mShowPwdCb.setVisibility(View.INVISIBLE);
            mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            mShowPwdCb.setVisibility(View.VISIBLE);
            // Any other address restores the box and reapplies its current checked state, so
            // leaving the test address keeps the user's choice.
            if (mShowPwdCb.isChecked()) {
                mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }

    }

    /**
     * 登录注册页面-隐私协议
     */
    private void initAgreementTextStyle() {
        TextView mAgreementTv = findViewById(R.id.mAgreementTv);
        // The spans below use fixed character offsets into this string, with the end exclusive: 32
        // to 44 for the user agreement and 49 to 63 for the privacy policy. They must change along
        // with the string's wording, and a string shorter than 63 characters makes setSpan throw
        // IndexOutOfBoundsException.
        String agreement = getString(R.string.login_agreement);
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
        mSpannableStringBuilder.append(agreement);
        NoLineClickSpan mNoLineClickSpan = new NoLineClickSpan(widget -> {
            // Both links build the page address from Url.baseUrl, the package name,
            // platform=android and the CHANNEL meta-data value, then open it in WebActivity
            // through the URL extra.
            String url = Url.baseUrl + "index/webpage/useagreement?" +
                    "package_name=" + AppUtils.getAppPackageName() +
                    "&platform=android" +
                    "&channel=" + MetaDataUtils.getMetaDataInApp("CHANNEL");
            Intent mIntent = new Intent(this, WebActivity.class);
            mIntent.putExtra("URL", url);
            startActivity(mIntent);
        });
        NoLineClickSpan mPrivacySpan = new NoLineClickSpan(widget -> {
            String url = Url.baseUrl + "index/webpage/privacypolicy?" +
                    "package_name=" + AppUtils.getAppPackageName() +
                    "&platform=android" +
                    "&channel=" + MetaDataUtils.getMetaDataInApp("CHANNEL");
            Intent mIntent = new Intent(this, WebActivity.class);
            mIntent.putExtra("URL", url);
            startActivity(mIntent);
        });
        mSpannableStringBuilder.setSpan(mNoLineClickSpan, 32, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableStringBuilder.setSpan(mPrivacySpan, 49, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two color span objects are needed because setting one span object again moves it to the
        // new range instead of adding a second one.
        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.C_FFFFFF));
        ForegroundColorSpan mForegroundColorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.C_FFFFFF));
        mSpannableStringBuilder.setSpan(mForegroundColorSpan, 32, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableStringBuilder.setSpan(mForegroundColorSpan2, 49, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops a tapped link from flashing a background color.
        mAgreementTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mAgreementTv.setText(mSpannableStringBuilder);
        // LinkMovementMethod is what delivers taps to the NoLineClickSpan handlers; without it the
        // text is styled but does not respond.
        mAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        // A successful login does not leave the screen. It chains into fetching the user detail,
        // and navigation happens in onUserDetail.
        mPresenter.getUserDetailByServer();
    }

    @Override
    public void onUserDetail(UserDetail response) {
        dismissLoadingDialog();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 注册成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterCompleteEvent(RegisterCompleteEvent registerCompleteEvent) {
        // Delivered on the main thread, and closes this screen once registration completes.
        finish();
    }

    /**
     * 同意用户协议的提示
     */
    public void showAgreementPop() {
        View mPopView = LayoutInflater.from(this).inflate(R.layout.pop_agreement, null);
        PopupWindow mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(mPopView);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setOutsideTouchable(true);
        // With BOTTOM gravity the y offset counts up from the bottom of the window. Root height
        // minus the checkbox top, plus the nav bar height when that bar shows, lines the popup's
        // bottom edge up with the checkbox top. Example: root 1800, checkbox top 1500 and nav bar
        // 120 give 420. x starts 15dp left of the checkbox.
        mPopupWindow.showAtLocation(mRootCl, Gravity.BOTTOM | Gravity.START, (int) mAgreementCb.getX() - SizeUtils.dp2px(15), mRootCl.getHeight() - mAgreementCb.getTop() + (BarUtils.isNavBarVisible(this) ? BarUtils.getNavBarHeight() : 0));
    }

    @Override
    protected void onResume() {
        // Scrolling restarts on each resume and stops in onStop, so it does not run while the
        // screen is hidden.
        super.onResume();
        //启动底部滚动
        mAsrv.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //停止底部滚动
        mAsrv.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}
