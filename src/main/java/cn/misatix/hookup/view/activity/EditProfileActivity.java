/*
 * Edits the signed-in user's profile. It reads a local UserDetail from the presenter, fills the
 * screen from it, and lets pickers, text watchers and dialogs write changes directly into that
 * same object. The visibility of the top-right Save text serves as the unsaved-changes marker, and
 * both back paths read it. A new avatar flows from the camera or the gallery through a crop screen
 * into mNewHeadFile, and it is uploaded only when Save passes validation. The presenter answers
 * through onUserDetailUpdateSuccess, onAvatarCheckFailed and oldInterested, and an EventBus
 * subscription keeps the public photo count current.
 */
package cn.misatix.hookup.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;
import cn.misatix.hookup.event.PublicPhotoUploadSuccessEvent;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.EditProfilePresenter;
import cn.misatix.hookup.presenter.contact.EditProfileContact;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.utils.CompatPicPicker;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.adapter.CityAdapter;
import cn.misatix.hookup.view.adapter.CountryAdapter;
import cn.misatix.hookup.view.adapter.StateAdapter;
import cn.misatix.hookup.view.widget.CompatAlertDialog;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.luck.picture.lib.entity.LocalMedia;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

/**
 * Annotated for the PermissionsDispatcher processor, which generates
 * EditProfileActivityPermissionsDispatcher. Camera capture must go through its
 * getPhotoByCameraWithPermissionCheck so that getPhotoByCamera runs only once CAMERA is granted.
 * onCameraPermissionDeniedForever handles permanent denial.
 */
@RuntimePermissions
public class EditProfileActivity extends BaseMvpActivity<EditProfileContact.View, EditProfilePresenter> implements EditProfileContact.View, UserContact.UserCallback {
    @Override
    protected int contentView() {
        return R.layout.activity_edit_profile;
    }

    /**
     * Shows the location as "City, ISO" when both city and country are known, or the country name
     * alone. It keeps the layout's own text when no country is found.
     */
    TextView mLocationValueTv;
    /**
     * The Save action, whose visibility doubles as the dirty flag. It is INVISIBLE after loading
     * and after a successful save. It becomes VISIBLE as soon as a field, the birthday, the
     * location or the avatar changes. The header back button and onBackPressed check it before
     * leaving.
     */
    TextView mRightTv;
    /**
     * Root of the full-screen avatar preview. It stays null until the ViewStub is inflated on the
     * first avatar tap, which is why onBackPressed null-checks it.
     */
    ConstraintLayout mProfilePhotoPreviewCl;
    private CircleImageView mCiv;
    private EditText mAboutEt;
    private TextView mBirthdayValueTv;
    private TextView mGenderValueTv;
    private TextView mRelationshipValueTv;
    private TextView mInterestedValueTv;
    private TextView mHeightValueTv;
    private TextView mBodyValueTv;
    private TextView mEyeColorValueTv;
    private TextView mHairColorValueTv;
    private TextView mOccupationValueTv;
    private TextView mEducationValueTv;
    private TextView mEthnicityValueTv;
    private TextView mDrinkingValueTv;
    private TextView mSmokingValueTv;
    /**
     * Public photo count. It is set from the local list size at start and from
     * PublicPhotoUploadSuccessEvent afterwards.
     */
    private TextView mPicCountTv;
    private ImageView mMoreIv;
    private ImageView mProfilePhotoPreviewBackIv;
    /**
     * Large avatar inside the preview. It is null until the stub is inflated, and the crop
     * callback refreshes it only while it is visible.
     */
    private PhotoView mPhotoIv;
    /**
     * Output Uri handed to the camera in createIntent and read back in parseResult. The captured
     * image is written to that Uri, so the remembered value, not the result intent, identifies the
     * photo.
     */
    private Uri mTakePhotoUri;

    /**
     * 51200 bytes, that is 50 × 1024. The Save handler applies this same threshold: a cropped
     * avatar must be strictly larger to be uploaded.
     */
    public static final long MIN_PHOTO_SIZE = 51200L;

    /**
     * Interest value as loaded, captured before any edit. oldInterested keeps returning it even
     * after the picker changes mUserDetail's interest.
     */
    private int interested;

    /**
     * Boolean extra. When true, the avatar source dialog opens as soon as setup runs.
     */
    public static final String KEY_UPLOAD_HEAD = "KEY_UPLOAD_HEAD";
    /**
     * Boolean extra. When true, the about-me field takes focus and the keyboard opens half a
     * second after setup.
     */
    public static final String KEY_UPGRADE_ABOUT_ME = "KEY_UPGRADE_ABOUT_ME";

    /**
     * Registers this activity as the presenter's UserCallback before returning it, so the
     * presenter can call back into this screen.
     */
    @Override
    public EditProfilePresenter initPresenter() {
        EditProfilePresenter presenter = new EditProfilePresenter();
        presenter.setUserCallback(this);
        return presenter;
    }

