/*
 * A NestedScrollView whose height is capped at maxHeight pixels. onMeasure replaces the parent's
 * height constraint with AT_MOST maxHeight, so the view wraps its content up to that limit and
 * scrolls beyond it. The cap comes from the first attribute of the MaxHeightNestedScrollView
 * styleable or from the setters.
 */
package cn.misatix.hookup.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import cn.misatix.hookup.R;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 带有最大高度的，滑动的ScrollView
 * */
public class MaxHeightNestedScrollView extends NestedScrollView {
    private int maxHeight;
    /**
     * Pixel value used when the layout attribute is absent; getDimensionPixelSize returns it
     * unchanged.
     */
    private final int defaultHeight = 200;

    public MaxHeightNestedScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // With no attributes, maxHeight stays 0 until a setter is called.
        if (attrs == null) return;
        TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightNestedScrollView);
        setMaxHeight(params.getDimensionPixelSize(0, defaultHeight));
        params.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is dropped, so the cap applies even inside a parent that gives
        // unbounded height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight){
        // Takes effect at the next measure pass; no layout is requested here.
        this.maxHeight = maxHeight;
    }

    public void setMaxHeightDp(int maxHeightDp){
        this.maxHeight = (int) SizeUtils.dp2px(maxHeightDp);
    }

    public int getMaxHeight(){ return this.maxHeight; }

    /**
     * The int cast truncates, e.g. 250 px at density 3 reads back as 83 dp.
     */
    public int getMaxHeightDp(){ return (int)SizeUtils.px2dp(this.maxHeight); }
}
