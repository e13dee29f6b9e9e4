/*
 * Runs the identity-verification screen: it fetches the user's verification status through the
 * presenter and shows either the normal hint or the failed state with the rejected photo. It also
 * lets the user take a photo after camera and permission checks, receives the photo path through
 * onNewIntent and uploads it through the presenter. The fields mNewPhotoPath and
 * mAvatarCheckFailed are shared state that decide what the main button does. With no photo it
 * opens the camera, after a failed avatar check it shakes the title, with a photo of 50 KB or less
 * it shows an error, and otherwise it uploads. Presenter callbacks move mMultiStateView between
 * loading, content and error.
 */
package cn.misatix.hookup.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.net.response.VerifyDetailStatusResp;
import cn.misatix.hookup.presenter.VerifySamplePresenter;
import cn.misatix.hookup.presenter.contact.VerifySampleContact;
import cn.misatix.hookup.view.widget.CompatAlertDialog;
import cn.misatix.hookup.view.widget.CornerImageView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.kennyc.view.MultiStateView;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;

import java.io.File;

public class VerifySampleActivity extends BaseMvpActivity<VerifySampleContact.View, VerifySamplePresenter> implements VerifySampleContact.View {

    /**
     * 照片路径参数名
     */
    public static final String PHOTO_PATH = "PHOTO_PATH";
    private MultiStateView mMultiStateView;
    private CornerImageView mMyPhotoCiv;
    private ImageView mVerifyFailed;
    private TextView mAddPhotoTv, mRetakeTv,
            mVerifyFailedTitleTv, mVerifyDetailInfoTv, mVerifyFailedHintTv, mGetVerifyTv,
            //头像检测失败相关的view
            mCheckFailedTitleTv, //头像检测失败标题
            mFailedDescTv;//头像检测失败描述

    private ImageView mCheckFailedMaskIv, //头像检测失败后的遮罩层
            mMaskCloseIv; //点击关闭头像检测失败后的遮罩层
    /**
     * Local file path of the photo just taken; null or empty means no photo yet. It is set in
     * onNewIntent and reset to null whenever the failed-check overlay is closed.
     */
    private String mNewPhotoPath;
    /**
     * Set true only through onAvatarCheckFailed; while it is true, the main button never uploads.
     */
    private boolean mAvatarCheckFailed;//头像是否检测失败，用于上面的显示和动画

