/*
 * Collects an email, a message and up to three cropped screenshots, then sends them through
 * FeedbackPresenter.feedback and, on success, shows a dialog whose button finishes the activity.
 * Each of the three slots is a FeedbackPhoto pairing an image view, a file path and a close
 * button. Tapping a slot stores it in currentFeedbackPhoto and calls getPic, which passes the
 * picked image's Uri to CropActivity through mCropPhotoLauncher; the launcher callback saves the
 * returned path into that slot and displays it. Text watchers restyle the send button through
 * refreshSendBtnStatus, while the send click repeats the same checks before submitting.
 */
package cn.misatix.hookup.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.FeedbackPhoto;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.FeedbackPresenter;
import cn.misatix.hookup.presenter.contact.FeedbackContact;
import cn.misatix.hookup.utils.CompatPicPicker;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.widget.CornerImageView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.noober.background.drawable.DrawableCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseMvpActivity<FeedbackContact.View, FeedbackPresenter> implements FeedbackContact.View {

    /**
     * Names the int extra read into feedbackType; an intent without it gives 0.
     */
    public final static String KEY_OSS_TYPE="KEY_OSS_TYPE";

    private EditText mEmailEt;
    private EditText mContentEt;
    private TextView mCompleteMyProfileTv;
    /**
     * Built during field initialization, before onCreate, so the colors are resolved through the
     * application instance rather than the activity.
     */
    private final Drawable enabledDrawable = new DrawableCreator.Builder()
            .setGradientColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FC5C38),
                    ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FF7500))
            .setRipple(true, ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FFFFFF))
            .setCornersRadius(SizeUtils.dp2px(30))
            .build();

    private final Drawable unEnabledDrawable = new DrawableCreator.Builder()
            .setSolidColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_C2C2C2))
            .setRipple(true, ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FFFFFF))
            .setCornersRadius(SizeUtils.dp2px(30))
            .build();

    private int feedbackType;

    /**
     * Holds exactly three slots, at indexes 0 to 2, matching photo views 1 to 3; the click
     * listeners look slots up by these indexes.
     */
    List<FeedbackPhoto> feedbackPhotoList = new ArrayList<>();

    @Override
    public FeedbackPresenter initPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        feedbackType = getIntent().getIntExtra(KEY_OSS_TYPE, 0);
        ConstraintLayout titleBarCl = findViewById(R.id.mTitleBarCl);
        ImageView backIv = findViewById(R.id.mBackIv);
        TextView titleTv = findViewById(R.id.mTitleTv);
        ImageView mRightIv = findViewById(R.id.mRightIv);
        TextView mRightTv = findViewById(R.id.mRightTv);
        TextView mEmailTv = findViewById(R.id.mEmailTv);
        mEmailEt = findViewById(R.id.mEmailEt);
        TextView mContentTv = findViewById(R.id.mContentTv);
        mContentEt = findViewById(R.id.mContentEt);
        TextView mContentGuideTv = findViewById(R.id.mContentGuideTv);
        TextView mScreenshotsTv = findViewById(R.id.mScreenshotsTv);
        CornerImageView mPhoto1Iv = findViewById(R.id.mPhoto1Iv);
        ImageView mPhoto1CloseIv = findViewById(R.id.mPhoto1CloseIv);
        CornerImageView mPhoto2Iv = findViewById(R.id.mPhoto2Iv);
        ImageView mPhoto2CloseIv = findViewById(R.id.mPhoto2CloseIv);
        CornerImageView mPhoto3Iv = findViewById(R.id.mPhoto3Iv);
        ImageView mPhoto3CloseIv = findViewById(R.id.mPhoto3CloseIv);
        mCompleteMyProfileTv = findViewById(R.id.mCompleteMyProfileTv);
        ConstraintLayout mRootCl = findViewById(R.id.mRootCl);

        // The status bar height is added to the root's top padding so content starts below the
        // status bar.
        mRootCl.setPadding(mRootCl.getPaddingStart(), BarUtils.getStatusBarHeight() + mRootCl.getPaddingTop(), mRootCl.getPaddingEnd(), mRootCl.getPaddingBottom());

        titleBarCl.setBackgroundColor(getColor(R.color.C_FFFFFF));
        titleTv.setText(getString(R.string.feedback));

        backIv.setOnClickListener(v -> FeedbackActivity.this.finish());

        mPhoto1Iv.setRoundCorner(SizeUtils.dp2px(8));
        mPhoto2Iv.setRoundCorner(SizeUtils.dp2px(8));
        mPhoto3Iv.setRoundCorner(SizeUtils.dp2px(8));
        // A null path marks a slot as empty; only non-empty paths are sent.
        feedbackPhotoList.add(new FeedbackPhoto(mPhoto1Iv, null, mPhoto1CloseIv));
        feedbackPhotoList.add(new FeedbackPhoto(mPhoto2Iv, null, mPhoto2CloseIv));
        feedbackPhotoList.add(new FeedbackPhoto(mPhoto3Iv, null, mPhoto3CloseIv));

        mPhoto1Iv.setOnClickListener(v -> {
            // The slot is recorded before the picker opens, because the crop result callback
            // writes into whichever slot currentFeedbackPhoto names when it returns.
            currentFeedbackPhoto = feedbackPhotoList.get(0);
            getPic();
        });

        // Clearing a slot nulls its path so it is left out of the send, removes the image with
        // resource 0 and hides the close button.
        mPhoto1CloseIv.setOnClickListener(v -> {
            FeedbackPhoto feedbackPhoto = feedbackPhotoList.get(0);
            feedbackPhoto.setPhotoPath(null);
            feedbackPhoto.getPhotoImageView().setImageResource(0);
            feedbackPhoto.getCloseIv().setVisibility(View.GONE);
        });

        mPhoto2Iv.setOnClickListener(v -> {
            currentFeedbackPhoto = feedbackPhotoList.get(1);
            getPic();
        });

        mPhoto2CloseIv.setOnClickListener(v -> {
            FeedbackPhoto feedbackPhoto = feedbackPhotoList.get(1);
            feedbackPhoto.setPhotoPath(null);
            feedbackPhoto.getPhotoImageView().setImageResource(0);
            feedbackPhoto.getCloseIv().setVisibility(View.GONE);
        });

        mPhoto3Iv.setOnClickListener(v -> {
            currentFeedbackPhoto = feedbackPhotoList.get(2);
            getPic();
        });

        mPhoto3CloseIv.setOnClickListener(v -> {
            FeedbackPhoto feedbackPhoto = feedbackPhotoList.get(2);
            feedbackPhoto.setPhotoPath(null);
            feedbackPhoto.getPhotoImageView().setImageResource(0);
            feedbackPhoto.getCloseIv().setVisibility(View.GONE);
        });

        // Checks run in this order and stop at the first failure: empty email, badly formatted
        // email, empty content. Photos are then gathered in slot order, skipping empty slots, so
        // filled slots 1 and 3 give a list of two paths.
        mCompleteMyProfileTv.setOnClickListener(v -> {
            String email = mEmailEt.getText().toString();
            if (TextUtils.isEmpty(email)) {
                showErrorMsg(getString(R.string.sign_up_email_is_required));
                return;
            }
            if (!RegexUtils.isEmail(email)) {
                showErrorMsg(getString(R.string.sign_up_wrong_format_of_email_address));
                return;
            }
            String content = mContentEt.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showErrorMsg(getString(R.string.feedback_content_is_required));
                return;
            }
            ArrayList<String> photoList = new ArrayList<>();
            for (FeedbackPhoto feedbackPhoto : feedbackPhotoList) {
                String photoPath = feedbackPhoto.getPhotoPath();
                if (!TextUtils.isEmpty(photoPath)) {
                    photoList.add(photoPath);
                }
            }
            // The loading dialog shown here is dismissed in onFeedbackSuccess.
            showLoadingDialog(this, null);
            mPresenter.feedback(email, content, photoList);

        });

        // The email is prefilled before the text watchers are attached, so this setText does not
        // trigger refreshSendBtnStatus.
        UserDetail userDetail = mPresenter.getUserDetailByLocal();
        if (null != userDetail) {
            mEmailEt.setText(userDetail.getEmail());
        }

        // Every text change re-runs the button checks; the other two watcher callbacks are
        // deliberately empty.
        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSendBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSendBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A tap on the background hides the soft keyboard.
        mRootCl.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                KeyboardUtils.hideSoftInput(FeedbackActivity.this);
            }
        });
        // Starts gray; content is always empty at this point, so gray matches the checks even with
        // a prefilled email.
        mCompleteMyProfileTv.setBackground(unEnabledDrawable);

    }

    /**
     * Applies the same three checks as the send click, in the same order, but only swaps the
     * background: the button keeps its click listener and stays tappable while gray.
     */
    private void refreshSendBtnStatus() {
        String email = mEmailEt.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mCompleteMyProfileTv.setBackground(unEnabledDrawable);
            return;
        }
        if (!RegexUtils.isEmail(email)) {
            mCompleteMyProfileTv.setBackground(unEnabledDrawable);
            return;
        }
        String content = mContentEt.getText().toString();
        if (TextUtils.isEmpty(content)) {
            mCompleteMyProfileTv.setBackground(unEnabledDrawable);
            return;
        }
        mCompleteMyProfileTv.setBackground(enabledDrawable);
    }

    @Override
    public void onFeedbackSuccess() {
        dismissLoadingDialog();
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_feedback_success) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView okTv = v.findViewById(R.id.mOkTv);
                okTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    FeedbackActivity.this.finish();
                });
            }
        }).setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626,null));
    }

    @Override
    public int statusBarColor() {
        return getColor(R.color.C_FFFFFF);
    }
    @Override
    public int navBarColor() {
        return getColor(R.color.C_F5F5F5);
    }

    /**
     * Gives the presenter side the type read from the launching intent.
     */
    @Override
    public int feedbackType() {
        return feedbackType;
    }

    /**
     * Null until a slot is first tapped; the crop result callback ignores results while it is
     * null.
     */
    private FeedbackPhoto currentFeedbackPhoto;
    /**
     * Registered during field initialization, since AndroidX requires registerForActivityResult to
     * be called before the activity is started. The contract turns a source Uri into a
     * CropActivity intent and a CropActivity result into the cropped file's path.
     */
    private final ActivityResultLauncher<Uri> mCropPhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri uri) {
            Intent intent = new Intent(FeedbackActivity.this, CropActivity.class);
            intent.putExtra(CropActivity.EXT_KEY_URI, uri);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            // Any result other than RESULT_OK, such as the RESULT_CANCELED that CropActivity's
            // back button sets, or a missing intent, parses to null.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getStringExtra(CropActivity.EXT_KEY_COMPLETE_PHOTO_PATH);
            }
            return null;
        }
    }, s -> {
        // A null path means the crop was cancelled or gave no file, and the slot is left
        // unchanged.
        if (s == null) {
            return;
        }
        Uri uri = UriUtils.file2Uri(new File(s));
        FeedbackPhoto feedbackPhoto = this.currentFeedbackPhoto;
        if (feedbackPhoto == null) {
            return;
        }
        // The path is stored before loading, so the slot counts as filled even while Glide is
        // still loading; the default profile drawable serves as placeholder and error image.
        feedbackPhoto.setPhotoPath(s);
        Glide.with(FeedbackActivity.this)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.ic_profile_def)
                .placeholder(R.drawable.ic_profile_def)
                .into(currentFeedbackPhoto.getPhotoImageView());
        // Showing the close button lets the user clear this slot again.
        currentFeedbackPhoto.getCloseIv().setVisibility(View.VISIBLE);

    });

    /**
     * Opens the single-image gallery picker and sends the first picked item's path to
     * CropActivity; an empty list or empty path does nothing.
     */
    public void getPic() {
        CompatPicPicker.getInstance().pickSinglePicByGallery(list -> {
            if (list.isEmpty()) return;
            String path = list.get(0).getPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            Uri uri = null;
            File file = new File(path);
            // An existing local file path becomes a file Uri, while any other string, such as one
            // starting with content, is parsed directly as a Uri.
            if (FileUtils.isFileExists(file) && !path.startsWith("content")) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(path);
            }
            if (uri == null) {
                return;
            }
            mCropPhotoLauncher.launch(uri);
        }, new AlertDialog.Builder(this).setCancelable(true)
                .setTitle("Permission Denied")
                .setMessage(getString(R.string.storage_permission_denied_desc))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("Go Settings", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.launchAppDetailsSettings();
                })
                .create());
    }

    @Override
    protected int contentView() {
        return R.layout.activity_feedback;
    }

    @Override
    public boolean isLightMode() {
        return true;
    }
}