    /**
     * Crop step shared by the camera and the gallery. The source Uri goes to CropActivity under
     * EXT_KEY_URI. A RESULT_OK reply carrying EXT_KEY_COMPLETE_PHOTO_PATH yields the cropped file
     * path, and anything else yields null. It is registered as a field initializer, so
     * registration happens before the activity starts, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Uri> mCropPhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, String>() {
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            Intent intent = new Intent(EditProfileActivity.this, CropActivity.class);
            intent.putExtra("EXT_KEY_URI", input);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == RESULT_OK && intent != null) {
                return intent.getStringExtra("EXT_KEY_COMPLETE_PHOTO_PATH");
            }
            return null;
        }
    }, completePhotoPath -> {
        // A cancelled or failed crop leaves the current avatar, the pending file and the
        // failed-check state untouched.
        if (completePhotoPath == null) return;
        //删除提示标签
        toggleAvatarCheckFailedView(false);

        // A new crop clears any earlier failed check and marks the profile dirty. The file is only
        // remembered in mNewHeadFile here; the upload happens on Save.
        mRightTv.setVisibility(View.VISIBLE);
        mNewHeadFile = new File(completePhotoPath);
        Uri uri = UriUtils.file2Uri(new File(completePhotoPath));
        Glide.with(EditProfileActivity.this).load(uri)
                .error(R.drawable.ic_def_avatar)
                .placeholder(R.drawable.ic_def_avatar)
                .into(mCiv);
        // The preview exists only after its stub was inflated, so it is refreshed only when
        // present and showing.
        if (mPhotoIv != null && mPhotoIv.getVisibility() == View.VISIBLE) {
            Glide.with(EditProfileActivity.this).load(uri).transition(DrawableTransitionOptions.withCrossFade()).into(mPhotoIv);
        }
    });
    private File mNewHeadFile;
    /**
     * Camera step. The input is a FileProvider Uri created by getPhotoByCamera. On RESULT_OK the
     * remembered Uri is returned and passed straight to the crop launcher; a cancel yields null
     * and ends the chain.
     */
    private final ActivityResultLauncher<Uri> mTakePhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, Uri>() {
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //强制使用前置摄像头
            intent.putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", true);
            // These keys, together with the one above, each ask the handling camera app for the
            // front lens. Whether any of them is honoured depends on that app.
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            //将图片输出到指定的“临时” Uri 中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, input);

            //保存, 用于回调时获取
            mTakePhotoUri = input;
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            // Relies on mTakePhotoUri having been set by createIntent; the result intent itself is
            // never read.
            if (resultCode == RESULT_OK && mTakePhotoUri != null) return mTakePhotoUri;
            return null;
        }
    }, uri -> {
        if (uri == null) return;
        mCropPhotoLauncher.launch(uri);
    });
    private TextView mCheckFailedTitleTv;
    private ImageView mAvatarMaskIv;
    /**
     * Set true only by the retry button of the failed-check dialog, and cleared when a new crop
     * arrives. While it is true, Save shakes the warning title instead of saving.
     */
    private boolean mAvatarCheckFailed;
    private TextView mCountTv;
    private UserDetail mUserDetail;
    /**
     * Nickname as last saved. Save compares the edited nickname with it to tell the presenter
     * whether the nickname changed.
     */
    private String lastNickname;

    /**
     * Sets up the screen in one pass: register for EventBus, load the local profile, bind views,
     * fill values, then attach listeners. Values are filled before the TextWatchers are added, so
     * populating the fields does not reveal Save.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered before the early finish below; onDestroy unregisters in both cases.
        EventBus.getDefault().register(this);

        // Every picker and watcher mutates this instance, and Save sends this same object, so
        // there is no separate copy of the edits.
        mUserDetail = mPresenter.getUserDetailByLocal();
        // Without a local profile there is nothing to edit, so the screen closes before any view
        // is touched.
        if (mUserDetail == null) {
            finish();
            return;
        }
        lastNickname = mUserDetail.getNickname();
        interested = mUserDetail.getInterest();

        if (getIntent().getBooleanExtra(KEY_UPLOAD_HEAD, false)) {
            showAvatarDialog();
        }

        ImageView backIv = findViewById(R.id.mBackIv);
        TextView titleTv = findViewById(R.id.mTitleTv);
        mRightTv = findViewById(R.id.mRightTv);
        NestedScrollView rootNsv = findViewById(R.id.mRootNsv);
        ConstraintLayout rootCl = findViewById(R.id.mRootCl);
        TextView avatarTv = findViewById(R.id.mAvatarTv);
        mCiv = findViewById(R.id.mCiv);
        TextView publicPicTv = findViewById(R.id.mPublicPic);
        mPicCountTv = findViewById(R.id.mPicCountTv);
        mAboutEt = findViewById(R.id.mAboutEt);
        mCountTv = findViewById(R.id.mCountTv);
        EditText nickNameEt = findViewById(R.id.mNickNameValueTv);
        TextView birthdayTv = findViewById(R.id.mBirthdayTv);
        mBirthdayValueTv = findViewById(R.id.mBirthdayValueTv);
        TextView genderTv = findViewById(R.id.mGenderTv);
        mGenderValueTv = findViewById(R.id.mGenderValueTv);
        TextView interestedKeyTv = findViewById(R.id.mInterestedKeyTv);
        mInterestedValueTv = findViewById(R.id.mInterestedValueTv);
        TextView relationshipTv = findViewById(R.id.mRelationshipTv);
        mRelationshipValueTv = findViewById(R.id.mRelationshipValueTv);
        TextView locationKeyTv = findViewById(R.id.mLocationKeyTv);
        mLocationValueTv = findViewById(R.id.mLocationValueTv);
        TextView heightKeyTv = findViewById(R.id.mHeightKeyTv);
        mHeightValueTv = findViewById(R.id.mHeightValueTv);
        TextView bodyKeyTv = findViewById(R.id.mBodyKeyTv);
        mBodyValueTv = findViewById(R.id.mBodyValueTv);
        TextView eyeColorKeyTv = findViewById(R.id.mEyeColorKeyTv);
        mEyeColorValueTv = findViewById(R.id.mEyeColorValueTv);
        TextView hairColorKeyTv = findViewById(R.id.mHairColorKeyTv);
        mHairColorValueTv = findViewById(R.id.mHairColorValueTv);
        TextView occupationKeyTv = findViewById(R.id.mOccupationKeyTv);
        mOccupationValueTv = findViewById(R.id.mOccupationValueTv);
        TextView educationKeyTv = findViewById(R.id.mEducationKeyTv);
        mEducationValueTv = findViewById(R.id.mEducationValueTv);
        TextView ethnicityKeyTv = findViewById(R.id.mEthnicityKeyTv);
        mEthnicityValueTv = findViewById(R.id.mEthnicityValueTv);
        TextView drinkingKeyTv = findViewById(R.id.mDrinkingKeyTv);
        mDrinkingValueTv = findViewById(R.id.mDrinkingValueTv);
        TextView smokingKeyTv = findViewById(R.id.mSmokingKeyTv);
        mSmokingValueTv = findViewById(R.id.mSmokingValueTv);
        ViewStub mProfilePhotoPreviewVs = findViewById(R.id.mProfilePhotoPreviewVs);
        mAvatarMaskIv = findViewById(R.id.mAvatarMaskIv);
        mCheckFailedTitleTv = findViewById(R.id.mCheckFailedTitleTv);

        // Tapping empty space in the root layout dismisses the keyboard.
        rootCl.setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(EditProfileActivity.this);
        });


        if (getIntent().getBooleanExtra(KEY_UPGRADE_ABOUT_ME, false)) {
            // Runs 500 ms after setup. It makes the field focusable, requests focus, moves the
            // cursor after the existing text, then shows the keyboard.
            new Handler().postDelayed(() -> {
                mAboutEt.setFocusable(true);
                mAboutEt.setFocusableInTouchMode(true);
                mAboutEt.requestFocus();

                mAboutEt.setSelection(mAboutEt.getText().length());
                KeyboardUtils.showSoftInput(EditProfileActivity.this);
            }, 500);
        }

        // Sets the title, then loads the avatar. The avatar URL gets a query suffix asking for a
        // 150 by 150 fill resize, with ic_profile_def while loading and ic_def_avatar on error.
        titleTv.setText(R.string.edit_profile);
        titleTv.setTextColor(getColor(R.color.C_FFFFFF));

        //Display Data
        Glide.with(this)
                .load(mUserDetail.getAvatar() + "?x-oss-process=image/resize,m_fill,h_150,w_150")
                .error(R.drawable.ic_def_avatar)
                .placeholder(R.drawable.ic_profile_def)
                .into(mCiv);

        // Count of public photo URLs in the local profile. The EventBus subscriber updates it
        // later.
        mPicCountTv.setText("" + mUserDetail.getPublicPicUrl().size());
        mAboutEt.setText(mUserDetail.getPersonalInfo());
        nickNameEt.setText(mUserDetail.getNickname());

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The stored birthday is yyyy-MM-dd and is shown as yyyy, MM, dd with English formatting.
        // For example, a stored year-04-07 is displayed as year, 04, 07.
        long string2Millis = TimeUtils.string2Millis(mUserDetail.getBirthday(), sdf1);

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy, MM, dd", Locale.ENGLISH);
        mBirthdayValueTv.setText(sdf2.format(string2Millis));


        // Gender code 1 shows Male; any other value, including 0, shows Female.
        mGenderValueTv.setText(mUserDetail.getGender() == 1 ? "Male" : "Female");

        // Country and city are looked up by id in the local database. With both found the text is
        // "City, ISO"; with only the country found it is the country name; with no country the
        // text is left unchanged.
        Country countryById = DB.getInstance().getAppDB().countryDao().getCountryById(mUserDetail.getCountry());
        City cityById = DB.getInstance().getAppDB().cityDao().getCityById(mUserDetail.getCity());
        if (countryById != null) {
            if (cityById != null) {
                mLocationValueTv.setText(cityById.getName() + ", " + countryById.getIso());
            }else {
                mLocationValueTv.setText(countryById.getName());
            }
        }

        // Resource arrays whose positions match stored codes minus one. A stored code of 0 means
        // unset.
        String[] height = getResources().getStringArray(R.array.height);
        String[] bodyType = getResources().getStringArray(R.array.body_type);
        String[] occ = getResources().getStringArray(R.array.occ);
        String[] eye_color = getResources().getStringArray(R.array.eye_color);
        String[] hair_color = getResources().getStringArray(R.array.hair_color);
        String[] education = getResources().getStringArray(R.array.education);
        String[] ethnicity = getResources().getStringArray(R.array.ethnicity);
        String[] drinking = getResources().getStringArray(R.array.drinking);
        String[] smoking = getResources().getStringArray(R.array.smoking);
        String[] gender = getResources().getStringArray(R.array.gender);
        String[] relationship = getResources().getStringArray(R.array.relationship);
        String[] interested_in = getResources().getStringArray(R.array.interest_gender);

        // Each code is 1-based. A stored height of 3 shows height[2] and 0 shows an empty string;
        // relationship 0 shows the relationship label instead.
        mRelationshipValueTv.setText(mUserDetail.getRelationship() == 0 ? getString(R.string.relationship) : relationship[mUserDetail.getRelationship() - 1]);
        mHeightValueTv.setText(mUserDetail.getHeight() == 0 ? "" : height[mUserDetail.getHeight() - 1]);
        mBodyValueTv.setText(mUserDetail.getBodyType() == 0 ? "" : bodyType[mUserDetail.getBodyType() - 1]);
        mEyeColorValueTv.setText(mUserDetail.getEyeColor() == 0 ? "" : eye_color[mUserDetail.getEyeColor() - 1]);
        mHairColorValueTv.setText(mUserDetail.getHairColor() == 0 ? "" : hair_color[mUserDetail.getHairColor() - 1]);
        mOccupationValueTv.setText(mUserDetail.getOccupation() == 0 ? "" : occ[mUserDetail.getOccupation() - 1]);
        mEducationValueTv.setText(mUserDetail.getEducation() == 0 ? "" : education[mUserDetail.getEducation() - 1]);
        mEthnicityValueTv.setText(mUserDetail.getEthnicity() == 0 ? "" : ethnicity[mUserDetail.getEthnicity() - 1]);
        mDrinkingValueTv.setText(mUserDetail.getDrinking() == 0 ? "" : drinking[mUserDetail.getDrinking() - 1]);
        mSmokingValueTv.setText(mUserDetail.getSmoking() == 0 ? "" : smoking[mUserDetail.getSmoking() - 1]);
        mInterestedValueTv.setText(mUserDetail.getInterest() == 0 ? "" : interested_in[mUserDetail.getInterest() - 1]);

        //Click
        heightKeyTv.setOnClickListener(v -> showDialog(height, 0, mUserDetail.getHeight() == 0 ? 19 : mUserDetail.getHeight() - 1));

        // Each key row opens the shared wheel dialog with three arguments: its array, a type code
        // that showDialog switches on, and the index to preselect. The index is the stored code
        // minus one, or 0 when unset. Height above is different: it defaults to index 19, the
        // twentieth entry.
        bodyKeyTv.setOnClickListener(v -> showDialog(bodyType, 1, mUserDetail.getBodyType() <= 0 ? 0 : mUserDetail.getBodyType() - 1));

        eyeColorKeyTv.setOnClickListener(v -> showDialog(eye_color, 2, mUserDetail.getEyeColor() <= 0 ? 0 : mUserDetail.getEyeColor() - 1));

        hairColorKeyTv.setOnClickListener(v -> showDialog(hair_color, 3, mUserDetail.getHairColor() <= 0 ? 0 : mUserDetail.getHairColor() - 1));

        occupationKeyTv.setOnClickListener(v -> showDialog(occ, 4, mUserDetail.getOccupation() <= 0 ? 0 : mUserDetail.getOccupation() - 1));

        educationKeyTv.setOnClickListener(v -> showDialog(education, 5, mUserDetail.getEducation() <= 0 ? 0 : mUserDetail.getEducation() - 1));

        ethnicityKeyTv.setOnClickListener(v -> showDialog(ethnicity, 6, mUserDetail.getEthnicity() <= 0 ? 0 : mUserDetail.getEthnicity() - 1));

        drinkingKeyTv.setOnClickListener(v -> showDialog(drinking, 7, mUserDetail.getDrinking() <= 0 ? 0 : mUserDetail.getDrinking() - 1));

        smokingKeyTv.setOnClickListener(v -> showDialog(smoking, 8, mUserDetail.getSmoking() <= 0 ? 0 : mUserDetail.getSmoking() - 1));

        // Type codes do not follow row order: interest is 11, relationship 10 and gender 9,
        // matching the cases in showDialog.
        interestedKeyTv.setOnClickListener(v -> showDialog(interested_in, 11, mUserDetail.getInterest() <= 0 ? 0 : mUserDetail.getInterest() - 1));

        relationshipTv.setOnClickListener(v -> showDialog(relationship, 10, mUserDetail.getRelationship() <= 0 ? 0 : mUserDetail.getRelationship() - 1));
        // Save starts hidden and white, and appears only after an edit.
        backIv.setImageResource(R.drawable.ic_white_back);
        mRightTv.setText(getString(R.string.save));
        mRightTv.setVisibility(View.INVISIBLE);
        mRightTv.setTextColor(getColor(R.color.C_FFFFFF));
        // The checks run in order. A failed avatar check blocks everything. Then about-me and
        // nickname must be non-empty, and the nickname must be at least two characters. Only then
        // does the loading dialog show and the update start.
        mRightTv.setOnClickListener(v -> {
            if (mAvatarCheckFailed) {
                //抖动动画
                TranslateAnimation translateAnimation = new TranslateAnimation(-10, 10, 0, 0);
                // Horizontal shake between -10 and +10 px. Each run lasts 100 ms and repeats three
                // more times, with a CycleInterpolator of 5 cycles per run.
                translateAnimation.setDuration(100);
                translateAnimation.setRepeatCount(3);
                translateAnimation.setInterpolator(new CycleInterpolator(5));
                mCheckFailedTitleTv.startAnimation(translateAnimation);
                return;
            }
            // Reads the values the TextWatchers copied into mUserDetail, not the EditTexts
            // themselves.
            if (StringUtils.isEmpty(mUserDetail.getPersonalInfo())) {
                showErrorMsg(getString(R.string.introduce_is_required));
                return;
            }
            String nickname = mUserDetail.getNickname();
            if (StringUtils.isEmpty(nickname)) {
                showErrorMsg(getString(R.string.sign_up_nickname_is_required));
                return;
            }

            // Length counts UTF-16 chars, so "A" is rejected and "Al" passes.
            if (nickname.length() < 2) {
                showErrorMsg(getString(R.string.sign_up_nickname_is_too_short));
                return;
            }

            // A pending avatar file must exist and exceed 51200 bytes; a file of 51200 bytes or
            // less shows min_pic_error and nothing is sent. If mNewHeadFile is null or its file no
            // longer exists, the profile is sent with a null path. The last argument is true when
            // the nickname differs from lastNickname.
            if (mNewHeadFile != null && mNewHeadFile.exists()) {
                long len = mNewHeadFile.length();
                if (len > 51200L) {
                    showLoadingDialog(this, null);
                    mPresenter.updateUserInfo(mUserDetail, 1, mNewHeadFile.getAbsolutePath(), !nickname.equals(lastNickname));
                }else {
                    showErrorMsg(getString(R.string.min_pic_error));
                }
            }else {
                showLoadingDialog(this, null);
                mPresenter.updateUserInfo(mUserDetail, 1, null, !nickname.equals(lastNickname));
            }
        });


        locationKeyTv.setOnClickListener(v -> {
            showLocationDialog(mUserDetail);
        });
        avatarTv.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showAvatarDialog();
            }
        });
        // The first tap inflates the preview stub and wires its buttons. A ViewStub is removed
        // from its parent by inflate, so later taps skip straight to showing the preview.
        mCiv.setOnClickListener(v -> {
            if (mProfilePhotoPreviewVs.getParent() != null) {
                mProfilePhotoPreviewVs.inflate();
                mMoreIv = findViewById(R.id.mMoreIv);
                mPhotoIv = findViewById(R.id.mPhotoIv);
                mProfilePhotoPreviewBackIv = findViewById(R.id.mProfilePhotoPreviewBackIv);
                mProfilePhotoPreviewCl = findViewById(R.id.mProfilePhotoPreviewCl);

                mMoreIv.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        showAvatarDialog();
                    }
                });
                mProfilePhotoPreviewBackIv.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Closing the preview hides it and sets the status bar back to C_FF7500
                        // and the navigation bar back to C_FFFFFF.
                        mProfilePhotoPreviewCl.setVisibility(View.GONE);
                        BarUtils.setStatusBarColor(EditProfileActivity.this, getColor(R.color.C_FF7500));
                        BarUtils.setNavBarColor(EditProfileActivity.this, getColor(R.color.C_FFFFFF));
                    }
                });
            }

            //设置状态栏高度
            mProfilePhotoPreviewCl.setPadding(0, BarUtils.getStatusBarHeight(), 0, mProfilePhotoPreviewCl.getPaddingBottom());

            // After padding the preview's top by the status bar height, both bars switch to
            // C_333333 for the preview.
            BarUtils.setStatusBarColor(EditProfileActivity.this, getColor(R.color.C_333333));
            BarUtils.setNavBarColor(EditProfileActivity.this, ContextCompat.getColor(EditProfileActivity.this, R.color.C_333333));
            mProfilePhotoPreviewCl.setVisibility(View.VISIBLE);
            //新上传了图与否
            if (null != mNewHeadFile) {
                // An unsaved crop takes precedence over the server avatar, so the preview shows
                // what Save would upload. Otherwise the server image is requested with a 562 by
                // 674 fill resize.
                Uri uri = UriUtils.file2Uri(mNewHeadFile);
                // 加载头像
                Glide.with(EditProfileActivity.this)
                        .load(uri)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .error(R.drawable.ic_profile_def)
                        .into(mPhotoIv);
            } else {
                // 加载头像
                Glide.with(EditProfileActivity.this)
                        .load(mUserDetail.getAvatar() + "?x-oss-process=image/resize,m_fill,h_674,w_562")
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .error(R.drawable.ic_profile_def)
                        .into(mPhotoIv);
            }
        });

        // Copies every edit into mUserDetail and reveals Save. A second watcher further down keeps
        // the character counter current.
        mAboutEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                mUserDetail.setPersonalInfo(string);
                mRightTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Nickname edits go straight into mUserDetail, and Save validates that value.
        nickNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                mUserDetail.setNickname(string);
                mRightTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        birthdayTv.setOnClickListener(v -> {
            showBirthdayDialog();
        });

        genderTv.setOnClickListener(v -> {
            showDialog(gender, 9, mUserDetail.getGender() <= 0 ? 0 : mUserDetail.getGender() - 1);
        });

        publicPicTv.setOnClickListener(v -> {
            startActivity(new Intent(EditProfileActivity.this, PublicPhotoActivity.class));
        });

        // The header back button asks to save when there are unsaved changes; otherwise it leaves.
        backIv.setOnClickListener(v -> {
            if (mRightTv.getVisibility() == View.VISIBLE) {
                showExitSaveDialog();
            } else {
                finish();
            }
        });

        // Any scroll of the page hides an open keyboard.
        rootNsv.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (KeyboardUtils.isSoftInputVisible(EditProfileActivity.this)) {
                KeyboardUtils.hideSoftInput(EditProfileActivity.this);
            }
        });

        // While a finger is down or moving on the about field, the scroll view is told not to
        // intercept, so the field can scroll its own text. ACTION_UP returns control to the
        // parent. Returning false keeps the EditText's normal touch handling.
        mAboutEt.setOnTouchListener((v, event) -> {
            //请求父控件不拦截触摸事件
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
        mAboutEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String aboutContent = s.toString();
                // The counter shows the current length over 300; for example, 42 characters
                // display as 42/300.
                mCountTv.setText(aboutContent.length() + "/300");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the initial counter, because the watcher fires only on later changes.
        mCountTv.setText(mAboutEt.getText().toString().length() + "/300");
    }


    /**
     * 返回键逻辑
     */
    @Override
    public void onBackPressed() {
        // Back first closes the preview through its own back button, so the bar colours are
        // restored. Next it offers to save unsaved changes. Only after both does the default back
        // run.
        if (mProfilePhotoPreviewCl != null && mProfilePhotoPreviewCl.getVisibility() == View.VISIBLE) {
            if (mProfilePhotoPreviewBackIv != null) {
                mProfilePhotoPreviewBackIv.performClick();
            }
        } else if (mRightTv.getVisibility() == View.VISIBLE) {
            showExitSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when the presenter reports a rejected avatar. A non-cancelable dialog shows the
     * pending mNewHeadFile and msg. Retry marks the check as failed, which keeps the mask and
     * warning visible and blocks Save until a new crop clears it, then reopens the avatar source
     * dialog.
     */
    @Override
    public void onAvatarCheckFailed(String msg, String avatarLocationPath) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_avatar_check_failed) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                CircleImageView mAvatarCiv = v.findViewById(R.id.mAvatarCiv);
                TextView mFailedDescTv = v.findViewById(R.id.mFailedDescTv);
                TextView mRetryTv = v.findViewById(R.id.mRetryTv);
                //加载图片
                Glide.with(EditProfileActivity.this).load(UriUtils.file2Uri(mNewHeadFile)).into(mAvatarCiv);

                mRetryTv.setOnClickListener(v1 -> {
                    toggleAvatarCheckFailedView(true);
                    dialog.dismiss();
                    showAvatarDialog();
                });
                mFailedDescTv.setText(msg);
            }
        }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Bottom sheet with year, month and day wheels, limited to ages 18 to 100. With current year
     * Y, years run from Y-100 to Y-18, which is 83 entries. yearList holds them in the same
     * ascending order as the year wheel's frame.
     */
    private void showBirthdayDialog() {
        Calendar c = Calendar.getInstance();
        int thisYear = c.get(Calendar.YEAR);
        int startYear = thisYear - 100;
        int finalEndYear = thisYear - 18;

        List<String> yearList = new ArrayList<>();
        for (int i = startYear; i <= finalEndYear; i++) {
            yearList.add(i + "");
        }

        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_date_picker) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                TextView mDoneTv = v.findViewById(R.id.mDoneTv);
                WheelYearPicker mYearPicker = v.findViewById(R.id.mYearPicker);
                WheelMonthPicker mMonthPicker = v.findViewById(R.id.mMonthPicker);
                WheelDayPicker mDayPicker = v.findViewById(R.id.mDayPicker);

                //设置日期变量
                mYearPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                    // Changing the year or the month passes both current values to the day wheel,
                    // so its days follow the selected month.
                    @Override
                    public void onItemSelected(WheelPicker picker, Object data, int position) {
                        mDayPicker.setYearAndMonth(mYearPicker.getCurrentYear(), mMonthPicker.getCurrentMonth());
                    }
                });
                mMonthPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(WheelPicker picker, Object data, int position) {
                        mDayPicker.setYearAndMonth(mYearPicker.getCurrentYear(), mMonthPicker.getCurrentMonth());
                    }
                });
                // This must match the range used to build yearList, because Done maps the wheel
                // position back through that list.
                mYearPicker.setYearFrame(startYear, finalEndYear);
                mDoneTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        // Builds MM-dd-yyyy with zero padding, then reformats it to the displayed
                        // yyyy, MM, dd form. For example, month 4 and day 7 give 04-07-year, shown
                        // as year, 04, 07.
                        String year = yearList.get(mYearPicker.getCurrentItemPosition());
                        int month = mMonthPicker.getCurrentItemPosition() + 1;
                        int day = mDayPicker.getCurrentDay();
                        String newBirthday = (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day) + "-" + year;

                        //显示格式统一
                        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
                        long string2Millis = TimeUtils.string2Millis(newBirthday, sdf2);
                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy, MM, dd", Locale.ENGLISH);
                        String shownBirthday = sdf3.format(string2Millis);

                        //对比双方
                        if (!shownBirthday.equals(mBirthdayValueTv.getText().toString())) {
                            // Save appears only when the chosen date differs from what is shown,
                            // so confirming the same date leaves the dirty state alone.
                            mRightTv.setVisibility(View.VISIBLE);
                        }
                        mBirthdayValueTv.setText(shownBirthday);

                        //保存数据
                        String birthday = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                        // Stored as yyyy-MM-dd, the same format initView parses.
                        mUserDetail.setBirthday(birthday);
                        dialog.dismiss();
                    }
                });

                mCancelTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                    }
                });

                // After 300 ms the wheels move to the date currently shown; an empty label leaves
                // the wheel defaults.
                new Handler().postDelayed(() -> {
                    String showStr = mBirthdayValueTv.getText().toString();
                    if (TextUtils.isEmpty(showStr)) return;//上次没有设置过
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy, MM, dd", Locale.getDefault());
                    Date date = TimeUtils.string2Date(showStr, sdf2);
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(date);

                    int year = instance.get(Calendar.YEAR);
                    int month = instance.get(Calendar.MONTH) + 1;
                    int day = instance.get(Calendar.DAY_OF_MONTH);

                    mYearPicker.setSelectedYear(year);
                    mMonthPicker.setSelectedMonth(month);
                    mDayPicker.setSelectedDay(day);
                }, 300);
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Shows or hides the avatar mask and the warning title together, and records the flag Save
     * checks. True comes only from the retry button; false comes from a new crop.
     */
    private void toggleAvatarCheckFailedView(boolean isFailed) {
        mAvatarCheckFailed = isFailed;
        if (isFailed) {
            mAvatarMaskIv.setVisibility(View.VISIBLE);
            mCheckFailedTitleTv.setVisibility(View.VISIBLE);
        } else {
            mAvatarMaskIv.setVisibility(View.GONE);
            mCheckFailedTitleTv.setVisibility(View.GONE);
            mAvatarCheckFailed = false;
        }
    }

    /**
     * Bottom sheet with camera, album and cancel. Each choice dismisses the sheet first. Camera
     * goes through the permission check and album through CompatPicPicker; both end in the crop
     * launcher.
     */
    private void showAvatarDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_photo_format_hint) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mTakePhotoTv = v.findViewById(R.id.mTakePhotoTv);
                TextView mAlbumTv = v.findViewById(R.id.mAlbum);
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);

                mTakePhotoTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        EditProfileActivityPermissionsDispatcher.getPhotoByCameraWithPermissionCheck(EditProfileActivity.this);
                    }
                });

                mAlbumTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        // The second argument is a prebuilt dialog that explains storage
                        // permission denial and offers a jump to app settings.
                        CompatPicPicker.getInstance().pickSinglePicByGallery(itemList -> {
                            // An empty selection or an item without a path ends the flow silently.
                            if (itemList.isEmpty()) return;
                            String realPath = ((LocalMedia) itemList.get(0)).getPath();
                            if (TextUtils.isEmpty(realPath)) return;
                            File file = new File(realPath);
                            Uri uri = null;
                            // A path that exists as a file and does not start with content becomes
                            // a file Uri. Anything else is parsed as a Uri string directly.
                            if (FileUtils.isFileExists(file) && !realPath.startsWith("content")) {
                                uri = Uri.fromFile(file);
                            } else {
                                uri = Uri.parse(realPath);
                            }
                            if (uri == null) return;
                            mCropPhotoLauncher.launch(uri);

                        }, new AlertDialog.Builder(EditProfileActivity.this)
                                .setCancelable(true)
                                .setTitle("Permission Denied")
                                .setMessage(getString(R.string.storage_permission_denied_desc))
                                .setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss())
                                .setPositiveButton("Go Settings", (dialog12, which) -> {
                                    dialog12.dismiss();
                                    PermissionUtils.launchAppDetailsSettings();
                                }).create());
                    }
                });

                mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * 显示所在地选择器弹窗
     *
     * @param userDetail 用户对象
     */
    private void showLocationDialog(UserDetail userDetail) {
        // Three tabs share one RecyclerView, and the radio group swaps the country, state and city
        // adapters in. Tabs start unclickable and are enabled as deeper levels receive data. The
        // end of onBind restores the saved selection from userDetail.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_location_picker) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                RadioGroup mLocationRg = v.findViewById(R.id.mLocationRg);
                RadioButton mCountryRb = v.findViewById(R.id.mCountryRb);
                RadioButton mStateRb = v.findViewById(R.id.mStateRb);
                RadioButton mCityRb = v.findViewById(R.id.mCityRb);
                TextView mDoneTv = v.findViewById(R.id.mDoneTv);
                RecyclerView mLocationRlv = v.findViewById(R.id.mLocationRlv);

                // All tabs start disabled. Choosing a country enables Country and State; choosing
                // a state also enables City.
                allItemUnCheckable((LinearLayout) mLocationRg);

                List<Country> allSortedCountry = mPresenter.getAllSortedCountry();
                // These lists belong to this dialog and are cleared and refilled whenever the
                // level above changes.
                List<State> states = new ArrayList<>();
                List<City> cities = new ArrayList<>();

                CountryAdapter countryAdapter = new CountryAdapter(allSortedCountry);
                StateAdapter stateAdapter = new StateAdapter(states);
                CityAdapter cityAdapter = new CityAdapter(cities);

                // Picking a country loads its states from the database and switches to the State
                // tab. It also resets any state and city checks, empties the city list, and
                // disables City until a state is chosen.
                countryAdapter.setOnItemClickListener((adapter, view, position) -> {
                    Country item = countryAdapter.getItem(position);
                    countryAdapter.setItemChecked(position);//选中状态

                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    mCityRb.setClickable(false);

                    List<State> newStates = DB.getInstance().getAppDB().stateDao().getStateByCountryId(item.getId());
                    states.clear();
                    states.addAll(newStates);
                    stateAdapter.setList(newStates);
                    mStateRb.setChecked(true);
                    stateAdapter.resetLastCheckedPosition();
                    //移除cities数据
                    cities.clear();
                    cityAdapter.resetLastCheckedPosition();
                });

                // Picking a state loads its cities, clears the previous city check and moves to
                // the City tab.
                stateAdapter.setOnItemClickListener((adapter, view, position) -> {
                    State item = stateAdapter.getItem(position);
                    //选中状态
                    stateAdapter.setItemChecked(position);

                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    mCityRb.setClickable(true);
                    List<City> newCities = DB.getInstance().getAppDB().cityDao().getCityByStateId(item.getId());
                    cities.clear();
                    cities.addAll(newCities);
                    cityAdapter.setNewInstance(newCities);
                    cityAdapter.resetLastCheckedPosition();
                    mCityRb.setChecked(true);
                });

                cityAdapter.setOnItemClickListener((adapter, view, position) -> {
                    //选中状态
                    cityAdapter.setItemChecked(position);
                });

                mLocationRlv.setAdapter(countryAdapter);
                // With no item animator, checked-state updates redraw without change animations.
                mLocationRlv.setItemAnimator(null);

                // Reads whatever is checked on each level; with nothing checked, the profile is
                // left as it was. For display, a city with a country shows "City, ISO", a city
                // alone shows its name, and a country alone shows the country name.
                mDoneTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    //三个数据都要
                    Country checkedItem = countryAdapter.getCheckedItem();
                    State state = stateAdapter.getCheckedItem();
                    City city = cityAdapter.getCheckedItem();

                    if (checkedItem == null && state == null && city == null) {
                        return;
                    }
                    //先显示
                    if (city != null) {
                        if (checkedItem != null) {
                            String content = city.getName() + ", " + checkedItem.getIso();
                            mLocationValueTv.setText(content);
                            mLocationValueTv.setTextColor(ContextCompat.getColor(EditProfileActivity.this, R.color.C_262626));
                        }else {
                            mLocationValueTv.setText(city.getName());
                        }
                    } else if (checkedItem != null) {
                        mLocationValueTv.setText(checkedItem.getName());
                        mLocationValueTv.setTextColor(ContextCompat.getColor(EditProfileActivity.this, R.color.C_262626));
                    }
                    //再保存
                    if (checkedItem != null) {
                        // Each level without a checked item is stored as 0, so picking only a
                        // country clears any saved state and city ids.
                        userDetail.setCountry(checkedItem.getId());
                    }else {
                        userDetail.setCountry(0);
                    }
                    if (state != null) {
                        userDetail.setState(state.getId());
                    }else {
                        userDetail.setState(0);
                    }
                    if (city != null) {
                        userDetail.setCity(city.getId());
                    }else {
                        userDetail.setCity(0);
                    }
                    // Save appears even when the same location is picked again.
                    mRightTv.setVisibility(View.VISIBLE);
                });

                // Switching tabs swaps that level's adapter in and scrolls to its first checked
                // item, if there is one.
                mLocationRg.setOnCheckedChangeListener((group, checkedId) -> {
                    if (checkedId == R.id.mCountryRb) {
                        mLocationRlv.setAdapter(countryAdapter);
                        List<Country> data = countryAdapter.getData();
                        for (int i = 0; i < data.size(); i++) {
                            Country item = countryAdapter.getItem(i);
                            if (item.isChecked()) {
                                mLocationRlv.scrollToPosition(i);
                                return;
                            }
                        }
                    } else if (checkedId == R.id.mStateRb) {
                        mLocationRlv.setAdapter(stateAdapter);
                        List<State> data = stateAdapter.getData();
                        for (int i = 0; i < data.size(); i++) {
                            State item = stateAdapter.getItem(i);
                            if (item.isChecked()) {
                                mLocationRlv.scrollToPosition(i);
                                return;
                            }
                        }
                    } else if (checkedId == R.id.mCityRb) {
                        mLocationRlv.setAdapter(cityAdapter);
                        List<City> data = cityAdapter.getData();
                        for (int i = 0; i < data.size(); i++) {
                            City item = cityAdapter.getItem(i);
                            if (item.isChecked()) {
                                mLocationRlv.scrollToPosition(i);
                                return;
                            }
                        }
                    }
                });


                // Restores the saved selection. A country of 0 means nothing was saved; otherwise
                // the branches below differ by how deep the saved ids go.
                long country = userDetail.getCountry();
                long state = userDetail.getState();
                long city = userDetail.getCity();

                //没有选择过任何参数
                if (country == 0) {
                    return;
                }
                List<Country> data = countryAdapter.getData();

                // Only a country is saved. It is checked and its states are loaded; if there are
                // states the State tab opens, otherwise the list scrolls to the country. If the id
                // is not in the list, pos stays 0 and the first country's states are used.
                if (state == 0) {
                    int pos = 0;
                    for (int i = 0; i < data.size(); i++) {
                        Country item = data.get(i);
                        if (item.getId() == country) {
                            pos = i;
                            countryAdapter.setItemChecked(pos);
                            break;
                        }
                    }
                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    //选中Country还有state选中状态
                    Country countryItem = countryAdapter.getItem(pos);
                    List<State> newStates = DB.getInstance().getAppDB().stateDao().getStateByCountryId(countryItem.getId());
                    if (newStates != null && !newStates.isEmpty()) {
                        //替换state数据
                        states.clear();
                        states.addAll(newStates);
                        stateAdapter.setList(newStates);
                        mStateRb.setChecked(true);
                        stateAdapter.resetLastCheckedPosition();
                        return;
                    }
                    mLocationRlv.scrollToPosition(pos);
                    return;
                }
                // A country and a state are saved. Both are checked, then the state's cities are
                // loaded. With no cities the State tab stays open, scrolled to the state;
                // otherwise the City tab opens with no city checked.
                if (city == 0) {
                    for (int i = 0; i < data.size(); i++) {
                        Country item = data.get(i);
                        if (item.getId() == country) {
                            countryAdapter.setItemChecked(i);
                            break;
                        }
                    }
                    //重置state
                    List<State> newStates = DB.getInstance().getAppDB().stateDao().getStateByCountryId(country);
                    states.clear();
                    //直接更新adapter
                    states.addAll(newStates);
                    stateAdapter.setList(newStates);
                    int pos = 0;
                    for (int i = 0; i < newStates.size(); i++) {
                        State item = newStates.get(i);
                        if (item.getId() == state) {
                            pos = i;
                            stateAdapter.setItemChecked(pos);
                            break;
                        }
                    }

                    //初始化city
                    List<City> newCities = DB.getInstance().getAppDB().cityDao().getCityByStateId(state);

                    if (newCities == null || newCities.size() == 0) {
                        mLocationRlv.scrollToPosition(pos);
                        mStateRb.setChecked(true);
                    } else {
                        cities.clear();
                        cities.addAll(newCities);
                        cityAdapter.setList(newCities);
                        cityAdapter.resetLastCheckedPosition();
                        mCityRb.setChecked(true);
                        mCityRb.setClickable(true);
                    }
                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                } else {
                    for (int i = 0; i < data.size(); i++) {
                        Country item = data.get(i);
                        if (item.getId() == country) {
                            countryAdapter.setItemChecked(i);
                            break;
                        }
                    }
                    //重置state
                    List<State> newStates = DB.getInstance().getAppDB().stateDao().getStateByCountryId(country);
                    states.clear();
                    //直接更新adapter
                    states.addAll(newStates);
                    stateAdapter.setList(newStates);

                    for (int i = 0; i < newStates.size(); i++) {
                        State item = newStates.get(i);
                        if (item.getId() == state) {
                            stateAdapter.setItemChecked(i);
                            break;
                        }
                    }
                    //初始化city
                    List<City> newCities = DB.getInstance().getAppDB().cityDao().getCityByStateId(state);
                    cities.clear();
                    cities.addAll(newCities);
                    cityAdapter.setList(newCities);

                    for (int i = 0; i < newCities.size(); i++) {
                        City item = newCities.get(i);
                        if (item.getId() == city) {
                            cityAdapter.setItemChecked(i);
                            break;
                        }
                    }

                    //三个都可以点击
                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    mCityRb.setClickable(true);
                    //默认第三个
                    mCityRb.setChecked(true);
                }
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Forwards the result to the generated dispatcher, which runs getPhotoByCamera on a grant and
     * onCameraPermissionDeniedForever on a permanent denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EditProfileActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Creates an empty JPEG named by the current milliseconds under cache/photo. It exposes the
     * file through the FileProvider authority formed by the package name plus .fileProvider, then
     * launches the camera to write into it. A failed mkdirs, a failed createNewFile or an
     * IOException ends the flow with no dialog.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void getPhotoByCamera() {
        File directory = new File(getCacheDir(), "photo");

        try {
            if (!directory.exists()) {
                boolean mkdirs = directory.mkdirs();
                if (!mkdirs) {
                    return;
                }
            }
            File takePhotoFile = new File(directory, System.currentTimeMillis() + ".jpg");
            boolean newFile = takePhotoFile.createNewFile();
            if (!newFile) {
                L.d("create File is failed");
                return;
            }
            Uri uri = FileProvider.getUriForFile(EditProfileActivity.this, AppUtils.getAppPackageName() + ".fileProvider", takePhotoFile);
            mTakePhotoLauncher.launch(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once camera permission is permanently denied. It explains the denial and offers a jump
     * to app settings.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraPermissionDeniedForever() {
        CompatAlertDialog.fixShow(new AlertDialog.Builder(EditProfileActivity.this)
                .setCancelable(true)
                .setTitle("Permission Denied")
                .setMessage(getString(R.string.camera_permission_denied_desc))
                .setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton("Go Settings", (dialog12, which) -> {
                    dialog12.dismiss();
                    PermissionUtils.launchAppDetailsSettings();
                }).create());
    }


    /**
     * @param item                选项中的字符串
     * @param type                选择的类型
     * @param mDefSelectedIndex:出现时默认展示的选项
     */
    public void showDialog(String[] item, int type, int mDefSelectedIndex) {
        // Generic wheel picker. The selected position p is stored as code p+1 for the field chosen
        // by type, and the label is copied into the matching TextView; for example, the third body
        // type stores 3. Gender alone maps position 0 to 1 and any other position to 2. Save
        // appears on Done even when the choice is unchanged.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_profile_picker) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                TextView mDoneTv = v.findViewById(R.id.mDoneTv);
                WheelPicker mPicker = v.findViewById(R.id.mPicker);
                mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
                List<String> data = Arrays.asList(item);

                mDoneTv.setOnClickListener(v12 -> {
                    mRightTv.setVisibility(View.VISIBLE);
                    int currentItemPosition = mPicker.getCurrentItemPosition();
                    // A type outside 0 to 11 only reveals Save and closes the dialog.
                    switch (type) {
                        case 0:
                            mUserDetail.setHeight(currentItemPosition + 1);
                            mHeightValueTv.setText(item[currentItemPosition]);
                            break;
                        case 1:
                            mUserDetail.setBodyType(currentItemPosition + 1);
                            mBodyValueTv.setText(item[currentItemPosition]);
                            break;
                        case 2:
                            mUserDetail.setEyeColor(currentItemPosition + 1);
                            mEyeColorValueTv.setText(item[currentItemPosition]);
                            break;
                        case 3:
                            mUserDetail.setHairColor(currentItemPosition + 1);
                            mHairColorValueTv.setText(item[currentItemPosition]);
                            break;
                        case 4:
                            mUserDetail.setOccupation(currentItemPosition + 1);
                            mOccupationValueTv.setText(item[currentItemPosition]);
                            break;
                        case 5:
                            mUserDetail.setEducation(currentItemPosition + 1);
                            mEducationValueTv.setText(item[currentItemPosition]);
                            break;
                        case 6:
                            mUserDetail.setEthnicity(currentItemPosition + 1);
                            mEthnicityValueTv.setText(item[currentItemPosition]);
                            break;
                        case 7:
                            mUserDetail.setDrinking(currentItemPosition + 1);
                            mDrinkingValueTv.setText(item[currentItemPosition]);
                            break;
                        case 8:
                            mUserDetail.setSmoking(currentItemPosition + 1);
                            mSmokingValueTv.setText(item[currentItemPosition]);
                            break;
                        case 9:
                            mUserDetail.setGender(currentItemPosition == 0 ? 1 : 2);
                            mGenderValueTv.setText(item[currentItemPosition]);
                            break;
                        case 10:
                            mUserDetail.setRelationship(currentItemPosition + 1);
                            mRelationshipValueTv.setText(item[currentItemPosition]);
                            break;
                        case 11:
                            mUserDetail.setInterest(currentItemPosition + 1);
                            mInterestedValueTv.setText(item[currentItemPosition]);
                            break;
                    }
                    dialog.dismiss();
                });

                mPicker.setData(data);
                // The preselection is applied 300 ms after binding. mDefSelectedIndex must be a
                // valid index into item.
                new Handler().postDelayed(() -> mPicker.setSelectedItemPosition(mDefSelectedIndex), 300);
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Disables clicks on every direct child of the radio group; the selection handlers then enable
     * them as choices deepen.
     */
    final void allItemUnCheckable(LinearLayout mLocationRg) {
        for (int i = 0; i < mLocationRg.getChildCount(); i++) {
            View child = mLocationRg.getChildAt(i);
            child.setClickable(false);
        }
    }


    /**
     * Updates the count with the size reported by PublicPhotoUploadSuccessEvent. This works
     * because initView registered this activity with EventBus.
     */
    @Subscribe
    public void onPublicPhotoUploadSuccessEvent(PublicPhotoUploadSuccessEvent event) {
        mPicCountTv.setText("" + event.getNewPhotoSize());
    }

    /**
     * Every exit path runs through here. The caller receives RESULT_OK when the locally stored
     * profile has at least one public photo, and the default result otherwise.
     */
    @Override
    public void finish() {
        UserDetail userDetail = mPresenter.getUserDetailByLocal();
        if (userDetail != null) {
            if (userDetail.getPublicPicUrl().size() > 0) {
                setResult(RESULT_OK);
            }
        }
        super.finish();
    }

    /**
     * Pairs with the registration at the start of initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Centred choice shown when leaving with unsaved changes. Cancel discards the edits and
     * finishes. Save clicks the Save button, so its full validation runs, and the screen stays
     * open if validation fails.
     */
    private void showExitSaveDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_exit_save) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                TextView mSaveTv = v.findViewById(R.id.mSaveTv);

                mCancelTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    finish();
                });

                mSaveTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mRightTv.performClick();
                    }
                });

            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.CENTER)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * After a successful save, the dirty marker and the pending avatar are cleared. The profile
     * and lastNickname are reloaded from local storage, and the screen closes.
     */
    @Override
    public void onUserDetailUpdateSuccess() {
        mRightTv.setVisibility(View.INVISIBLE);
        mNewHeadFile = null;
        UserDetail userDetailByLocal = mPresenter.getUserDetailByLocal();
        if (userDetailByLocal != null) {
            mUserDetail = userDetailByLocal;
            lastNickname = mUserDetail.getNickname();
        }
        finish();
    }

    /**
     * Returns the interest captured in initView, not the edited value.
     */
    @Override
    public int oldInterested() {
        return interested;
    }
}
