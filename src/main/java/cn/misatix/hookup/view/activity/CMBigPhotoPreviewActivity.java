package cn.misatix.hookup.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseActivity;
import cn.misatix.hookup.view.adapter.BigPhotoAdapter;

import com.blankj.utilcode.util.BarUtils;

import java.util.ArrayList;

/**
 * CM photo viewer: zoomable pages over MULTI_BIG_IMAGE_KEY, opened at PREVIEW_INDEX, with a
 * "current/total" counter. It shares the layout of MultiBigPicPreviewActivity.
 */
public class CMBigPhotoPreviewActivity extends BaseActivity {

    @Override
    protected int contentView() {
        return R.layout.activity_multi_big_pic_preview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ArrayList<String> photos = getIntent().getStringArrayListExtra("MULTI_BIG_IMAGE_KEY");
        if (photos == null || photos.isEmpty()) {
            finish();
            return;
        }
        int index = getIntent().getIntExtra("PREVIEW_INDEX", 0);
        ViewPager2 mPhotoVp = findViewById(R.id.mPhotoVp);
        ImageView mBackIv = findViewById(R.id.mBackIv);
        TextView mRightTv = findViewById(R.id.mRightTv);
        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);
        mBackIv.setImageResource(R.drawable.ic_white_back);
        mBackIv.setOnClickListener(v -> finish());
        mTitleBarCl.setBackgroundColor(ContextCompat.getColor(this, R.color.C_333333));
        mTitleBarCl.setPadding(0, BarUtils.getStatusBarHeight() + mTitleBarCl.getPaddingTop(), 0, mTitleBarCl.getPaddingBottom());
        mRightTv.setTextColor(getColor(R.color.C_FFFFFF));
        mRightTv.setVisibility(View.VISIBLE);
        mPhotoVp.setAdapter(new BigPhotoAdapter(photos));
        mPhotoVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mRightTv.setText((position + 1) + "/" + photos.size());
            }
        });
        mPhotoVp.setCurrentItem(index, false);
        mRightTv.setText((mPhotoVp.getCurrentItem() + 1) + "/" + photos.size());
    }

    @Override
    public int statusBarColor() {
        return ContextCompat.getColor(this, R.color.C_333333);
    }

    @Override
    public boolean isLightMode() {
        return false;
    }
}
