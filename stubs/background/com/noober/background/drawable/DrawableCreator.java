// Stand-in for BackgroundLibrary (JavaNoober) DrawableCreator: builds GradientDrawable shapes, optionally with a ripple.
package com.noober.background.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

public class DrawableCreator {

    public static class Builder {
        private float cornersRadius;
        private Integer solidColor;
        private int[] gradientColors;
        private Integer gradientAngle;
        private float strokeWidth;
        private int strokeColor;
        private Integer rippleColor;

        public Builder setCornersRadius(float radius) {
            cornersRadius = radius;
            return this;
        }

        public Builder setSolidColor(int color) {
            solidColor = color;
            return this;
        }

        public Builder setGradientColor(int startColor, int endColor) {
            gradientColors = new int[]{startColor, endColor};
            return this;
        }

        public Builder setGradientColor(int startColor, int centerColor, int endColor) {
            gradientColors = new int[]{startColor, centerColor, endColor};
            return this;
        }

        /** Angle as in a shape's gradient: 0 left to right, 90 bottom to top, 180 right to left, 270 top to bottom. */
        public Builder setGradientAngle(int angle) {
            gradientAngle = angle;
            return this;
        }

        public Builder setStrokeWidth(float width) {
            strokeWidth = width;
            return this;
        }

        public Builder setStrokeColor(int color) {
            strokeColor = color;
            return this;
        }

        public Builder setRipple(boolean enable, int color) {
            rippleColor = enable ? color : null;
            return this;
        }

        public Drawable build() {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(cornersRadius);
            if (gradientColors != null) {
                shape.setColors(gradientColors);
                if (gradientAngle != null) shape.setOrientation(orientation(gradientAngle));
            } else if (solidColor != null) {
                shape.setColor(solidColor);
            }
            if (strokeWidth > 0) shape.setStroke(Math.round(strokeWidth), strokeColor);
            if (rippleColor == null) return shape;
            GradientDrawable mask = new GradientDrawable();
            mask.setCornerRadius(cornersRadius);
            mask.setColor(0xFFFFFFFF);
            return new RippleDrawable(ColorStateList.valueOf(rippleColor), shape, mask);
        }

        private static GradientDrawable.Orientation orientation(int angle) {
            switch (((angle % 360) + 360) % 360 / 45) {
                case 1: return GradientDrawable.Orientation.BL_TR;
                case 2: return GradientDrawable.Orientation.BOTTOM_TOP;
                case 3: return GradientDrawable.Orientation.BR_TL;
                case 4: return GradientDrawable.Orientation.RIGHT_LEFT;
                case 5: return GradientDrawable.Orientation.TR_BL;
                case 6: return GradientDrawable.Orientation.TOP_BOTTOM;
                case 7: return GradientDrawable.Orientation.TL_BR;
                default: return GradientDrawable.Orientation.LEFT_RIGHT;
            }
        }
    }
}
