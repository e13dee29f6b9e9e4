/*
 * Builds a post from text and three photo slots, each a PostPhoto that ties an image view, an add
 * button and a close button to its URL and local path. A slot's add button opens a bottom sheet.
 * Camera or album then goes through the permission dispatcher, records the slot in
 * mCurrentPostPhoto and launches capture or pick. Either result goes on to the crop screen, and
 * the crop result fills the slot recorded most recently. Posting needs non-empty text and at least
 * one slot with a local path, and the presenter reports back through onPostCreateSuccess.
 */
package cn.misatix.hookup.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.core.content.FileProvider;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.PostPhoto;
import cn.misatix.hookup.presenter.PostPresenter;
import cn.misatix.hookup.presenter.contact.PostContact;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.widget.CornerImageView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreatePostActivity extends BaseMvpActivity<PostContact.View, PostPresenter> implements PostContact.View {
    /**
     * The slot the next crop result goes into; it is set just before a camera or album launch and
     * never reset to null, so it keeps pointing at the last slot used.
     */
    private PostPhoto mCurrentPostPhoto;
    /**
     * The three slots in screen order; index 0 to 2 matches add and close buttons 1 to 3.
     */
    private List<PostPhoto> mPostPhoto;
    /**
     * Remembered when the capture intent is built, because with EXTRA_OUTPUT the camera writes
     * into this file instead of returning the image in its result intent.
     */
    private Uri mTakePhotoUri;
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires. It opens CropActivity with an image Uri and yields the
     * cropped file path, or null on cancel or missing data.
     */
    private final ActivityResultLauncher<Uri> mCropPhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, String>() {
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            Intent cropIntent = new Intent(CreatePostActivity.this, CropActivity.class);
            cropIntent.putExtra("EXT_KEY_URI", input);
            return cropIntent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            String result = null;
            if (resultCode == RESULT_OK && null != intent) {
                result = intent.getStringExtra("EXT_KEY_COMPLETE_PHOTO_PATH");
            }
            return result;
        }
    }, result -> {
        // A cancelled or failed crop leaves the slot as it was.
        if (null == result) {
            return;
        }
        Uri resultUri = UriUtils.file2Uri(new File(result));
        // Storing the local path and clearing both URLs marks the slot as holding a new local
        // file; the send check looks only at the local path.
        if (null != mCurrentPostPhoto) {
            mCurrentPostPhoto.setLocalPath(result);
            mCurrentPostPhoto.setUrl(null);
            mCurrentPostPhoto.setFullUrl(null);
            Glide.with(CreatePostActivity.this)
                    .load(resultUri)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mCurrentPostPhoto.getPhotoView());
            // Swaps the slot's buttons so a filled slot offers remove instead of add.
            mCurrentPostPhoto.getCloseView().setVisibility(View.VISIBLE);
            mCurrentPostPhoto.getAddView().setVisibility(View.INVISIBLE);
        }
    });
    private final ActivityResultLauncher<Uri> mTakePhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, Uri>() {
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // These extras ask for the front-facing camera under several different keys.
            takePhotoIntent.putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", true);
            takePhotoIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            takePhotoIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            takePhotoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, input);
            // Kept so parseResult can hand back the same Uri the camera wrote to.
            mTakePhotoUri = input;
            return takePhotoIntent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            Uri result = null;
            // No result intent is needed; success alone is taken to mean the file behind
            // mTakePhotoUri was written, and that Uri goes on to cropping.
            if (resultCode == RESULT_OK && null != mTakePhotoUri) {
                result = mTakePhotoUri;
            }
            return result;
        }
    }, result -> {
        if (null == result) {
            return;
        }
        // Camera output is never used directly; it always passes through the crop screen first.
        mCropPhotoLauncher.launch(result);
    });
    private final ActivityResultLauncher<Integer> mSelectPhotoLauncher = registerForActivityResult(new ActivityResultContract<Integer, Uri>() {
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            // Asks for a pick from the shared image collection; the chosen item's content Uri
            // comes back as the result's data.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            return intent;
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            Uri result = null;
            if (resultCode == RESULT_OK && null != intent) {
                result = intent.getData();
            }
            return result;
        }
    }, result -> {
        if (null == result) {
            return;
        }
        // Album picks take the same crop path as camera shots.
        mCropPhotoLauncher.launch(result);
    });

    @Override
    public void initView(Bundle savedInstanceState) {
        final ImageView mBackIv = findViewById(R.id.mBackIv);
        final TextView mPostTv = findViewById(R.id.mPostTv);
        final EditText mContentEt = findViewById(R.id.mContentEt);
        final TextView mCountTv = findViewById(R.id.mCountTv);
        final ConstraintLayout mPhoto1Cl = findViewById(R.id.mPhoto1Cl);
        final ConstraintLayout mPhoto2Cl = findViewById(R.id.mPhoto2Cl);
        final ConstraintLayout mPhoto3Cl = findViewById(R.id.mPhoto3Cl);
        final CornerImageView mPhoto1Iv = findViewById(R.id.mPhoto1Iv);
        final ImageView mAddPhoto1Iv = findViewById(R.id.mAddPhoto1Iv);
        final ImageView mPicClose1Iv = findViewById(R.id.mPicClose1Iv);
        final CornerImageView mPhoto2Iv = findViewById(R.id.mPhoto2Iv);
        final ImageView mAddPhoto2Iv = findViewById(R.id.mAddPhoto2Iv);
        final ImageView mPicClose2Iv = findViewById(R.id.mPicClose2Iv);
        final CornerImageView mPhoto3Iv = findViewById(R.id.mPhoto3Iv);
        final ImageView mAddPhoto3Iv = findViewById(R.id.mAddPhoto3Iv);
        final ImageView mPicClose3Iv = findViewById(R.id.mPicClose3Iv);

        mPostPhoto = new ArrayList<>();
        final PostPhoto postPhoto1 = new PostPhoto(mPhoto1Iv, mAddPhoto1Iv, mPicClose1Iv, null, null, null);
        final PostPhoto postPhoto2 = new PostPhoto(mPhoto2Iv, mAddPhoto2Iv, mPicClose2Iv, null, null, null);
        final PostPhoto postPhoto3 = new PostPhoto(mPhoto3Iv, mAddPhoto3Iv, mPicClose3Iv, null, null, null);
        // Rounds each photo view's corners by 8dp, converted to pixels for the screen density.
        mPhoto1Iv.setRoundCorner(SizeUtils.dp2px(8));
        mPhoto2Iv.setRoundCorner(SizeUtils.dp2px(8));
        mPhoto3Iv.setRoundCorner(SizeUtils.dp2px(8));
        mPostPhoto.add(postPhoto1);
        mPostPhoto.add(postPhoto2);
        mPostPhoto.add(postPhoto3);

        // Each add button opens the source sheet for its own slot by a fixed index.
        mAddPhoto1Iv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showGetPhotoDialog(mPostPhoto.get(0));
            }
        });
        mAddPhoto2Iv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showGetPhotoDialog(mPostPhoto.get(1));
            }
        });
        mAddPhoto3Iv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showGetPhotoDialog(mPostPhoto.get(2));
            }
        });
        // The three close handlers are the same apart from the slot index.
        mPicClose1Iv.setOnClickListener(v -> {
            PostPhoto postPhoto = mPostPhoto.get(0);
            //reset close icon
            postPhoto.getCloseView().setVisibility(View.INVISIBLE);
            //reset add icon
            postPhoto.getAddView().setVisibility(View.VISIBLE);
            //reset picture
            postPhoto.getPhotoView().setImageResource(R.color.C_F0F5FA);
            //reset photo params
            postPhoto.setUrl(null);
            postPhoto.setFullUrl(null);
            // Clearing the local path is what drops this slot from the photos sent.
            postPhoto.setLocalPath(null);
        });
        mPicClose2Iv.setOnClickListener(v -> {
            PostPhoto postPhoto = mPostPhoto.get(1);
            //reset close icon
            postPhoto.getCloseView().setVisibility(View.INVISIBLE);
            //reset add icon
            postPhoto.getAddView().setVisibility(View.VISIBLE);
            //reset picture
            postPhoto.getPhotoView().setImageResource(R.color.C_F0F5FA);
            //reset photo params
            postPhoto.setUrl(null);
            postPhoto.setFullUrl(null);
            postPhoto.setLocalPath(null);
        });
        mPicClose3Iv.setOnClickListener(v -> {
            PostPhoto postPhoto = mPostPhoto.get(2);
            //reset close icon
            postPhoto.getCloseView().setVisibility(View.INVISIBLE);
            //reset add icon
            postPhoto.getAddView().setVisibility(View.VISIBLE);
            //reset picture
            postPhoto.getPhotoView().setImageResource(R.color.C_F0F5FA);
            //reset photo params
            postPhoto.setUrl(null);
            postPhoto.setFullUrl(null);
            postPhoto.setLocalPath(null);
        });
        //send post
        mPostTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                String content = mContentEt.getText().toString();
                // Empty text stops here with an error message; whitespace-only text passes, since
                // isEmpty checks only null and zero length.
                if (TextUtils.isEmpty(content)) {
                    mLoading.showErrorMsg(getString(R.string.content_is_required));
                    return;
                }
                // Keeps only slots with a local path, in slot order; e.g. photos in slots 1 and 3
                // give a two-item list with slot 1 first.
                List<PostPhoto> realPhotos = new ArrayList<>();
                for (PostPhoto postPhoto : mPostPhoto) {
                    if (!TextUtils.isEmpty(postPhoto.getLocalPath())) {
                        realPhotos.add(postPhoto);
                    }
                }
                // At least one photo is required, so text alone is rejected.
                if (realPhotos.isEmpty()) {
                    mLoading.showErrorMsg(getString(R.string.photo_is_required));
                    return;
                }
                // The loading dialog opens before the request; on success onPostCreateSuccess ends
                // the screen with RESULT_OK.
                showLoadingDialog(CreatePostActivity.this, null);
                mPresenter.sendPost(content, realPhotos);
            }
        });
        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });

        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 500, e.g. 12 characters read 12/500, recomputed
                // from the whole text on each change.
                int length = mContentEt.getText().toString().length();
                mCountTv.setText(length + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected int contentView() {
        return R.layout.activity_post;
    }

    /**
     * Bottom sheet with camera, album and cancel; the first two dismiss it and go through the
     * permission dispatcher, which calls getPhotoByCamera or getPhotoByAlbum once permission is
     * held.
     */
    public void showGetPhotoDialog(final PostPhoto postPhoto) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_get_photo) {
                    @Override
                    public void onBind(final CustomDialog dialog, View v) {
                        final TextView mTakePhotoTv = v.findViewById(R.id.mTakePhotoTv);
                        final TextView mAlbumTv = v.findViewById(R.id.mAlbumTv);
                        final TextView mCancelTv = v.findViewById(R.id.mCancel);
                        mTakePhotoTv.setOnClickListener(new SingleClickListener() {
                            @Override
                            protected void onSingleClick(View v) {
                                dialog.dismiss();
                                CreatePostActivityPermissionsDispatcher.getPhotoByCameraWithPermissionCheck(CreatePostActivity.this, postPhoto);
                            }
                        });
                        mAlbumTv.setOnClickListener(new SingleClickListener() {
                            @Override
                            protected void onSingleClick(View v) {
                                dialog.dismiss();
                                CreatePostActivityPermissionsDispatcher.getPhotoByAlbumWithPermissionCheck(CreatePostActivity.this, postPhoto);
                            }
                        });
                        mCancelTv.setOnClickListener(cancelView -> {
                            dialog.dismiss();
                        });
                    }
                }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(this.getResources().getColor(R.color.C_8C262626, null));
    }

    public void getPhotoByCamera(PostPhoto postPhoto) {
        // Photos go to a subfolder of the app's cache; if it cannot be created the request ends
        // silently.
        File cachedPhotoDir = new File(getCacheDir(), "photo");
        try {
            if (!cachedPhotoDir.exists()) {
                if (!cachedPhotoDir.mkdirs()) {
                    return;
                }
            }
            // Names the file by the current time in milliseconds; if that name already exists
            // createNewFile returns false and nothing is launched.
            File imgFile = new File(cachedPhotoDir, System.currentTimeMillis() + ".jpg");
            if (!imgFile.createNewFile()) {
                L.d("create File is failed");
                return;
            }
            // The authority, the package name plus .fileProvider, must match a FileProvider this
            // app declares; the camera app writes through this Uri.
            Uri uri = FileProvider.getUriForFile(this, AppUtils.getAppPackageName() + ".fileProvider", imgFile);
            // The slot is recorded only once the file exists, so an early return leaves the
            // previous target in place.
            mCurrentPostPhoto = postPhoto;
            mTakePhotoLauncher.launch(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the slot, then opens the image picker.
     */
    public void getPhotoByAlbum(PostPhoto postPhoto) {
        mCurrentPostPhoto = postPhoto;
        mSelectPhotoLauncher.launch(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the answer to the dispatcher so an action that was waiting on permission can
        // run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CreatePostActivityPermissionsDispatcher.onRequestPermissionsResult(CreatePostActivity.this, requestCode, grantResults);
    }

    @Override
    public PostPresenter initPresenter() {
        return new PostPresenter();
    }

    @Override
    public void onPostCreateSuccess() {
        // Tells the caller a post was created before closing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPostCreateFailed() {

    }
}
