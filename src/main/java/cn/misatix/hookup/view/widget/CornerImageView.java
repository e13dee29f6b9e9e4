/*
 * Rounds the view's corners through its outline. The provider builds a rounded rectangle from the
 * current size and mRadius, and setRoundCorner changes the radius and has the outline rebuilt.
 */
package cn.misatix.hookup.view.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to rounded corners; the radius in px comes from setRoundCorner.
 */
public class CornerImageView extends AppCompatImageView {

    private int mRadius;

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
        });
    }

    public void setRoundCorner(int px) {
        mRadius = px;
        // A radius of 0 or less turns clipping off; invalidateOutline makes getOutline run again
        // with the new radius.
        setClipToOutline(px > 0);
        invalidateOutline();
    }
}
