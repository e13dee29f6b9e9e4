// Stand-in for PhotoView (chrisbanes): an ImageView that fits its image and zooms by pinch or double tap and pans.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Gestures are kept in zoomMatrix, with zoom held between 1 and 4. On each gesture, size change or
 * new image, drawMatrix is rebuilt as fit-centre followed by that matrix.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float zoom = 1f;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom <= 1f) return false;
                zoomMatrix.postTranslate(-dx, -dy);
                update();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(zoom > 1f ? 1f / zoom : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        update();
    }

    /** Fits the image into the view (fit-centre), then applies the zoom, keeping the image on screen. */
    private void update() {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        if (d == null || w == 0 || h == 0) return;
        int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
        int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
        drawMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(zoomMatrix);
        RectF r = new RectF(0, 0, dw, dh);
        drawMatrix.mapRect(r);
        // A side that fits is centred; a wider one moves only enough to close a gap. For example,
        // in a 1000-wide view an image spanning 100 to 1500 shifts by -100.
        float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, w - r.right);
        float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, h - r.bottom);
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix == null) return; // called by the super constructor
        zoomMatrix.reset();
        zoom = 1f;
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // keep an enclosing pager from taking the gesture while zoomed or pinching
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
        return true;
    }
}
