/*
 * Runs a three-page sign-up wizard whose pages reach the shared registerParams through this
 * activity. It then registers, fetches the user detail and opens the main screen. Pages move only
 * through this activity. Nickname and email checks go to the presenter behind a loading dialog,
 * and their callbacks step the pager forward on success. Swiping is disabled. Both the back icon
 * and system back step one page back, and they leave the screen from the first page. After
 * registration, onRegisterSuccess requests the user detail. onUserDetail then records the call
 * status, starts MainActivity, posts RegisterCompleteEvent and finishes. An avatar check failure
 * shows a non-cancelable dialog and moves the pager to the second page.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.event.RegisterCompleteEvent;
import cn.misatix.hookup.net.request.RegisterReq;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.RegisterPresenter;
import cn.misatix.hookup.presenter.contact.CommonContact;
import cn.misatix.hookup.presenter.contact.RegisterContact;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.adapter.RegisterAdapter;
import cn.misatix.hookup.view.fragment.RegisterFragment1Step;
import cn.misatix.hookup.view.fragment.RegisterFragment2Step;
import cn.misatix.hookup.view.fragment.RegisterFragment3Step;

import com.bumptech.glide.Glide;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseMvpActivity<RegisterContact.View, RegisterPresenter> implements RegisterContact.View, UserContact.UserCallback, CommonContact.Callback {

    /**
     * Request object created in the constructor, exposed to the pages through getRegisterParams,
     * and sent as it stands by register().
     */
    public RegisterReq registerParams;

    private ViewPager2 mFragmentControllerVp;
    private RegisterAdapter mAdapter;

    public RegisterActivity() {
        registerParams = new RegisterReq();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ImageView backIv = findViewById(R.id.mBackIv);
        TextView titleTv = findViewById(R.id.mTitleTv);
        TextView mRightTv = findViewById(R.id.mRightTv);
        mFragmentControllerVp = findViewById(R.id.mFragmentControllerVp);

        backIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
        titleTv.setText(getString(R.string.sign_up));
        mRightTv.setText("1/3");
        mRightTv.setVisibility(View.VISIBLE);

        mFragmentControllerVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Shows the selected page as a one-based counter, with the current number colored
                // separately from the "/3". For example, index 1 renders as 2/3.
                int pageIndex = mFragmentControllerVp.getCurrentItem();
                mRightTv.setText(Html.fromHtml("<font color='#FF7500'>" + (pageIndex + 1) + "</font><font color='#010101'>/3</font>"));
            }
        });

        List<Fragment> fragments = new ArrayList<>();

        fragments.add(new RegisterFragment1Step());
        fragments.add(new RegisterFragment2Step());
        fragments.add(new RegisterFragment3Step());

        mAdapter = new RegisterAdapter(getSupportFragmentManager(), getLifecycle(), fragments);
        // With swiping off, only the setCurrentItem calls in this activity change the page.
        mFragmentControllerVp.setUserInputEnabled(false);
        mFragmentControllerVp.setAdapter(mAdapter);
        // Sets the colored counter once the adapter is attached, replacing the plain "1/3" set
        // earlier.
        mRightTv.setText(Html.fromHtml("<font color='#FF7500'>" + (mFragmentControllerVp.getCurrentItem() + 1) + "</font><font color='#010101'>/3</font>"));

        backIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Steps back one page, or closes the activity on the first page. Any other index
                // does nothing.
                int currItem = mFragmentControllerVp.getCurrentItem();
                switch (currItem) {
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
        // Mirrors the back icon, except that on the first page it defers to the default back
        // handling.
        int currItem = mFragmentControllerVp.getCurrentItem();
        switch (currItem) {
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

    public RegisterReq getRegisterParams() {
        return registerParams;
    }

    public void checkNickname(String nickname) {
        // Each presenter call here first shows a loading dialog. The outcome arrives in the
        // matching callback below.
        showLoadingDialog(this, null);
        mPresenter.checkNickname(nickname);
    }

    public void checkEmail(String email) {
        showLoadingDialog(this, null);
        mPresenter.checkEmailExit(email);
    }

    public void register() {
        showLoadingDialog(this, null);
        mPresenter.register(registerParams);
    }

    @Override
    public void onRegisterSuccess(LoginInfo loginInfo) {
        // Registration alone does not leave the screen. The user detail is fetched next, and
        // onUserDetail completes the flow.
        mPresenter.getUserDetailByServer();
    }

    @Override
    public void onUserDetail(UserDetail userDetail) {
        // Records the user-detail call status through the presenter, then starts MainActivity,
        // posts RegisterCompleteEvent and closes this screen, in that order.
        mPresenter.setLauncherAppApiCallStatus("API_USER_DETAIL", 1);
        startActivity(new Intent(this, MainActivity.class));
        EventBus.getDefault().post(new RegisterCompleteEvent());
        finish();
    }

    @Override
    public void onNicknameCheckFinish(boolean isSuccess) {
        // A failed nickname check shows an error and keeps the current page. Success advances one
        // page, for example from index 0 to 1.
        if (!isSuccess) {
            showErrorMsg(getString(R.string.enter_correct_nickname));
            return;
        }
        mFragmentControllerVp.setCurrentItem(mFragmentControllerVp.getCurrentItem() + 1);
    }

    @Override
    public void onEmailCheckFinish(boolean isSuccess) {
        // A failed email check returns without moving the pager or showing a message from this
        // method.
        if (!isSuccess) {
            return;
        }
        mFragmentControllerVp.setCurrentItem(mFragmentControllerVp.getCurrentItem() + 1);
    }

    @Override
    public RegisterPresenter initPresenter() {
        return new RegisterPresenter(this, this);
    }

    @Override
    public void onAvatarCheckFailed(String errorMsg, String localAvatarPath) {
        // Takes the second page's fragment from the adapter at index 1. The retry button uses it
        // to reset the failed-avatar view and reopen the photo format hint.
        RegisterFragment2Step fragment = (RegisterFragment2Step) mAdapter.createFragment(1);
        // The dialog shows the rejected local image and the given error text. Because cancelable
        // is off, it is dismissed only through the retry button.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_avatar_check_failed) {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {
                        CircleImageView avatarCiv = v.findViewById(R.id.mAvatarCiv);
                        TextView failedDescTv = v.findViewById(R.id.mFailedDescTv);
                        TextView retryTv = v.findViewById(R.id.mRetryTv);

                        Glide.with(RegisterActivity.this).load(localAvatarPath).into(avatarCiv);
                        retryTv.setOnClickListener(tempV -> {
                            fragment.toggleAvatarCheckFailedView(true);
                            dialog.dismiss();
                            fragment.showPhotoFormatHintDialog();
                        });
                        failedDescTv.setText(errorMsg);
                    }
                }).setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
        // Moves to the avatar page with a smooth scroll while the dialog is showing.
        mFragmentControllerVp.setCurrentItem(1, true);
    }

    public boolean avatarCheckStatus() {
        // Reads the failed-avatar flag from the fragment the adapter returns for index 1.
        RegisterFragment2Step fragment = (RegisterFragment2Step) mAdapter.createFragment(1);
        return fragment.ismAvatarCheckFailed();
    }

    public void switchPage(int nextPageIndex) {
        // Lets a page move the pager to a given index, with animation.
        mFragmentControllerVp.setCurrentItem(nextPageIndex, true);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_register;
    }
}