    @Override
    public void initView(final Bundle savedInstanceState) {
        ImageView backIv = findViewById(R.id.mBackIv);
        TextView titleTv = findViewById(R.id.mTitleTv);
        mMultiStateView = findViewById(R.id.mMultiStateView);
        CornerImageView poseSampleCiv = findViewById(R.id.mPoseSampleCiv);
        ConstraintLayout myPoseCl = findViewById(R.id.mMyPoseCl);
        mMyPhotoCiv = findViewById(R.id.mMyPhotoCiv);
        mAddPhotoTv = findViewById(R.id.mAddPhotoTv);
        mRetakeTv = findViewById(R.id.mRetakeTv);
        mVerifyFailed = findViewById(R.id.mVerifyFailed);
        mVerifyFailedTitleTv = findViewById(R.id.mVerifyFailedTitleTv);
        mVerifyDetailInfoTv = findViewById(R.id.mVerifyDetailInfoTv);
        mVerifyFailedHintTv = findViewById(R.id.mVerifyFailedHintTv);
        mGetVerifyTv = findViewById(R.id.mGetVerifyTv);
        //以下认证失败部分细节view
        mCheckFailedTitleTv = findViewById(R.id.mCheckFailedTitleTv);
        mFailedDescTv = findViewById(R.id.mFailedDescTv);
        mCheckFailedMaskIv = findViewById(R.id.mCheckFailedMaskIv);
        mMaskCloseIv = findViewById(R.id.mMaskCloseIv);


        titleTv.setText(getString(R.string.verification));
        mMultiStateView = findViewById(R.id.mMultiStateView);
        TextView retryTv = findViewById(R.id.mRetryTv);

        backIv.setOnClickListener(v -> finish());
        // Closing the overlay passes false, which also throws away the current photo, so the user
        // has to take a new one.
        mMaskCloseIv.setOnClickListener(v -> toggleAvatarCheckFailedView("", false));


        // The branch depends on whether a photo exists, then on the failed-check flag, then on
        // file size, in that order.
        mGetVerifyTv.setOnClickListener(v -> {
            if (mNewPhotoPath == null || mNewPhotoPath.isEmpty()) {
                if (!checkCamera()) {
                    return;
                }
                VerifySampleActivityPermissionsDispatcher.startTakePhotoWithPermissionCheck(VerifySampleActivity.this);

            } else {
                File file = new File(mNewPhotoPath);
                if (mAvatarCheckFailed) {
                    //头像检测失败，抖动标题提示
                    TranslateAnimation animation = new TranslateAnimation(-10, 10, 0, 0);
                    animation.setDuration(100);
                    animation.setRepeatCount(3);
                    animation.setInterpolator(new CycleInterpolator(5));
                    mCheckFailedTitleTv.startAnimation(animation);
                } else if (file.length() <= 50 * 1024) {
                    showErrorMsg(getString(R.string.min_pic_error));
                } else {
                    // The result comes back as onVerifyPhotoUploadSuccess or onAvatarCheckFailed.
                    showLoadingDialog(VerifySampleActivity.this, null);
                    mPresenter.uploadVerifyPhoto(mNewPhotoPath);
                }
            }
        });

        poseSampleCiv.setRoundCorner(SizeUtils.dp2px(8));
        poseSampleCiv.setImageResource(R.drawable.ic_verify_sample_style);

        mMyPhotoCiv.setRoundCorner(SizeUtils.dp2px(8));

        mRetakeTv.setOnClickListener(v -> {
            if (!checkCamera()) {
                return;
            }
            VerifySampleActivityPermissionsDispatcher.startTakePhotoWithPermissionCheck(VerifySampleActivity.this);
        });

        myPoseCl.setOnClickListener(v -> {
            // Opens the camera when no photo exists yet, or when the layout reports itself
            // enabled.
            if (mNewPhotoPath == null || myPoseCl.isEnabled()) {
                if (!checkCamera()) {
                    return;
                }
                VerifySampleActivityPermissionsDispatcher.startTakePhotoWithPermissionCheck(VerifySampleActivity.this);
            }
        });

        retryTv.setOnClickListener(v -> {
            // Shows the loading state only when it is not already showing, then asks for the
            // status again.
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.LOADING) {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
            mPresenter.getVerifyDetail();
        });
        // Initial status fetch; it ends in getVerifyDetailSuccess or getVerifyDetailFailed.
        mPresenter.getVerifyDetail();
    }

