/*
 * Three-page onboarding pager whose dots fill up cumulatively as the user moves forward. The round
 * next button advances one page. On the last page it opens LoginActivity, stores true under
 * KEY_WELCOME_GUIDE with Hawk and closes this screen.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseActivity;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.adapter.WelcomeAdapter;

import com.orhanobut.hawk.Hawk;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        ViewPager2 mVp = findViewById(R.id.mVp);
        ImageView mGuide1Iv = findViewById(R.id.mGuide1Iv);
        ImageView mGuide2Iv = findViewById(R.id.mGuide2Iv);
        ImageView mGuide3Iv = findViewById(R.id.mGuide3Iv);
        CircleImageView nextCiv = findViewById(R.id.mNextCiv);

        List<Integer> data = new ArrayList<>();
        data.add(R.drawable.ic_welcome_1);
        data.add(R.drawable.ic_welcome_2);
        data.add(R.drawable.ic_welcome_3);

        mVp.setAdapter(new WelcomeAdapter(data));
        // A limit of 3 keeps every page of this three-image pager attached.
        mVp.setOffscreenPageLimit(3);
        mVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Dots show progress rather than position: page 1 fills the first two dots and
                // page 2 fills all three.
                switch (position) {
                    case 0:
                        mGuide1Iv.setImageResource(R.drawable.shape_welcome_guide_checked);
                        mGuide2Iv.setImageResource(R.drawable.shape_welcome_guide_normal);
                        mGuide3Iv.setImageResource(R.drawable.shape_welcome_guide_normal);
                        break;
                    case 1:
                        mGuide1Iv.setImageResource(R.drawable.shape_welcome_guide_checked);
                        mGuide2Iv.setImageResource(R.drawable.shape_welcome_guide_checked);
                        mGuide3Iv.setImageResource(R.drawable.shape_welcome_guide_normal);
                        break;
                    case 2:
                        mGuide1Iv.setImageResource(R.drawable.shape_welcome_guide_checked);
                        mGuide2Iv.setImageResource(R.drawable.shape_welcome_guide_checked);
                        mGuide3Iv.setImageResource(R.drawable.shape_welcome_guide_checked);
                        break;
                }
            }
        });

        nextCiv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Index 2 is the last page because three drawables are listed. Adding a page means
                // changing this check and the dot switch.
                if (mVp.getCurrentItem() != 2) {
                    mVp.setCurrentItem(mVp.getCurrentItem() + 1, true);
                } else {
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    // The flag is stored before finish, so it is saved even though this screen
                    // closes right after.
                    Hawk.put("KEY_WELCOME_GUIDE", true);
                    finish();
                }
            }
        });
    }

    @Override
    protected int contentView() {
        return R.layout.activity_welcome;
    }

    @Override
    public boolean isVisibleNavBar() {
        return false;
    }
}
