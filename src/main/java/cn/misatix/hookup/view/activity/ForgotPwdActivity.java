/*
 * Runs the forgot-password flow as three fragment pages in a ViewPager2 that the user cannot
 * swipe, with a styled "n/3" step label. Pages advance only through presenter callbacks: a sent
 * code moves to page 2 and a passed code check moves to page 3. Setting the new password then
 * finishes the activity. The public send, check and set methods forward input to the presenter,
 * and both back paths step back one page, closing only from the first page.
 */
package cn.misatix.hookup.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.presenter.ForgotPwdPresenter;
import cn.misatix.hookup.presenter.contact.ForgotPwdContact;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.adapter.RegisterAdapter;
import cn.misatix.hookup.view.fragment.ForgotPwdFragment1;
import cn.misatix.hookup.view.fragment.ForgotPwdFragment2;
import cn.misatix.hookup.view.fragment.ForgotPwdFragment3;

import java.util.ArrayList;
import java.util.List;

public class ForgotPwdActivity extends BaseMvpActivity<ForgotPwdContact.View, ForgotPwdPresenter> implements ForgotPwdContact.View, UserContact.UserCallback {
    private ViewPager2 mFragmentControllerVp;
    private List<Fragment> mAllFragment;

    @Override
    public void initView(Bundle savedInstanceState) {

        ImageView mBackIv = findViewById(R.id.mBackIv);
        TextView mTitleTv = findViewById(R.id.mTitleTv);
        final TextView mRightTv = findViewById(R.id.mRightTv);
        mFragmentControllerVp = findViewById(R.id.mFragmentControllerVp);

        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                finish();
            }
        });
        mTitleTv.setVisibility(View.INVISIBLE);
        // Plain placeholder until the styled label below replaces it.
        mRightTv.setText("1/3");
        mRightTv.setVisibility(View.VISIBLE);
        mFragmentControllerVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item rather than position and adds one, so index 1
                // shows "2/3" with the step number colored.
                mRightTv.setText(Html.fromHtml("<font color='#FF7500'>" + (mFragmentControllerVp.getCurrentItem() + 1) + "</font><font color='#010101'>/3</font>"));
            }
        });
        // List order matters: index 1 is later cast to ForgotPwdFragment2.
        mAllFragment = new ArrayList<>();
        mAllFragment.add(new ForgotPwdFragment1());
        mAllFragment.add(new ForgotPwdFragment2());
        mAllFragment.add(new ForgotPwdFragment3());

        RegisterAdapter adapter = new RegisterAdapter(getSupportFragmentManager(), getLifecycle(), mAllFragment);
        // Swiping is disabled, so the page changes only through setCurrentItem calls in this
        // class.
        mFragmentControllerVp.setUserInputEnabled(false);
        mFragmentControllerVp.setAdapter(adapter);
        // Sets the styled label right away for the starting item 0, giving "1/3", without waiting
        // for a page callback.
        mRightTv.setText(Html.fromHtml("<font color='#FF7500'>" + (mFragmentControllerVp.getCurrentItem() + 1) + "</font><font color='#010101'>/3</font>"));

        // The toolbar back icon steps back one page, for example from page 3 to page 2, and
        // finishes only from the first page.
        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                switch (mFragmentControllerVp.getCurrentItem()) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        mFragmentControllerVp.setCurrentItem(0);
                        break;
                    case 2:
                        mFragmentControllerVp.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the toolbar back icon, so the system back key also walks back one step before
        // leaving the activity.
        switch (mFragmentControllerVp.getCurrentItem()) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
                mFragmentControllerVp.setCurrentItem(0);
                break;
            case 2:
                mFragmentControllerVp.setCurrentItem(1);
                break;
        }
    }

    public ForgotPwdPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Presenter callback after the code email is sent; it also covers a resend made from page 2.
     */
    @Override
    public void forgotVerifyCodeSendSuccess() {
        mFragmentControllerVp.setCurrentItem(1);
        // The fragment is only told about the resend if it is attached, since the adapter may not
        // have created its view yet.
        ForgotPwdFragment2 fragment2 = (ForgotPwdFragment2) mAllFragment.get(1);
        if (fragment2.isAdded()) {
            fragment2.resendVerifyCodeSuccess();
        }
    }

    @Override
    public void forgotPwdVerifyCodeCheckPass() {
        mFragmentControllerVp.setCurrentItem(2);
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(String email) {
        // A loading dialog is shown before each network call; the presenter side is left to close
        // it.
        showLoadingDialog(this, null);
        mPresenter.sendForgotPwdVerifyCode(email);
    }

    /**
     * 检查验证码
     */
    public void checkVerifyCode(String verifyCode) {
        showLoadingDialog(this, null);
        mPresenter.checkForgotPwdVerifyCode(verifyCode);
    }

    /**
     * 重新设置密码
     */
    public void setNewPwd(String newPwd) {
        // Unlike the other two steps, no loading dialog is shown here.
        mPresenter.setNewPwd(newPwd);
    }

    @Override
    public void onNewPwdSetSuccess() {
        // Closing the activity ends the flow once the presenter reports success.
        finish();
    }

    @Override
    protected int contentView() {
        return R.layout.activity_register;
    }

    @Override
    public ForgotPwdPresenter initPresenter() {
        return new ForgotPwdPresenter(this);
    }
}