    /**
     * 检测摄像头设备是否可用
     */
    private boolean checkCamera() {
        try {
            CameraManager cameraManager = (CameraManager) this.getSystemService(CAMERA_SERVICE);
            String[] cameraIds = cameraManager.getCameraIdList();
            boolean canUseCamera = false;

            // One camera facing back or front is enough. A device with only external cameras, or
            // any exception (for example CameraAccessException), gives false.
            for (String cameraId : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && (facing == CameraCharacteristics.LENS_FACING_BACK
                        || facing == CameraCharacteristics.LENS_FACING_FRONT)) {
                    canUseCamera = true;
                }
            }
            return canUseCamera;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void onAvatarCheckFailed(String msg, String avatarLocationPath) {


        toggleAvatarCheckFailedView(msg, true);


    }

    /**
     * With check true, it shows the reason text and the mask over the photo. With false, it hides
     * them and also resets the photo state so the screen is back to "add photo".
     */
    private void toggleAvatarCheckFailedView(String reason, boolean check) {
        this.mAvatarCheckFailed = check;
        if (check) {
            mCheckFailedTitleTv.setVisibility(View.VISIBLE);
            mFailedDescTv.setVisibility(View.VISIBLE);
            mFailedDescTv.setText(reason);
            mCheckFailedMaskIv.setVisibility(View.VISIBLE);
            mMaskCloseIv.setVisibility(View.VISIBLE);
        } else {
            mCheckFailedTitleTv.setVisibility(View.GONE);
            mFailedDescTv.setVisibility(View.GONE);
            mCheckFailedMaskIv.setVisibility(View.GONE);
            mMaskCloseIv.setVisibility(View.GONE);

            // Dropping the path makes the next tap on the main button start the camera instead of
            // resubmitting the rejected photo.
            mNewPhotoPath = null;
            mMyPhotoCiv.setImageResource(R.color.C_FF7500);
            mAvatarCheckFailed = false;

            mAddPhotoTv.setVisibility(View.VISIBLE);
            mRetakeTv.setVisibility(View.GONE);
        }
    }

    /**
     * Reached only through the dispatcher, once the camera permission is held or has just been
     * granted.
     */
    public void startTakePhoto() {
        startActivity(new Intent(VerifySampleActivity.this, CameraActivity.class));
    }

    /**
     * Called when the camera permission is denied and no rationale can be shown; the positive
     * button opens this app's system settings page so the user can grant it there.
     */
    public void onCameraPermissionDeniedForever() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("Permission Denied")
                .setMessage(getString(R.string.camera_permission_denied_desc))
                .setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton("Go Settings", (dialog1, which) -> {
                    dialog1.dismiss();

                    PermissionUtils.launchAppDetailsSettings();

                }).create();
        CompatAlertDialog.fixShow(dialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher so that a grant for its request resumes
        // startTakePhoto.
        VerifySampleActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_verify_sample;
    }

    @Override
    public VerifySamplePresenter initPresenter() {
        return new VerifySamplePresenter();
    }

    @Override
    public void getVerifyDetailSuccess(VerifyDetailStatusResp verifyDetailStatusResp) {
        // Verify state 3 is the failed case: the failure title, hint and badge are shown and the
        // button text becomes "retake".
        mVerifyFailedTitleTv.setVisibility(verifyDetailStatusResp.getVerifyState() == 3 ? View.VISIBLE : View.GONE);
        mVerifyFailedHintTv.setVisibility(verifyDetailStatusResp.getVerifyState() == 3 ? View.VISIBLE : View.GONE);
        if (verifyDetailStatusResp.getVerifyState() == 3) {
            mVerifyDetailInfoTv.setText(getString(R.string.verify_failed_info));
            mGetVerifyTv.setText(getString(R.string.retake_my_photo));
            mVerifyFailed.setVisibility(View.VISIBLE);
            // Appends image-processing query parameters to the rejected photo's URL so that a
            // resized version is loaded into the photo view.
            Glide.with(VerifySampleActivity.this).load(verifyDetailStatusResp.getFailedPicUrl() + "?x-oss-process=image/resize,m_fill,h_253,w_167")
                    .into(mMyPhotoCiv);
            mAddPhotoTv.setVisibility(View.GONE);
        } else {
            mVerifyDetailInfoTv.setText(getString(R.string.verify_hint));
            mGetVerifyTv.setText(getString(R.string.get_verified));
            mVerifyFailed.setVisibility(View.GONE);
            mAddPhotoTv.setVisibility(View.VISIBLE);
        }
        mVerifyDetailInfoTv.setVisibility(View.VISIBLE);

        // The state is changed only when it differs, and the same holds for the ERROR switch
        // below.
        if (mMultiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    public void getVerifyDetailFailed() {
        if (mMultiStateView.getViewState() != MultiStateView.ViewState.ERROR) {
            mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
        }
    }

    @Override
    public void onVerifyPhotoUploadSuccess() {
        // The dialog cannot be cancelled, so Done is the only way out; it returns RESULT_OK to the
        // caller and closes this screen.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_verify_photo_upload_finish) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView doneTv = v.findViewById(R.id.mDoneTv);

                doneTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                });
            }
        })
                .setCancelable(false)
                .setMaskColor(ContextCompat.getColor(this, R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;
        String mPhotoPath = intent.getStringExtra(PHOTO_PATH);
        if (mPhotoPath != null && !mPhotoPath.isEmpty()) {
            // Must run before mNewPhotoPath is assigned, because closing the overlay resets the
            // path to null and would erase the new one.
            toggleAvatarCheckFailedView("", false);
            Uri uri = Uri.fromFile(new File(mPhotoPath));
            Glide.with(VerifySampleActivity.this).load(uri).into(mMyPhotoCiv);
            mNewPhotoPath = mPhotoPath;
            // INVISIBLE, not GONE, keeps the label's space in the layout while the retake option
            // is shown.
            mAddPhotoTv.setVisibility(View.INVISIBLE);
            mRetakeTv.setVisibility(View.VISIBLE);
            mVerifyDetailInfoTv.setText(getString(R.string.verify_hint));
            mGetVerifyTv.setText(getString(R.string.get_verified));
            mVerifyFailed.setVisibility(View.GONE);
            mVerifyFailedTitleTv.setVisibility(View.GONE);
            mVerifyFailedHintTv.setVisibility(View.GONE);
        }
    }
}
