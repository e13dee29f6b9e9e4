// Stand-in for android-image-cropper (theartofdev) CropImageView: crops a rotatable image to a Bitmap file.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;
import java.io.OutputStream;

/** The crop window moves by dragging and is sized by pinching. */
public class CropImageView extends View {

    public enum RequestSizeOptions {NONE}

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }

    private static final int MAX_SIDE = 4096;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;
    private Bitmap bitmap;
    private int degrees;
    private int aspectX;
    private int aspectY;
    /** Crop window in the coordinates of the rotated image. */
    private final RectF crop = new RectF();
    private float scale;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                float w = crop.width() * f, h = crop.height() * f;
                RectF bounds = rotatedBounds();
                if (w > bounds.width() || h > bounds.height() || w < bounds.width() / 10) return true;
                float cx = crop.centerX(), cy = crop.centerY();
                crop.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
                moveCropBy(0, 0);
                return true;
            }
        });
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** Decodes the image off the main thread, turned upright by its EXIF orientation. */
    public void setImageUriAsync(Uri uri) {
        new Thread(() -> {
            Bitmap result = null;
            Exception error = null;
            try {
                result = decode(uri);
            } catch (Exception e) {
                error = e;
            }
            Bitmap loaded = result;
            Exception failure = error;
            main.post(() -> {
                if (loaded != null) {
                    bitmap = loaded;
                    degrees = 0;
                    setCropRect(getWholeImageRect());
                }
                if (setImageListener != null) setImageListener.onSetImageUriComplete(this, uri, failure);
            });
        }).start();
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap decoded;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) throw new IllegalArgumentException("Cannot decode " + uri);
        int exifDegrees = 0;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            exifDegrees = new ExifInterface(in).getRotationDegrees();
        } catch (Exception ignored) {
        }
        return exifDegrees == 0 ? decoded : rotate(decoded, exifDegrees);
    }

    private static Bitmap rotate(Bitmap source, int degrees) {
        if (degrees == 0) return source;
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        this.degrees = ((this.degrees + degrees) % 360 + 360) % 360;
        setCropRect(null);
    }

    public int getRotatedDegrees() {
        return degrees;
    }

    /** The image bounds before rotation. */
    public Rect getWholeImageRect() {
        return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private RectF rotatedBounds() {
        if (bitmap == null) return new RectF();
        boolean quarter = degrees == 90 || degrees == 270;
        return new RectF(0, 0, quarter ? bitmap.getHeight() : bitmap.getWidth(), quarter ? bitmap.getWidth() : bitmap.getHeight());
    }

    /** Sets the crop window (rotated image coordinates), kept inside the image and, if set, to the aspect ratio. */
    public void setCropRect(Rect rect) {
        RectF bounds = rotatedBounds();
        RectF target = new RectF(bounds);
        if (rect != null && !target.intersect(rect.left, rect.top, rect.right, rect.bottom)) target.set(bounds);
        if (aspectX > 0 && aspectY > 0) {
            float w = Math.min(target.width(), target.height() * aspectX / aspectY);
            float h = w * aspectY / aspectX;
            target.set(target.centerX() - w / 2, target.centerY() - h / 2, target.centerX() + w / 2, target.centerY() + h / 2);
        }
        crop.set(target);
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        if (bitmap != null) setCropRect(new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom)));
    }

    /** Crops off the main thread and compresses into saveUri; reqWidth/reqHeight/options (NONE) keep the size as cropped. */
    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat format, int quality, int reqWidth, int reqHeight,
                                      RequestSizeOptions options) {
        Bitmap source = bitmap;
        int turn = degrees;
        Rect area = new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
        new Thread(() -> {
            Exception error = null;
            try {
                Bitmap rotated = rotate(source, turn);
                area.intersect(0, 0, rotated.getWidth(), rotated.getHeight());
                Bitmap cropped = Bitmap.createBitmap(rotated, area.left, area.top, area.width(), area.height());
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    if (!cropped.compress(format, quality, out)) throw new IllegalStateException("Cannot write " + saveUri);
                }
            } catch (Exception e) {
                error = e;
            }
            CropResult result = new CropResult(saveUri, error);
            main.post(() -> {
                if (cropListener != null) cropListener.onCropImageComplete(this, result);
            });
        }).start();
    }

    private void moveCropBy(float dx, float dy) {
        RectF bounds = rotatedBounds();
        dx = Math.max(bounds.left - crop.left, Math.min(dx, bounds.right - crop.right));
        dy = Math.max(bounds.top - crop.top, Math.min(dy, bounds.bottom - crop.bottom));
        crop.offset(dx, dy);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        RectF bounds = rotatedBounds();
        scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        offsetX = (getWidth() - bounds.width() * scale) / 2;
        offsetY = (getHeight() - bounds.height() * scale) / 2;
        Matrix m = new Matrix();
        m.setRotate(degrees);
        RectF turned = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(turned);
        m.postTranslate(-turned.left, -turned.top);
        m.postScale(scale, scale);
        m.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, m, paint);
        RectF window = new RectF(offsetX + crop.left * scale, offsetY + crop.top * scale,
                offsetX + crop.right * scale, offsetY + crop.bottom * scale);
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(offsetX, offsetY, offsetX + bounds.width() * scale, offsetY + bounds.height() * scale, Path.Direction.CW);
        shade.addRect(window, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(shade, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(window, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && scale > 0) {
            moveCropBy((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
