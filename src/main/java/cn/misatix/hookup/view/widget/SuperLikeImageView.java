/*
 * An image view that raises its alpha 3.5 times while the requested alpha is rising, and applies
 * it unchanged while the alpha is falling or steady.
 */
package cn.misatix.hookup.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SuperLikeImageView extends AppCompatImageView {

    /**
     * The last alpha passed in, before any boost; because it starts at 0, the first positive value
     * is boosted.
     */
    private float lastAlpha = 0;

    public SuperLikeImageView(Context context) {
        super(context);
    }

    public SuperLikeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperLikeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAlpha(float alpha) {
        // The comparison uses the previous requested value, not the applied one: 0.1 then 0.2
        // applies 0.7, while 0.2 then 0.15 applies 0.15.
        if (alpha > lastAlpha) {
            super.setAlpha(alpha * 3.5F);
        } else {
            super.setAlpha(alpha);
        }
        lastAlpha = alpha;
    }

}
