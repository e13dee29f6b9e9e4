/*
 * Runs a two-step email confirmation inside a ViewPager2 with swiping turned off, so only this
 * class moves between pages. sendVerifyCode and checkVerifyCode open a loading dialog and hand the
 * request to the presenter, which answers through the view callbacks. A sent code moves the pager
 * to the second page. A passed check shows a success dialog whose button returns RESULT_OK. The
 * header counter, the back icon and the system back key all depend on the pager's current page.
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
import cn.misatix.hookup.presenter.ConfirmEmailPresenter;
import cn.misatix.hookup.presenter.contact.ConfirmEmailContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.adapter.RegisterAdapter;
import cn.misatix.hookup.view.fragment.ConfirmEmailFragment1;
import cn.misatix.hookup.view.fragment.ConfirmEmailFragment2;

import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;

import java.util.ArrayList;

public class ConfirmEmailActivity extends BaseMvpActivity<ConfirmEmailContact.View, ConfirmEmailPresenter>
        implements ConfirmEmailContact.View {
    /**
     * Holds both pages in pager order; confirmEmailCodeSendSuccess reads index 1 back as
     * ConfirmEmailFragment2, so this order must match that cast.
     */
    private ArrayList<Fragment> mAllFragment;
    private ViewPager2 mFragmentControllerVp;

    @Override
    public void initView(Bundle savedInstanceState) {
        final ImageView mBackIv = findViewById(R.id.mBackIv);
        final TextView mTitleTv = findViewById(R.id.mTitleTv);
        final TextView mRightTv = findViewById(R.id.mRightTv);
        mFragmentControllerVp = findViewById(R.id.mFragmentControllerVp);

        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
        mTitleTv.setText(getString(R.string.email_confirm));
        mRightTv.setText("1/2");
        mRightTv.setVisibility(View.VISIBLE);

        // Rebuilds the counter on each page change as an orange current page number followed by a
        // black /2, e.g. the second page (item 1) shows 2/2.
        mFragmentControllerVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mRightTv.setText(Html.fromHtml("<font color='#FF7500'>" + (mFragmentControllerVp.getCurrentItem() + 1) + "</font><font color='#010101'>/2</font>"));
            }
        });
        mAllFragment = new ArrayList<>();
        mAllFragment.add(new ConfirmEmailFragment1());
        mAllFragment.add(new ConfirmEmailFragment2());
        final RegisterAdapter adapter = new RegisterAdapter(getSupportFragmentManager(), getLifecycle(), mAllFragment);
        // With user input off, pages change only through the setCurrentItem calls in this class.
        mFragmentControllerVp.setUserInputEnabled(false);
        mFragmentControllerVp.setAdapter(adapter);
        // Sets the styled counter for the starting item 0, which reads 1/2.
        mRightTv.setText(Html.fromHtml("<font color='#FF7500'>" + (mFragmentControllerVp.getCurrentItem() + 1) + "</font><font color='#010101'>/2</font>"));

        // Replaces the listener set earlier, so the back icon steps back to the first page from
        // the second and closes the screen only from the first.
        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                int currentItem = mFragmentControllerVp.getCurrentItem();
                switch (currentItem) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        mFragmentControllerVp.setCurrentItem(0);
                        break;
                    case 2:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back icon: from the second page the system back key returns to the first
        // page instead of leaving the screen.
        int currentItem = mFragmentControllerVp.getCurrentItem();
        switch (currentItem) {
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

    @Override
    protected int contentView() {
        return R.layout.activity_confirm_email;
    }

    @Override
    public void confirmEmailCodeSendSuccess() {
        // Moves to the code entry page first, then tells the second fragment the code was sent,
        // but only while that fragment is attached to the activity.
        mFragmentControllerVp.setCurrentItem(1);
        ConfirmEmailFragment2 fragment2 = (ConfirmEmailFragment2) mAllFragment.get(1);
        if (fragment2.isAdded()) {
            fragment2.resendVerifyCodeSuccess();
        }
    }

    @Override
    public void confirmEmailVerifyCodeCheckPass() {
        // Closes the loading dialog opened by checkVerifyCode; the success dialog cannot be
        // cancelled, so its OK button is the only way out and it reports RESULT_OK before
        // finishing.
        dismissLoadingDialog();
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_confirm_email_success) {
                    @Override
                    public void onBind(final CustomDialog dialog, View v) {
                        TextView mOkTv = v.findViewById(R.id.mOkTv);
                        mOkTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }).setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Starts the code send; the loading dialog shows first, and success arrives through
     * confirmEmailCodeSendSuccess.
     */
    public void sendVerifyCode(String email) {
        showLoadingDialog(ConfirmEmailActivity.this, null);
        mPresenter.sendConfirmEmailCode(email);
    }

    /**
     * Starts the code check; a pass arrives through confirmEmailVerifyCodeCheckPass, which closes
     * the loading dialog.
     */
    public void checkVerifyCode(String verifyCode) {
        showLoadingDialog(ConfirmEmailActivity.this, null);
        mPresenter.checkConfirmEmailVerifyCode(verifyCode);
    }

    @Override
    public ConfirmEmailPresenter initPresenter() {
        return new ConfirmEmailPresenter();
    }

    public ConfirmEmailPresenter getPresenter() {
        return mPresenter;
    }
}
