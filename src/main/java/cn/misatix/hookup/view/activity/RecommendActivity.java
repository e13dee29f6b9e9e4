/*
 * Shows the recommended users passed in through the intent and lets the user toggle each one. The
 * checked ones are returned to the caller. Selection state lives on the DayRecommend items
 * themselves. Each toggle redraws its row and recolors the say-hi button. The button click
 * collects the checked items under KEY_RESULT_DATA with RESULT_OK. Skip, a missing intent, or a
 * missing or empty list close the screen without setting a result.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseActivity;
import cn.misatix.hookup.net.response.DayRecommend;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.adapter.RecommendAdapter;

import com.blankj.utilcode.util.SizeUtils;
import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity {
    /**
     * Extra key for the incoming parcelable list of DayRecommend. The activity finishes at once if
     * the list is absent or empty.
     */
    public static final String KEY_RECOMMEND_USER = "KEY_RECOMMEND_USER";

    /**
     * Extra key under which the checked items are returned to the caller.
     */
    public static final String KEY_RESULT_DATA = "KEY_RESULT_DATA";

    private LinearLayout mSayHiLl;

    /**
     * Gradient background with ripple, used while at least one item is checked. It is built once
     * per activity from colors read through the app instance.
     */
    private final Drawable enabledDrawable = new DrawableCreator.Builder().setGradientColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FC5C38)
            , ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FF7500))
            .setRipple(true, ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FFFFFF)).setGradientAngle(180).setCornersRadius(SizeUtils.dp2px(30)).build();

    /**
     * Flat background used when no item is checked.
     */
    private final Drawable unEnabledDrawable = new DrawableCreator.Builder().setGradientColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_C2C2C2)
            , ContextCompat.getColor(HookupApp.getInstance(), R.color.C_C2C2C2)).setGradientAngle(180).setCornersRadius(SizeUtils.dp2px(30)).build();

    private RecommendAdapter mAdapter;

    @Override
    public void initView(Bundle savedInstanceState) {
        TextView skipTv = findViewById(R.id.mSkipTv);
        TextView welcomeBackTv = findViewById(R.id.mWelcomeBackTv);
        TextView titleTv = findViewById(R.id.mTitleTv);
        RecyclerView recommendRlv = findViewById(R.id.mRecommendRlv);
        mSayHiLl = findViewById(R.id.mSayHiLl);
        TextView sayHiOrUpgradeTv = findViewById(R.id.mSayHiOrUpgradeTv);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        List<DayRecommend> items = intent.getParcelableArrayListExtra(KEY_RECOMMEND_USER);
        if (items == null || items.isEmpty()) {
            finish();
            return;
        }

        // 设置标题文本数据
        mSayHiLl = findViewById(R.id.mSayHiLl);
        welcomeBackTv.setText(getString(R.string.welcome_back, UserUtil.getInstance().latestUserDetail().getNickname()));
        skipTv.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        mAdapter = new RecommendAdapter(items);

        mAdapter.addChildClickViewIds(R.id.mIv);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.mIv) {
                DayRecommend dayRecommend = mAdapter.getItem(position);
                // Flips the flag on the item itself, which is the only place selection is stored.
                // Then it redraws just that row and recomputes the button background.
                dayRecommend.setChecked(!dayRecommend.isChecked());
                mAdapter.notifyItemChanged(position);
                checkSkipStatus();
            }
        });

        recommendRlv.setAdapter(mAdapter);
        // With no item animator, notifyItemChanged redraws the toggled row without the default
        // change animation.
        recommendRlv.setItemAnimator(null);

        mSayHiLl.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                List<DayRecommend> dayRecommendList = mAdapter.getData();
                ArrayList<DayRecommend> checked = new ArrayList<>();

                for (DayRecommend dayRecommend : dayRecommendList) {
                    if (dayRecommend.isChecked()) {
                        checked.add(dayRecommend);
                    }
                }

                // When nothing is checked, an error is shown and the screen stays open.
                if (checked.isEmpty()) {
                    mLoading.showErrorMsg("Please chose a friend");
                    return;
                }

                Intent intent = new Intent();
                // Only checked items are returned, in adapter order. For example, with items A, B
                // and C where B and C are checked, the result is [B, C].
                intent.putParcelableArrayListExtra(KEY_RESULT_DATA, checked);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Stops at the first checked item and sets the enabled background. If every item is unchecked,
     * or the list is empty, the loop ends and the unchecked background is set.
     */
    private void checkSkipStatus() {
        List<DayRecommend> dayRecommendList = mAdapter.getData();
        for (DayRecommend dayRecommend : dayRecommendList) {
            if (dayRecommend.isChecked()) {
                mSayHiLl.setBackground(enabledDrawable);
                return;
            }
        }

        mSayHiLl.setBackground(unEnabledDrawable);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, including skip and the early exits in initView, goes through here, so
        // each one plays the same bottom slide transition after super.finish().
        overridePendingTransition(R.anim.anim_activity_bottom_in, R.anim.anim_activity_bottom_exit);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_user_recommend;
    }
}
