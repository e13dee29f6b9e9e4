/*
 * Takes a photo with CameraX, shows it for review, then passes the confirmed file to CropActivity
 * and the cropped result on to VerifySampleActivity. The camera provider arrives asynchronously
 * and is first bound to the front lens; switching rebinds to the other lens with a new
 * ImageCapture. isFrontCamera drives the mirroring metadata on capture and the mirroring extra
 * sent to cropping. isResultState decides whether cancel returns to the live preview or closes the
 * screen. A capture writes a JPEG into the cache, showPhoto swaps the preview for that image, and
 * confirm launches cropping with it.
 */
package cn.misatix.hookup.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseActivity;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.view.widget.CornerImageView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.google.common.util.concurrent.ListenableFuture;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public class CameraActivity extends BaseActivity {

    private ImageView mConfirmIv;

    /**
     * True while a captured photo is shown instead of the live preview.
     */
    boolean isResultState = false;

    private PreviewView mPreview;
    /**
     * Set by showPhoto; confirm only proceeds if this file still exists.
     */
    private File mPhotoPath;
    private ImageView mResultIv;
    /**
     * Null until the provider is bound, so the shutter ignores taps until then; replaced on each
     * switch because unbindAll detaches the previous instance.
     */
    private ImageCapture mImageCapture;
    private CircleImageView mTakePhotoCiv;

    /**
     * Stays false if the first bind fails, so the next switch tries the front lens.
     */
    private boolean isFrontCamera = false;


    @Override
    public void initView(Bundle savedInstanceState) {
        TextView mPhotoTv = findViewById(R.id.mPhotoTv);
        mTakePhotoCiv = findViewById(R.id.mTakePhotoCiv);
        ImageView mCancelIv = findViewById(R.id.mCancelIv);
        ImageView mSwitchCameraIv = findViewById(R.id.mSwitchCameraIv);
        mConfirmIv = findViewById(R.id.mConfirmIv);
        mPreview = findViewById(R.id.mPreview);
        mResultIv = findViewById(R.id.mResultIv);
        CornerImageView mSampleIv = findViewById(R.id.mSampleIv);

        // Obtain the ProcessCameraProvider asynchronously
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture
                = ProcessCameraProvider.getInstance(this);

        // Runs on the main executor, so get() returns the completed provider without blocking, and
        // binding and error messages happen on the main thread.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider processCameraProvider = cameraProviderFuture.get();

                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                        .build();

                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(mPreview.getSurfaceProvider());

                mImageCapture = new ImageCapture.Builder()
                        .setTargetRotation(Surface.ROTATION_0)
                        .build();

                // Unbinding first leaves no use cases from an earlier binding attached before the
                // new ones are bound.
                processCameraProvider.unbindAll();
                processCameraProvider.bindToLifecycle(this, cameraSelector,
                        preview, mImageCapture);

                isFrontCamera = true;
            } catch (Exception e) {
                mLoading.showErrorMsg("Can't open camera. Please try again later");
            }
        }, ContextCompat.getMainExecutor(this));

        mTakePhotoCiv.setOnClickListener(v -> {
            if (mImageCapture == null) return;
            // Photos go under a "photo" folder in the app cache, created on first capture.
            File photoDirectory = new File(getCacheDir(), "photo");
            if (!photoDirectory.exists()) {
                photoDirectory.mkdirs();
            }
            // A millisecond timestamp gives each capture its own file name.
            String photoPath = System.currentTimeMillis() + ".jpg";
            File photoFile = new File(photoDirectory, photoPath);

            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            // Front-camera captures are flagged as horizontally reversed in the output metadata.
            metadata.setReversedHorizontal(isFrontCamera);

            ImageCapture.OutputFileOptions outputFileOptions
                    = new ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build();

            mImageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this),
                    new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                            if (!photoFile.exists()) return;
                            isResultState = true;
                            showPhoto(photoFile);
                        }

                        @Override
                        public void onError(@NonNull ImageCaptureException exception) {
                            mLoading.showErrorMsg("Take photo error, Please try again later");
                        }
                    });
        });

        mSwitchCameraIv.setOnClickListener(v -> {
            try {
                ProcessCameraProvider processCameraProvider = cameraProviderFuture.get();
                // Picks the lens opposite to the current flag; the flag is flipped only after
                // bindToLifecycle returns, so if binding throws it still names the previous lens.
                CameraSelector cameraSelector = isFrontCamera ? new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK).build() :
                        new CameraSelector.Builder()
                                .requireLensFacing(CameraSelector.LENS_FACING_FRONT).build();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(mPreview.getSurfaceProvider());
                processCameraProvider.unbindAll();
                mImageCapture = new ImageCapture.Builder()
                        .setTargetRotation(Surface.ROTATION_0)
                        .build();
                processCameraProvider.bindToLifecycle(this, cameraSelector, preview, mImageCapture);
                isFrontCamera = !isFrontCamera;

            } catch (Exception e) {
                mLoading.showErrorMsg("Switch camera error");
            }
        });

        mConfirmIv.setOnClickListener(v -> {
            if (mPhotoPath != null && mPhotoPath.exists()) {
                mCropPhotoLauncher.launch(Uri.fromFile(mPhotoPath));
            } else {
                mLoading.showErrorMsg("Can not find photo");
            }
        });

        mCancelIv.setOnClickListener(v -> {
            if (isResultState) {
                retake();
            } else {
                finish();
            }
        });

        mSampleIv.setRoundCorner(SizeUtils.dp2px(8));
    }

    /**
     * Registered as a field initializer so it exists before the activity starts. The contract
     * turns the photo Uri into a crop intent and the crop result into the saved file path, or
     * null.
     */
    private final ActivityResultLauncher<Uri> mCropPhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri input) {
            Intent intent = new Intent(CameraActivity.this, CropActivity.class);
            intent.putExtra("EXT_KEY_URI", input);
            try {
                File file = UriUtils.uri2File(input);
                ExifInterface exifInterface = new ExifInterface(file);
                int attribute = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only an EXIF orientation of TRANSVERSE adds a 270 rotation extra; other
                // orientations, or a file that cannot be read, launch cropping without one.
                if (attribute == ExifInterface.ORIENTATION_TRANSVERSE) {
                    intent.putExtra("PIC_ROTATION", 270);
                }

            } catch (IOException e) {
                L.d("can not find photo");
            }
            // The crop screen is told to mirror front-camera shots.
            if (isFrontCamera) {
                intent.putExtra("PIC_MIRRORING", true);
            }
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            // A path is returned only for RESULT_OK with data; otherwise null, which the callback
            // ignores.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getStringExtra("EXT_KEY_COMPLETE_PHOTO_PATH");
            }
            return null;
        }
    }, result -> {
        if (result == null) return;
        // The cropped photo's path goes on to the verification sample screen.
        Intent intent = new Intent(this, VerifySampleActivity.class);
        intent.putExtra("PHOTO_PATH", result);
        startActivity(intent);
    });

    @Override
    public int navBarColor() {
        // Hiding the status bar is done here as a side effect of supplying the navigation bar
        // color.
        BarUtils.setStatusBarVisibility(this, false);
        return ContextCompat.getColor(this, R.color.C_191919);
    }

    /**
     * Restores the live preview and shutter; mPhotoPath keeps the old file, but the confirm button
     * is hidden until the next capture replaces it.
     */
    private void retake() {
        mConfirmIv.setVisibility(View.INVISIBLE);
        mResultIv.setVisibility(View.INVISIBLE);
        mPreview.setVisibility(View.VISIBLE);
        mTakePhotoCiv.setVisibility(View.VISIBLE);
        isResultState = false;
    }

    /**
     * Records the file for confirm and swaps the preview for the captured image, hiding the
     * shutter until retake.
     */
    final void showPhoto(final File photoFile) {
        mPhotoPath = photoFile;
        isResultState = true;
        Glide.with(this)
                .load(photoFile)
                .into(mResultIv);
        mResultIv.setVisibility(View.VISIBLE);
        mPreview.setVisibility(View.INVISIBLE);
        mConfirmIv.setVisibility(View.VISIBLE);
        mTakePhotoCiv.setVisibility(View.INVISIBLE);

    }

    @Override
    protected int contentView() {
        return R.layout.activity_camera;
    }
}
