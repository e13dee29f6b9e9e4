/*
 * Profile tab: shows the signed-in user's cached details (avatar, nickname, age and location, VIP
 * state and expiry, verification state, public id, private-mode switch) and sends taps on to the
 * settings, feedback, moments, membership, edit-profile and verification screens. All displayed
 * data comes from UserUtil's latest user detail. showUserInfo redraws the whole card; it runs when
 * the view is built, when verification returns OK, and on two EventBus events. Private-mode
 * changes go through the presenter, whose answer arrives in onPrivateModeChanged. The EventBus
 * registration made in initView is paired with the unregister in onDestroy.
 */
package cn.misatix.hookup.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseLazyMvpFragment;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;
import cn.misatix.hookup.event.LatestUserInfoEvent;
import cn.misatix.hookup.event.UserDetailUpdateSuccessEvent;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.ProfilePresenter;
import cn.misatix.hookup.presenter.contact.ProfileContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.EditProfileActivity;
import cn.misatix.hookup.view.activity.FeedbackActivity;
import cn.misatix.hookup.view.activity.MainMembershipActivity;
import cn.misatix.hookup.view.activity.MyMomentActivity;
import cn.misatix.hookup.view.activity.SettingsActivity;
import cn.misatix.hookup.view.activity.VerifySampleActivity;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.noober.background.drawable.DrawableCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends BaseLazyMvpFragment<ProfileContact.View, ProfilePresenter> implements ProfileContact.View {
    private CheckBox mPrivateModeCb;
    private CircleImageView mAvatarCiv;
    private TextView mNicknameTv, mAgeAndLocationTv, mGuideOrTimeTv, mUpgradeTv;
    private ImageView mVipStatusIv;
    private TextView mUserIdTv, mVerifyStatusTv, mVerificationTv;
    private ConstraintLayout mInfoCl;
    /**
     * Membership launcher. The Integer input travels as the FEATURE_INDEX_KEY extra. The result is
     * reduced to 1 for RESULT_OK and 0 for anything else. Like every registerForActivityResult
     * call, it is made as a field initializer so that registration happens before the fragment is
     * started.
     */
    private final ActivityResultLauncher<Integer> mVIPLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            Intent intent = new Intent(requireContext(), MainMembershipActivity.class);
            intent.putExtra("FEATURE_INDEX_KEY", input);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK) return 1;
            else return 0;
        }
    }, integer -> {
        // Only an OK result (1) refreshes anything, and then only the VIP parts of the card. A
        // cancelled or failed return (0) leaves the screen unchanged.
        switch (integer) {
            case 1:
                refreshVipStatus();
                break;
        }
    });
    /**
     * Verification launcher. The input value is ignored when the intent is built. An OK result
     * triggers a full showUserInfo redraw, so the verification label picks up the new status from
     * the cached detail.
     */
    private final ActivityResultLauncher<Integer> mVerifyLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        @Override
        public Intent createIntent(@NonNull Context context, Integer requestCode) {
            return new Intent(requireContext(), VerifySampleActivity.class);
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            return resultCode == Activity.RESULT_OK ? 1 : 0;
        }
    }, integer -> {
        switch (integer) {
            case 1:
                showUserInfo();
                break;
        }
    });

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Registered here rather than when the view appears, and released in onDestroy. This lets
        // the two @Subscribe handlers below redraw the card for as long as the fragment exists.
        EventBus.getDefault().register(this);
        ConstraintLayout mVipGuideCl = view.findViewById(R.id.mVipGuideCl);
        TextView mMyMomentTv = view.findViewById(R.id.mMyMomentTv);
        mPrivateModeCb = view.findViewById(R.id.mPrivateModeCb);
        TextView mFeedbackTv = view.findViewById(R.id.mFeedbackTv);
        TextView mSettingsTv = view.findViewById(R.id.mSettingsTv);
        mAvatarCiv = view.findViewById(R.id.mAvatarCiv);
        mNicknameTv = view.findViewById(R.id.mNicknameTv);
        mAgeAndLocationTv = view.findViewById(R.id.mAgeAndLocationTv);
        mVipStatusIv = view.findViewById(R.id.mVipStatusIv);
        mGuideOrTimeTv = view.findViewById(R.id.mGuideOrTimeTv);
        mUpgradeTv = view.findViewById(R.id.mUpgradeTv);
        mInfoCl = view.findViewById(R.id.mInfoCl);
        mUserIdTv = view.findViewById(R.id.mUserIdTv);
        mVerifyStatusTv = view.findViewById(R.id.mVerifyStatusTv);
        mVerificationTv = view.findViewById(R.id.mVerificationTv);

        // Runs before the listeners are set up. If no cached detail exists, it returns early and
        // leaves the card and its click handlers unbound until an event triggers another redraw.
        showUserInfo();

        // A CheckBox flips its own state before this runs, so the handler decides the outcome from
        // the cached mode. Mode 2 means private mode is on: a loading dialog is shown and the
        // presenter toggles the mode, with the box's final state set by onPrivateModeChanged. In
        // any other mode, the click's check is undone at once and the warning dialog decides
        // whether to go on.
        mPrivateModeCb.setOnClickListener(v -> {
            UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
            if (userDetail.getPrivateMode() == 2) {
                showLoadingDialog(requireContext(), null);
                mPresenter.setPrivateMode();
            } else {
                mPrivateModeCb.setChecked(false);
                showPrivateModeWarningDialog();
            }
        });

        mSettingsTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                startActivity(new Intent(requireContext(), SettingsActivity.class));
            }
        });

        mFeedbackTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Intent intent = new Intent(requireContext(), FeedbackActivity.class);
                intent.putExtra("KEY_OSS_TYPE", 2);
                startActivity(intent);
            }
        });
        mVipGuideCl.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Opened with plain startActivity, so no result is read here. Unlike mVIPLauncher,
                // returning from this path does not refresh the VIP badge.
                startActivity(new Intent(getContext(), MainMembershipActivity.class));
            }
        });
        mMyMomentTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                startActivity(new Intent(requireContext(), MyMomentActivity.class));
            }
        });
        mUpgradeTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Reuses the guide's click listener, so both controls open the same membership
                // screen and share its single-click guard.
                mVipGuideCl.performClick();
            }
        });
    }

    /**
     * Cancel only dismisses the dialog, and the box stays unchecked from the earlier click.
     * Turn-on also dismisses first. A non-VIP user is then sent to membership through mVIPLauncher
     * with feature index 0. A VIP user gets the loading dialog and the presenter call, whose
     * answer sets the box.
     */
    private void showPrivateModeWarningDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_open_private_mode_warning) {

            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView cancelTv = v.findViewById(R.id.mCancelTv);
                TextView turnOnTv = v.findViewById(R.id.mTurnOnTv);
                cancelTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        dialog.dismiss();
                    }
                });
                turnOnTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        dialog.dismiss();

                        if (!UserUtil.getInstance().isVip()) {
                            mPrivateModeCb.setChecked(false);
                            mVIPLauncher.launch(0);
                            return;
                        }
                        showLoadingDialog(requireContext(), null);
                        mPresenter.setPrivateMode();
                    }
                });
            }
        }).setCancelable(true)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    /**
     * Each call reads the cached detail afresh and does nothing if it is null. The listeners set
     * here replace the earlier ones and capture this call's userDetail and hashId. Clicks
     * therefore act on the snapshot from the most recent redraw, not on later cache changes.
     */
    public void showUserInfo() {
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        if (userDetail == null) {
            return;
        }
        mInfoCl.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                startActivity(new Intent(requireContext(), EditProfileActivity.class));
            }
        });
        // Appends an image-processing query asking for a 250×250 fill-cropped avatar. The default
        // avatar is shown while loading and if the load fails.
        Glide.with(this)
                .load(userDetail.getAvatar() + "?x-oss-process=image/resize,m_fill,h_250,w_250")
                .error(R.drawable.ic_def_avatar)
                .placeholder(R.drawable.ic_def_avatar)
                .into(mAvatarCiv);
        mNicknameTv.setText(userDetail.getNickname());
        mVipStatusIv.setImageResource(userDetail.isVip() ? R.drawable.ic_vip_state_true : R.drawable.ic_vip_state_false);
        Country countryObj = userDetail.getCountryObj();
        State stateObj = userDetail.getStateObj();
        City cityObj = userDetail.getCityObj();
        // City wins over state, state is used only when there is no city, and the country ISO code
        // is always added. Example: city "Austin" plus iso "US" gives "Austin, US". With no city
        // but state "Texas" it gives "Texas, US". With neither it gives just "US". The text view
        // then shows, for example, "25, Austin, US".
        String location = "";
        if (null != cityObj) location += cityObj.getName() + ", ";
        else if (null != stateObj) location += stateObj.getName() + ", ";
        location += countryObj.getIso();
        mAgeAndLocationTv.setText(userDetail.getAge() + ", " + location);
        // The VIP end time is multiplied by 1000 to turn seconds into milliseconds before
        // formatting. The L suffix keeps the product in long arithmetic. The date pattern uses the
        // device's default locale. Non-VIP users see the unlock prompt instead.
        mGuideOrTimeTv.setText(userDetail.isVip() ? new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(userDetail.getVipEndTime() * 1000L) : getString(R.string.unlock_all_features));
        // VIP users get an outlined pill with a 1dp gold stroke and gold text. Others get a solid
        // gold pill with a white ripple and dark text. refreshVipStatus repeats this styling, so
        // the two must be changed together.
        if (userDetail.isVip()) {
            Drawable drawable = new DrawableCreator.Builder()
                    .setCornersRadius(SizeUtils.dp2px(30))
                    .setStrokeColor(ContextCompat.getColor(requireContext(), R.color.C_FFD354))
                    .setStrokeWidth(SizeUtils.dp2px(1))
                    .build();
            mUpgradeTv.setBackground(drawable);
            mUpgradeTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.C_FFD354));
        } else {
            Drawable drawable = new DrawableCreator.Builder()
                    .setCornersRadius(SizeUtils.dp2px(30))
                    .setSolidColor(ContextCompat.getColor(requireContext(), R.color.C_FFD354))
                    .setRipple(true, ContextCompat.getColor(requireContext(), R.color.C_FFFFFF))
                    .build();
            mUpgradeTv.setBackground(drawable);
            mUpgradeTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.C_262626));
        }
        // A status value outside 0–3 matches no case and leaves the label's previous text and
        // color in place.
        switch (userDetail.getVerifyStatus()) {
            case 0://未认证
                mVerifyStatusTv.setText(getString(R.string.verify_now));
                mVerifyStatusTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.C_FFD354));
                break;
            case 1://处理中
                mVerifyStatusTv.setText(getString(R.string.processing));
                mVerifyStatusTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.C_717171));
                break;
            case 3://失败
                mVerifyStatusTv.setText(getString(R.string.verify_failed));
                mVerifyStatusTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.C_EE4930));
                break;
            case 2://成功
                mVerifyStatusTv.setText(getString(R.string.verify_success));
                mVerifyStatusTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.C_2BAAFF));
                break;
        }
        // Dispatches on the same captured status as the label. Unverified users get the guide
        // dialog first, while a failed attempt goes straight back to the verification screen.
        // Processing and success only show a message.
        mVerificationTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                switch (userDetail.getVerifyStatus()) {
                    case 0://未认证
                        showVerifyHintDialog();
                        break;
                    case 1://处理中
                        showMsg(getString(R.string.wating_for_verify));
                        break;
                    case 3://失败
                        mVerifyLauncher.launch(1);
                        break;
                    case 2://成功
                        showMsg(getString(R.string.verified_successfully));
                        break;
                }
            }
        });
        // Uses the same rule as the click handler, where mode 2 means on. This keeps the box
        // consistent with the cache after every redraw.
        mPrivateModeCb.setChecked(userDetail.getPrivateMode() == 2);

        // With a non-empty id, the card shows the formatted id with a copy icon at the end side.
        // The relative drawable API places it by layout direction. With an empty or null id, it
        // shows an edit-profile prompt without the icon, and the click below does nothing.
        String hashId = userDetail.getHashId();
        if (!TextUtils.isEmpty(hashId)) {
            mUserIdTv.setText(getString(R.string.hash_id, hashId));
            mUserIdTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_id_copied, 0);
        } else {
            mUserIdTv.setText(getString(R.string.view_and_edit_profile));
            mUserIdTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        mUserIdTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (TextUtils.isEmpty(hashId)) {
                    return;
                }
                ClipboardUtils.copyText(hashId);
                mLoading.showLongMsg(getString(R.string.hash_id_copied));
            }
        });
    }

    /**
     * Redraws only the VIP badge, expiry text and upgrade button from the cached detail, using
     * styling identical to showUserInfo. It is called after the membership screen returns OK.
     * Unlike showUserInfo, it has no null check on the cached detail.
     */
    private void refreshVipStatus() {
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        mVipStatusIv.setImageResource(userDetail.isVip() ? R.drawable.ic_vip_state_true : R.drawable.ic_vip_state_false);
        mGuideOrTimeTv.setText(userDetail.isVip() ? new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(userDetail.getVipEndTime() * 1000L) : getString(R.string.unlock_all_features));
        if (userDetail.isVip()) {
            Drawable drawable = new DrawableCreator.Builder()
                    .setCornersRadius(SizeUtils.dp2px(30))
                    .setStrokeColor(ContextCompat.getColor(requireContext(), R.color.C_FFD354))
                    .setStrokeWidth(SizeUtils.dp2px(1))
                    .build();
            mUpgradeTv.setBackground(drawable);
            mUpgradeTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.C_FFD354));
        } else {
            Drawable drawable = new DrawableCreator.Builder()
                    .setCornersRadius(SizeUtils.dp2px(30))
                    .setSolidColor(ContextCompat.getColor(requireContext(), R.color.C_FFD354))
                    .setRipple(true, ContextCompat.getColor(requireContext(), R.color.C_FFFFFF))
                    .build();
            mUpgradeTv.setBackground(drawable);
            mUpgradeTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.C_262626));
        }
    }

    /**
     * Shows the user's current avatar with the same resize query, but with no placeholder, only an
     * error fallback. The go-to-verify button dismisses the dialog before launching
     * mVerifyLauncher, so the dialog is gone when the verification screen opens.
     */
    private void showVerifyHintDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_user_verify_guide) {

            @Override
            public void onBind(CustomDialog dialog, View v) {
                CircleImageView avatarCiv = v.findViewById(R.id.mCiv);
                TextView goToVerifyTv = v.findViewById(R.id.mGoToVerifyTv);
                TextView maybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);
                Glide.with(ProfileFragment.this)
                        .load(UserUtil.getInstance().latestUserDetail().getAvatar() + "?x-oss-process=image/resize,m_fill,h_250,w_250")
                        .error(R.drawable.ic_def_avatar)
                        .into(avatarCiv);
                maybeLaterTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        dialog.dismiss();
                    }
                });
                goToVerifyTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        dialog.dismiss();
                        mVerifyLauncher.launch(1);
                    }
                });
            }
        }).setCancelable(true)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    @Override
    public ProfilePresenter initPresenter() {
        return new ProfilePresenter();
    }

    /**
     * Delivered on the main thread because it touches views. The redraw runs only when the
     * presenter can read a local detail, although showUserInfo then reads from UserUtil itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserDetailUpdateEvent(UserDetailUpdateSuccessEvent event) {
        UserDetail userDetail = mPresenter.getUserDetailByLocal();
        if (null == userDetail) return;
        showUserInfo();
    }

    /**
     * Redraws without checking anything first. showUserInfo's own null check covers the case where
     * no detail is cached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLatestUserInfoEvent(LatestUserInfoEvent event) {
        showUserInfo();
    }

    /**
     * Presenter callback carrying the resulting mode. This is the only place the box becomes
     * checked after the user turns private mode on.
     */
    @Override
    public void onPrivateModeChanged(boolean isPrivateMode) {
        mPrivateModeCb.setChecked(isPrivateMode);
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_profile;
    }

    /**
     * Left empty: everything displayed comes from the cached detail read in showUserInfo and from
     * the EventBus handlers.
     */
    @Override
    public void loadData() {

    }

    /**
     * Unregistering here keeps EventBus from holding on to, and delivering events to, a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
