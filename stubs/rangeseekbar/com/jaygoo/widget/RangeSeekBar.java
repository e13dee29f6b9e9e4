// Stand-in for RangeSeekBar (jaygoo): a two-thumb range bar with a change listener.
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/** The range comes from android:min and android:max (default 0 to 100); drawn in the theme's colorAccent. */
public class RangeSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final int accent;
    private float min;
    private float max;
    private float left;
    private float right;
    private Boolean draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attribute ids in ascending order, as obtainStyledAttributes needs
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.min});
        max = a.getInt(0, 100);
        min = a.getInt(1, 0);
        a.recycle();
        left = min;
        right = max;
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        accent = value.data;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float leftValue, float rightValue) {
        left = Math.max(min, Math.min(leftValue, max));
        right = Math.max(left, Math.min(rightValue, max));
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float xOf(float value) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - start;
        // Maps min..max onto the span between the outer thumb centres: 0..100 over 20..220 puts 50
        // at 120. When max is not above min, every value sits at the start.
        return start + (max > min ? (value - min) / (max - min) : 0) * width;
    }

    private float valueAt(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - start;
        float fraction = width > 0 ? Math.max(0, Math.min(1, (x - start) / width)) : 0;
        return min + fraction * (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(0xFFE5E5E5);
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        paint.setColor(accent);
        canvas.drawLine(xOf(left), y, xOf(right), y, paint);
        canvas.drawCircle(xOf(left), y, thumbRadius, paint);
        canvas.drawCircle(xOf(right), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken. When both thumbs share one value, a touch left of it
                // takes the left thumb, and any other touch takes the right.
                draggingLeft = Math.abs(event.getX() - xOf(left)) < Math.abs(event.getX() - xOf(right))
                        || (left == right && value < left);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, draggingLeft);
                // fall through: the thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                // A move that comes with no down seen first is ignored.
                if (draggingLeft == null) break;
                // The thumbs never cross: each stops at the other.
                if (draggingLeft) left = Math.min(value, right);
                else right = Math.max(value, left);
                invalidate();
                if (listener != null) listener.onRangeChanged(this, left, right, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingLeft != null && listener != null) listener.onStopTrackingTouch(this, draggingLeft);
                draggingLeft = null;
                break;
        }
        return true;
    }
}
