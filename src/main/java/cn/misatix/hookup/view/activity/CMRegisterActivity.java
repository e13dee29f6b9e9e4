/*
 * Collects an email, password, nickname, birthday and cropped avatar, and passes them to the view
 * model's register call. Text watchers, the birthday dialog and the crop result all call
 * checkCompleteEnabled, which only restyles the complete button; the click handler checks every
 * field again itself. The avatar flow is a chain: the photo dialog asks
 * CMRegisterActivityPermissionsDispatcher, which calls getPhotoByCamera or getPhotoByAlbum once
 * permission is held. Their launchers feed a Uri into mCropPhotoLauncher, whose returned file path
 * becomes mAvatarPath. A true registerResult opens CMMainActivity, posts RegisterCompleteEvent and
 * finishes.
 */
package cn.misatix.hookup.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvvmActivity;
import cn.misatix.hookup.event.RegisterCompleteEvent;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.viewmodel.CMRegisterViewModel;

import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.noober.background.drawable.DrawableCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class CMRegisterActivity extends BaseMvvmActivity<CMRegisterViewModel> {

    private CircleImageView mAvatarIv;
    private ImageView mAddPhotoIv;
    private EditText mEmailEt;
    private EditText mPwdEt;
    private EditText mNicknameEt;
    private TextView mBirthdayTv;
    private TextView mCompleteTv;

    private Drawable mUnEnabledDrawable;
    private Drawable mEnabledDrawable;

    /**
     * Stays empty until a crop returns a path. While it is empty the button keeps its disabled
     * style and the complete click rejects the form.
     */
    private String mAvatarPath = "";
    /**
     * Set in the camera contract's createIntent and read back in its parseResult. The capture
     * result carries no Uri of its own, so the output Uri has to be remembered here.
     */
    private Uri mTakePhotoUri;

    @Override
    public CMRegisterViewModel initViewModel() {
        // The provider is scoped to this activity, so the same view model instance survives
        // configuration changes.
        return new ViewModelProvider(this).get(CMRegisterViewModel.class);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ImageView mBackIv = findViewById(R.id.mBackIv);
        TextView mTitleTv = findViewById(R.id.mTitleTv);
        mAvatarIv = findViewById(R.id.mAvatarIv);
        mAddPhotoIv = findViewById(R.id.mAddPhotoIv);
        mEmailEt = findViewById(R.id.mEmailEt);
        mPwdEt = findViewById(R.id.mPwdEt);
        mNicknameEt = findViewById(R.id.mNicknameEt);
        mBirthdayTv = findViewById(R.id.mBirthdayTv);
        CheckBox mShowPwdCb = findViewById(R.id.mShowPwdCb);
        mCompleteTv = findViewById(R.id.mCompleteTv);
        ConstraintLayout mRootCl = findViewById(R.id.mRootCl);

        // A tap on the empty background closes the soft keyboard.
        mRootCl.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                KeyboardUtils.hideSoftInput(CMRegisterActivity.this);
            }
        });

        mTitleTv.setText(getString(R.string.sign_up));

        mAvatarIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showGetPhotoDialog();
            }
        });
        mBirthdayTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showBirthdayDialog();
            }
        });
        // The email, password and nickname watchers each recheck the button style on every edit.
        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkCompleteEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkCompleteEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mNicknameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkCompleteEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When checked, the password shows as plain text; when unchecked, it is masked again.
        mShowPwdCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Swapping the transformation method can move the cursor, so it is put back at the end
            // of the text.
            mPwdEt.setSelection(mPwdEt.getText().toString().length());
        });

        // The checks run in a fixed order, and the first one that fails shows its message and
        // stops. For example, if both email and password are empty, only the email-required
        // message appears.
        mCompleteTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                String email = mEmailEt.getText().toString();
                if (TextUtils.isEmpty(email)){
                    mLoading.showErrorMsg(getString(R.string.email_is_required));
                    return;
                }

                // A non-empty email that fails RegexUtils' email pattern is rejected here, before
                // the password is read.
                if (!RegexUtils.isEmail(email)){
                    mLoading.showErrorMsg(getString(R.string.error_email_format));
                    return;
                }

                String pwd = mPwdEt.getText().toString();
                if (TextUtils.isEmpty(pwd)){
                    mLoading.showErrorMsg(getString(R.string.password_is_required));
                    return;
                }

                String nickname = mNicknameEt.getText().toString();
                if (TextUtils.isEmpty(nickname)){
                    mLoading.showErrorMsg(getString(R.string.nickname_is_required));
                    return;
                }

                String birthday = mBirthdayTv.getText().toString();
                // The text stays "Birthday" until the date dialog writes a chosen date, so that
                // text means nothing has been picked.
                if ("Birthday".equals(birthday)){
                    mLoading.showErrorMsg(getString(R.string.birthday_is_required));
                    return;
                }

                // Creating a File from an empty path does not throw. The empty check is evaluated
                // first, so an empty path never reaches exists().
                File file = new File(mAvatarPath);
                // Also rejects a path whose cropped file has been deleted since it was picked.
                if (TextUtils.isEmpty(mAvatarPath) || !file.exists()){
                    mLoading.showErrorMsg(getString(R.string.avatar_is_required));
                    return;
                }
                // Every field has passed its check by this point.
                mViewModel.register(email, pwd, nickname, birthday, mAvatarPath);
            }
        });

        // Disabled style: 30dp rounded corners and a 1dp C_BFBFBF stroke, with no fill.
        mUnEnabledDrawable = new DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(30))
                .setStrokeWidth(SizeUtils.dp2px(1))
                .setStrokeColor(ContextCompat.getColor(this, R.color.C_BFBFBF))
                .build();

        // Enabled style: the same shape with a horizontal (angle 0) gradient between two colour
        // resources and a C_FFFFFF ripple.
        mEnabledDrawable = new DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(30))
                .setRipple(true, ContextCompat.getColor(this, R.color.C_FFFFFF))
                .setStrokeWidth(SizeUtils.dp2px(1))
                .setGradientAngle(0)
                .setGradientColor(ContextCompat.getColor(this, R.color.C_FF7500), ContextCompat.getColor(this, R.color.C_FC5C38))
                .build();

        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });

        // Starts disabled because every field is empty when the screen opens.
        mCompleteTv.setBackground(mUnEnabledDrawable);
    }

    /**
     * Shows a bottom-aligned sheet with camera, album and cancel choices. Each photo choice
     * dismisses the sheet first, then goes through the dispatcher so permission is requested if
     * needed.
     */
    public void showGetPhotoDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_get_photo) {
            @Override
            public void onBind(CustomDialog dialog, View rootView) {
                TextView mTakePhotoTv = rootView.findViewById(R.id.mTakePhotoTv);
                TextView mAlbumTv = rootView.findViewById(R.id.mAlbumTv);
                TextView mCancel = rootView.findViewById(R.id.mCancel);
                mTakePhotoTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        CMRegisterActivityPermissionsDispatcher.getPhotoByCameraWithPermissionCheck(CMRegisterActivity.this);
                    }
                });

                mAlbumTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        CMRegisterActivityPermissionsDispatcher.getPhotoByAlbumWithPermissionCheck(CMRegisterActivity.this);
                    }
                });

                mCancel.setOnClickListener(v -> dialog.dismiss());
            }
        })
                .setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * All three launchers are field initializers, so they register while the activity is being
     * constructed. That is before it starts, which registerForActivityResult requires. The input
     * Uri goes to CropActivity under "EXT_KEY_URI". On RESULT_OK with an intent, the cropped file
     * path comes back under "EXT_KEY_COMPLETE_PHOTO_PATH"; otherwise the result is null.
     */
    private final ActivityResultLauncher<Uri> mCropPhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            Intent cropIntent = new Intent(CMRegisterActivity.this, CropActivity.class);
            cropIntent.putExtra("EXT_KEY_URI", input);
            return cropIntent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    return intent.getStringExtra("EXT_KEY_COMPLETE_PHOTO_PATH");
                }
            }
            return null;
        }
    }, avatarPath -> {
        // Null means the crop was cancelled or returned nothing, so the previous avatar and path
        // stay as they were.
        if (avatarPath == null) return;
        File avatarFile = new File(avatarPath);
        mAvatarPath = avatarPath;
        Glide.with(this).load(UriUtils.file2Uri(avatarFile)).into(mAvatarIv);
        // Hides the add-photo overlay once a real avatar is shown.
        mAddPhotoIv.setVisibility(View.GONE);
        // Rechecks the button, since the avatar is the last field that can complete the form.
        checkCompleteEnabled();
    });

    /**
     * Makes an empty jpg in the cache's photo folder, named after the current millisecond count,
     * and launches the camera to write into it. The FileProvider authority is the package name
     * plus ".fileProvider". It must match a provider declared with that authority, or
     * getUriForFile throws.
     */
    public void getPhotoByCamera() {
        File photoDir = new File(getCacheDir(), "photo");
        try {
            if (!photoDir.exists()) {
                boolean mkdirs = photoDir.mkdirs();
                // If the folder cannot be created, it returns without any message to the user.
                if (!mkdirs) {
                    return;
                }
            }
            File photoFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
            boolean nfile = photoFile.createNewFile();
            // createNewFile returns false when a file of that name already exists, for example two
            // captures in the same millisecond. In that case nothing is launched.
            if (!nfile) {
                L.d("create File is failed");
                return;
            }
            Uri photoUri = FileProvider.getUriForFile(this, AppUtils.getAppPackageName() + ".fileProvider", photoFile);
            mTakePhotoLauncher.launch(photoUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in the front-camera hints and EXTRA_OUTPUT, and remembers the target Uri. On RESULT_OK
     * it returns that stored Uri; otherwise it returns null.
     */
    private final ActivityResultLauncher<Uri> mTakePhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, Uri>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", true);
            takePhotoIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            takePhotoIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);//前置
            takePhotoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);//前置
            // The camera writes the full-size image to this Uri instead of returning a thumbnail.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, input);
            mTakePhotoUri = input;
            return takePhotoIntent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK) {
                if (mTakePhotoUri != null) {
                    return mTakePhotoUri;
                }
            }
            return null;
        }
    }, uri -> {
        // A cancelled capture ends the chain here. A successful one sends the same Uri on to
        // cropping.
        if (uri == null) return;
        mCropPhotoLauncher.launch(uri);
    });

    public void getPhotoByAlbum() {
        // createIntent ignores the Integer input, so the value passed has no effect.
        mSelectPhotoLauncher.launch(0);
    }

    private final ActivityResultLauncher<Integer> mSelectPhotoLauncher = registerForActivityResult(new ActivityResultContract<Integer, Uri>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer integer) {
            // ACTION_PICK on the external images collection. The picked item's content Uri comes
            // back as the result intent's data.
            Intent albumIntent = new Intent(Intent.ACTION_PICK);
            albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            return albumIntent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    return intent.getData();
                }
            }
            return null;
        }
    }, uri -> {
        // Nothing is cropped if the user backed out of the picker.
        if (uri == null) return;
        mCropPhotoLauncher.launch(uri);
    });

    /**
     * Only changes the button's background and text colour. Clicks are always accepted, and the
     * click handler does the real validation. For example, if every text field is filled but no
     * avatar is chosen, the button stays grey.
     */
    public void checkCompleteEnabled() {
        String email = mEmailEt.getText().toString();
        String pwd = mPwdEt.getText().toString();
        String nickname = mNicknameEt.getText().toString();
        String birthday = mBirthdayTv.getText().toString();

        if (TextUtils.isEmpty(email) ||
                TextUtils.isEmpty(pwd) ||
                TextUtils.isEmpty(nickname) ||
                birthday.equals(getString(R.string.birthday)) ||
                TextUtils.isEmpty(mAvatarPath)
        ) {
            mCompleteTv.setBackground(mUnEnabledDrawable);
            mCompleteTv.setTextColor(getColor(R.color.C_BFBFBF));
        } else {
            mCompleteTv.setBackground(mEnabledDrawable);
            mCompleteTv.setTextColor(getColor(R.color.C_FFFFFF));
        }
    }

    private void showBirthdayDialog(){
        // For a current year Y, the year wheel runs from Y-100 to Y-18, so only users aged 18 or
        // older can be picked by year.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int startYear = currentYear - 100;
        int endYear = currentYear - 18;
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_date_picker) {
            @Override
            public void onBind(CustomDialog dialog, View rootView) {
                TextView mCancelTv = rootView.findViewById(R.id.mCancelTv);
                TextView mDoneTv = rootView.findViewById(R.id.mDoneTv);

                WheelYearPicker mYearPicker = rootView.findViewById(R.id.mYearPicker);
                WheelMonthPicker mMonthPicker = rootView.findViewById(R.id.mMonthPicker);
                WheelDayPicker mDayPicker = rootView.findViewById(R.id.mDayPicker);

                // When the year or month changes, the day wheel is reset to that month's length,
                // so impossible days such as a 30th of the second month cannot be chosen.
                mYearPicker.setOnItemSelectedListener((picker, data, position) -> mDayPicker.setYearAndMonth(mYearPicker.getCurrentYear(), mMonthPicker.getCurrentMonth()));
                mMonthPicker.setOnItemSelectedListener((picker, data, position) -> mDayPicker.setYearAndMonth(mYearPicker.getCurrentYear(), mMonthPicker.getCurrentMonth()));

                mYearPicker.setYearFrame(startYear, endYear);

                mDoneTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        // Writes year-month-day with the numbers as the pickers return them,
                        // without zero padding. This is the birthday string sent to register.
                        mBirthdayTv.setText(
                                mYearPicker.getCurrentYear() + "-" +
                                        mMonthPicker.getCurrentMonth() + "-" +
                                        mDayPicker.getCurrentDay()
                        );
                        // Switches from the placeholder colour to the normal text colour.
                        mBirthdayTv.setTextColor(ContextCompat.getColor(CMRegisterActivity.this, R.color.C_010101));
                        dialog.dismiss();
                        // Rechecks after the birthday text has been replaced.
                        checkCompleteEnabled();
                    }
                });

                mCancelTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        })
                .setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    @Override
    public void initObserver() {
        super.initObserver();
        // Only a true result acts here; false leaves the user on this screen.
        mViewModel.registerResult.observe(this, isSucceed -> {
            if (isSucceed){
                startActivity(new Intent(this, CMMainActivity.class));
                // Posted after the main screen is started and before this activity finishes.
                EventBus.getDefault().post(new RegisterCompleteEvent());
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CMRegisterActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_register_cm;
    }

}
