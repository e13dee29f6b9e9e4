/*
 * Loads an image from a Uri passed in the launching Intent, lets the user crop it at a fixed 10:12
 * ratio with optional rotation and horizontal mirroring, and returns the path of a JPEG in the
 * cache directory as the activity result. initView reads the extras and the EXIF orientation, then
 * wires listeners. The load callback applies the requested rotation and an initial crop rectangle.
 * The crop button saves the crop asynchronously to a cache file. The crop-complete callback checks
 * that file's size and either returns it as is or re-encodes it through compressPhoto, with the
 * static quality field carrying the chosen JPEG quality into it.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.ViewModelProvider;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvvmActivity;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.viewmodel.CropViewModel;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.UriUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.jessyan.autosize.internal.CancelAdapt;

public class CropActivity extends BaseMvvmActivity<CropViewModel> implements CancelAdapt {

    /**
     * EXT_KEY_URI carries the source Uri as a Parcelable, PIC_ROTATION an int in degrees and
     * PIC_MIRRORING a boolean; the result Intent carries the output file's absolute path under
     * EXT_KEY_COMPLETE_PHOTO_PATH.
     */
    public final static String EXT_KEY_URI = "EXT_KEY_URI";
    public final static String EXT_KEY_COMPLETE_PHOTO_PATH = "EXT_KEY_COMPLETE_PHOTO_PATH";
    public final static String PIC_ROTATION = "PIC_ROTATION";
    public final static String PIC_MIRRORING = "PIC_MIRRORING";

    /**
     * Static, so one value is shared by every instance and kept between launches; each path
     * through the crop-complete callback that reaches compressPhoto assigns it first.
     */
    public static int quality = 76;
    public static final int DEF_QUALITY = 76;
    /**
     * Byte thresholds read by the crop-complete callback: a crop of at most 30720 bytes is
     * rejected, and the SIZE_ values choose the re-encode quality.
     */
    public final static long MIN_SIZE = 30 * 1024;
    public final static long SIZE_1MB = 1 * 1024 * 1024;
    public final static long SIZE_2MB = 2 * 1024 * 1024;
    public final static long SIZE_4MB = 4 * 1024 * 1024;
    public final static long MAX_SIZE = 1 * 1024 * 1024;
    public final static long SIZE_500KB = 500 * 1024;
    public final static long SIZE_5MB = 5 * 1024 * 1024;

    /**
     * mRotation is applied once when the image finishes loading; mPhotoRealRotation holds the raw
     * EXIF orientation tag value and only decides the rotate button's direction.
     */
    private int mRotation;
    private boolean mMirroring;
    private int mPhotoRealRotation;

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = this.getIntent();

        // Without an intent or a Uri, initView returns before any view is bound, so no image loads
        // and no button, not even back, has a listener.
        if (intent == null) return;

        @SuppressWarnings("deprecation") Uri imageUri = intent.getParcelableExtra(EXT_KEY_URI);

        if (imageUri == null) return;

        // Missing extras mean no extra rotation and no mirroring.
        mRotation = intent.getIntExtra(PIC_ROTATION, 0);
        mMirroring = intent.getBooleanExtra(PIC_MIRRORING, false);

        // Read before the listeners are attached, so mPhotoRealRotation is set by the time the
        // rotate button can be tapped.
        initExifInfo(imageUri);

        CropImageView cropImageView = findViewById(R.id.mCiv);
        ConstraintLayout titleBarCl = findViewById(R.id.mTitleBarCl);
        cropImageView.setImageUriAsync(imageUri);

        // Fires when the asynchronous load started above completes; the error argument is not
        // checked.
        cropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> {
            if (mRotation != 0) {
                cropImageView.rotateImage(mRotation);
            }
            final int rotatedDegrees = cropImageView.getRotatedDegrees();
            final Rect wholeImageRect = cropImageView.getWholeImageRect();
            // At 90 or 270 degrees the displayed width and height trade places, so the rectangle
            // is built from the swapped right and bottom edges: a whole-image rect of
            // 0,0,4000,3000 becomes 0,0,3000,4000. If the view throws on that rect, the unswapped
            // one is used.
            if (rotatedDegrees == 90 || rotatedDegrees == 270) {
                try {
                    cropImageView.setCropRect(new Rect(0, 0, wholeImageRect.bottom, wholeImageRect.right));
                } catch (Exception e) {
                    cropImageView.setCropRect(wholeImageRect);
                }
            } else {
                cropImageView.setCropRect(wholeImageRect);
            }
        });

        cropImageView.setOnCropImageCompleteListener((view, cropResult) -> {
            // Each failure branch below dismisses this loading indicator; the success paths
            // instead finish the activity through saveTempImage.
            mLoading.showLoading(CropActivity.this, null);
            Uri cropUri = cropResult.getUri();
            if (cropResult.isSuccessful() && cropUri != null) {
                // A result Uri that can't be resolved to an existing file is reported as
                // crop_error.
                File cropFile = UriUtils.uri2File(cropUri);
                if (cropFile != null && cropFile.exists()) {
                    long fileSize = cropFile.length();
                    if (fileSize <= MIN_SIZE) {
                        mLoading.showErrorMsg(getString(R.string.min_pic_error));
                        mLoading.dismissLoading();
                        return;
                    }
                    // Files up to 512000 bytes are returned as cropped, without re-encoding,
                    // unless mirroring is on, since only compressPhoto applies the mirror flip.
                    if (fileSize <= SIZE_500KB && !mMirroring) {
                        saveTempImage(cropFile);
                        return;
                    }

                    // Larger files get a lower JPEG quality
                    if (fileSize <= SIZE_1MB) {
                        quality = 99;
                    } else if (fileSize <= SIZE_2MB) {
                        quality = 97;
                    } else if (fileSize <= SIZE_4MB) {
                        quality = 82;
                    } else if (fileSize <= SIZE_5MB) {
                        quality = 70;
                    } else {
                        quality = 50;
                    }

                    // The decoded bitmap goes through compressPhoto, which mirrors it when needed
                    // and writes a new cache file whose path is returned.
                    Bitmap bitmap = ImageUtils.getBitmap(cropFile);
                    File compressedFile = compressPhoto(bitmap);
                    saveTempImage(compressedFile);
                } else {
                    mLoading.showErrorMsg(getString(R.string.crop_error));
                    mLoading.dismissLoading();
                }
            } else {
                mLoading.showErrorMsg(getString(R.string.crop_error));
                mLoading.dismissLoading();
            }
        });
        // Fixes the crop window at 10 wide by 12 high.
        cropImageView.setAspectRatio(10, 12);


        // The status bar height is added to the title bar's top padding so its contents sit below
        // the status bar.
        titleBarCl.setPadding(0, titleBarCl.getPaddingTop() + BarUtils.getStatusBarHeight(), 0, titleBarCl.getPaddingBottom());
        ImageView rotationIv = findViewById(R.id.mRotationIv);
        TextView cropTv = findViewById(R.id.mCropTv);
        ImageView backIv = findViewById(R.id.mBackIv);


        backIv.setOnClickListener(v -> {
            // The caller gets RESULT_CANCELED with no data.
            setResult(RESULT_CANCELED);
            finish();
        });

        rotationIv.setVisibility(View.VISIBLE);
        rotationIv.setOnClickListener(v -> {
            // 0 is the field default when EXIF could not be read, and 6 equals
            // ExifInterface.ORIENTATION_ROTATE_90; those two rotate by +90, while any other value,
            // including ORIENTATION_NORMAL (1), rotates by -90.
            if (mPhotoRealRotation == 0 || mPhotoRealRotation == 6) {
                cropImageView.rotateImage(90);
            } else {
                cropImageView.rotateImage(-90);
            }
        });

        cropTv.setOnClickListener(v -> {
            mLoading.showLoading(CropActivity.this, null);
            // Output goes to cacheDir/photo/<current millis>.jpg; the file is created before
            // cropping, and if creation fails the crop never starts.
            FileUtils.createOrExistsDir(new File(getCacheDir(), "photo"));
            File tempFile = new File(getCacheDir() + "/photo", System.currentTimeMillis() + ".jpg");
            boolean result = FileUtils.createOrExistsFile(tempFile);
            if (!result) {
                mLoading.dismissLoading();
                mLoading.showErrorMsg(getString(R.string.crop_error));
                return;
            }
            // Quality 100 with RequestSizeOptions.NONE and zero width and height keeps the crop at
            // full resolution; the outcome is delivered to the crop-complete listener set earlier
            // in initView.
            cropImageView.saveCroppedImageAsync(UriUtils.file2Uri(tempFile), Bitmap.CompressFormat.JPEG, 100, 0, 0,
                    CropImageView.RequestSizeOptions.NONE);
        });

        // scaleX of -1 mirrors only the on-screen view; the pixels written by
        // saveCroppedImageAsync are not flipped.
        if (mMirroring) {
            cropImageView.setScaleX(-1.0f);
        } else {
            cropImageView.setScaleX(1.0f);
        }

    }

    /**
     * If the Uri does not resolve to a file, or ExifInterface throws IOException,
     * mPhotoRealRotation keeps its previous value (0 on first use); a file without the tag yields
     * ORIENTATION_NORMAL.
     */
    private void initExifInfo(Uri uri) {
        try {
            File photoFile = UriUtils.uri2File(uri);
            if (photoFile == null) return;
            ExifInterface exifInterface = new ExifInterface(photoFile);
            mPhotoRealRotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            L.d("can not find photo");
        }
    }

    /**
     * Returns the path with RESULT_OK and closes the activity; the file itself stays in the cache
     * directory.
     */
    private void saveTempImage(File outPutFile) {
        try {
            Intent intent = new Intent();
            intent.putExtra(CropActivity.EXT_KEY_COMPLETE_PHOTO_PATH, outPutFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Mirrors the bitmap when mMirroring is set, JPEG-encodes it at the current static quality and
     * writes the bytes to a new cache file. Returns that file, or null after showing
     * image_save_failed and dismissing the loading indicator.
     */
    private File compressPhoto(Bitmap bit) {
        Bitmap tempBit = mMirroring ? flip(bit) : bit;
        byte[] imgBytes = ImageUtils.compressByQuality(tempBit, quality);

        FileUtils.createOrExistsDir(new File(getCacheDir(), "photo"));
        File tempFile = new File(getCacheDir() + "/photo", System.currentTimeMillis() + ".jpg");

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(tempFile);
            bos = new BufferedOutputStream(fos);
            bos.write(imgBytes);
            bos.flush();
            // Streams are closed before the existence check; the input bitmap is recycled after
            // its bytes are written.
            CloseUtils.closeIO(fos, bos);
            bit.recycle();
            if (tempFile.exists()) {
                return tempFile;
            }
            mLoading.showErrorMsg(getString(R.string.image_save_failed));
            mLoading.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            CloseUtils.closeIO(fos, bos);
            mLoading.showErrorMsg(getString(R.string.image_save_failed));
            mLoading.dismissLoading();
        }
        return null;
    }

    /**
     * preScale(-1, 1) negates x, and createBitmap applies that matrix to the full source area,
     * producing a same-sized horizontally mirrored copy without filtering.
     */
    private Bitmap flip(Bitmap src) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
        dst.setDensity(160);
        return dst;
    }


    @Override
    public int statusBarColor() {
        return ContextCompat.getColor(this, R.color.C_333333);
    }

    @Override
    public CropViewModel initViewModel() {
        // ViewModelProvider scoped to this activity hands back the same CropViewModel across
        // configuration changes.
        return new ViewModelProvider(this).get(CropViewModel.class);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_crop_photo;
    }
}
