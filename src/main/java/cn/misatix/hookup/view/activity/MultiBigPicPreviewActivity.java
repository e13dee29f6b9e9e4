/*
 * Shows a list of image URLs in a ViewPager2, with a back button and a position/total counter in
 * the title bar. The list, the start index and an optional offscreen page limit all come from
 * intent extras, and a missing or empty list finishes the activity at once. Subclasses can swap
 * the page adapter by overriding adapter().
 */
package cn.misatix.hookup.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseActivity;
import cn.misatix.hookup.view.adapter.MultiBigImageAdapter;

import com.blankj.utilcode.util.BarUtils;

import java.util.ArrayList;

public class MultiBigPicPreviewActivity extends BaseActivity {

    /**
     * Extra holding the ArrayList<String> of image URLs, read with getStringArrayListExtra.
     */
    public static final String MULTI_BIG_IMAGE_KEY = "MULTI_BIG_IMAGE_KEY";
    public static final String PREVIEW_INDEX = "PREVIEW_INDEX";
    /**
     * 设置离屏预加载页面数
     */
    public static final String PAGE_LIMIT = "PAGE_LIMIT";

    @Override
    public void initView(Bundle savedInstanceState) {
        ArrayList<String> mAllPhotoUrl = getIntent().getStringArrayListExtra(MULTI_BIG_IMAGE_KEY);
        if (mAllPhotoUrl == null || mAllPhotoUrl.isEmpty()) {
            finish();
            return;
        }
        // -1 means the extra was absent: paging starts at 0 and the counter is not set here.
        int mPreviewIndex = getIntent().getIntExtra(PREVIEW_INDEX, -1);
        int mPageLimit = getIntent().getIntExtra(PAGE_LIMIT, -1);
        ViewPager2 mPhotoVp = findViewById(R.id.mPhotoVp);
        ImageView mBackIv = findViewById(R.id.mBackIv);
        mBackIv.setImageResource(R.drawable.ic_white_back);
        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);
        mTitleBarCl.setBackgroundColor(ContextCompat.getColor(this, R.color.C_333333));
        mPhotoVp.setAdapter(adapter(mAllPhotoUrl));
        // false jumps to the start page with no animation.
        mPhotoVp.setCurrentItem(mPreviewIndex == -1 ? 0 : mPreviewIndex, false);
        mBackIv.setOnClickListener(v -> finish());
        TextView mRightTv = findViewById(R.id.mRightTv);
        mRightTv.setTextColor(getColor(R.color.C_FFFFFF));
        if (mPreviewIndex != -1) {
            // The counter is 1-based: index 2 of 5 images shows 3/5. onPageSelected below updates
            // it after each page change.
            mRightTv.setText((mPreviewIndex + 1) + "/" + mAllPhotoUrl.size());
        }
        mRightTv.setVisibility(View.VISIBLE);
        mPhotoVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mRightTv.setText((position + 1) + "/" + mAllPhotoUrl.size());
            }
        });
        //标题栏加上状态栏高度
        int mTitleBarClPaddingTop = mTitleBarCl.getPaddingTop() + BarUtils.getStatusBarHeight();
        // Example: a 12px top padding and a 72px status bar give 84px. Left and right padding are
        // set to 0.
        int mTitleBarClPaddingBottom = mTitleBarCl.getPaddingBottom();
        mTitleBarCl.setPadding(0, mTitleBarClPaddingTop, 0, mTitleBarClPaddingBottom);
        // Any value other than -1 must be at least 1, because ViewPager2 accepts only positive
        // limits besides its own default.
        if (mPageLimit != -1) {
            //设置当前页面预加载页数
            mPhotoVp.setOffscreenPageLimit(mPageLimit);
        }
    }

    /**
     * The pages' adapter; CMBigPhotoPreviewActivity's pages zoom.
     */
    protected RecyclerView.Adapter<?> adapter(ArrayList<String> photos) {
        // Called once from initView with the list already checked to be non-empty.
        return new MultiBigImageAdapter(photos);
    }

    @Override
    public int statusBarColor() {
        return ContextCompat.getColor(this, R.color.C_333333);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_multi_big_pic_preview;
    }

    @Override
    public boolean isLightMode() {
        return false;
    }

}
