// Stand-in for BannerViewPager (zhpan): a ViewPager2 banner with optional auto-play and a dot indicator.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * With canLoop set, looping here only means that auto-play jumps from the last page straight back
 * to the first, without animation; swiping by hand still stops at both ends. The library's looping
 * mode instead lets the pages wrap around in either direction.
 */
public class BannerViewPager<T> extends FrameLayout implements LifecycleEventObserver {

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    /**
     * The pause between auto-played pages is fixed at three seconds here. The library uses the
     * same default but lets it be changed.
     */
    private static final long INTERVAL = 3000;

    private final ViewPager2 pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable next = this::showNext;
    private BaseBannerAdapter<T> adapter;
    private OnPageClickListener clickListener;
    private ViewPager2.OnPageChangeCallback pageCallback;
    private boolean autoPlay;
    private boolean canLoop;
    private int pageMargin;
    private int revealWidth;
    private int normalColor = 0x88FFFFFF;
    private int checkedColor = Color.WHITE;
    private float radius;
    private int indicatorBottom;

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        indicatorBottom = (int) (10 * density);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        setWillNotDraw(false);
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        return this;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) startLoop();
        else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) stopLoop();
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.banner = this;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /** Only the normal style (0) exists here. */
    public BannerViewPager<T> setPageStyle(int pageStyle) {
        return this;
    }

    public BannerViewPager<T> setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        return this;
    }

    public BannerViewPager<T> setRevealWidth(int revealWidth) {
        this.revealWidth = revealWidth;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /** The dots are centred horizontally; only the bottom margin places them. */
    public BannerViewPager<T> setIndicatorMargin(int left, int top, int right, int bottom) {
        indicatorBottom = bottom;
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        clickListener = listener;
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        if (pageCallback != null) pager.unregisterOnPageChangeCallback(pageCallback);
        pageCallback = callback;
        pager.registerOnPageChangeCallback(callback);
        return this;
    }

    public void create(List<T> data) {
        adapter.mList.clear();
        adapter.mList.addAll(data);
        if (pageMargin > 0) pager.setPageTransformer(new MarginPageTransformer(pageMargin));
        if (revealWidth > 0) {
            RecyclerView rv = (RecyclerView) pager.getChildAt(0);
            int padding = revealWidth + pageMargin;
            rv.setPadding(padding, 0, padding, 0);
            rv.setClipToPadding(false);
        }
        pager.setAdapter(adapter);
        invalidate();
        startLoop();
    }

    public List<T> getData() {
        return adapter == null ? new ArrayList<>() : adapter.mList;
    }

    public void addData(List<T> data) {
        int start = adapter.mList.size();
        adapter.mList.addAll(data);
        adapter.notifyItemRangeInserted(start, data.size());
        invalidate();
    }

    public void removeItem(int position) {
        adapter.mList.remove(position);
        adapter.notifyItemRemoved(position);
        invalidate();
    }

    public void setOffScreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item, false);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void startLoop() {
        stopLoop();
        if (autoPlay && adapter != null && adapter.getItemCount() > 1) postDelayed(next, INTERVAL);
    }

    public void stopLoop() {
        removeCallbacks(next);
    }

    private void showNext() {
        int target = pager.getCurrentItem() + 1;
        if (target >= adapter.getItemCount()) {
            if (!canLoop) return;
            target = 0;
        }
        pager.setCurrentItem(target, target != 0);
        postDelayed(next, INTERVAL);
    }

    void onPageClick(View view, int position) {
        if (clickListener != null) clickListener.onPageClick(view, position);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count < 2) return;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() - indicatorBottom - radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? checkedColor : normalColor);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
