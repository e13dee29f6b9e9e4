/*
 * Hosts three fragment pages in a ViewPager2 that only the three CheckBox tabs can change, so each
 * tab click unchecks the other two tabs and jumps to its page index. Unread counts come in as a
 * parcelable intent extra and decide whether the red dots over the liked-me and matched tabs start
 * visible. While the activity lives it is registered on EventBus, and a ReadMsgEvent hides the dot
 * for the list that was read.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.event.ReadMsgEvent;
import cn.misatix.hookup.net.response.NotificationCountResp;
import cn.misatix.hookup.presenter.InteractiveRecordPresenter;
import cn.misatix.hookup.presenter.contact.InteractiveRecordContact;
import cn.misatix.hookup.view.adapter.ViewPager2FragmentAdapter;
import cn.misatix.hookup.view.fragment.ILikeFragment;
import cn.misatix.hookup.view.fragment.LikeMeFragment;
import cn.misatix.hookup.view.fragment.MatchedFragment;

import com.blankj.utilcode.util.BarUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 点赞页
 */
public class LikeActivity extends BaseMvpActivity<InteractiveRecordContact.View, InteractiveRecordPresenter>
        implements InteractiveRecordContact.View {

    /**
     * Extra key for a NotificationCountResp, which initView reads with getParcelableExtra.
     */
    public static final String UN_READ_MSG_COUNT_KEY = "UN_READ_MSG_COUNT_KEY";
    /**
     * fragment容器
     */
    private ViewPager2 mFragmentVp;
    /**
     * Pages in tab order, which the tab listeners rely on when they pass 0, 1 or 2 to switchPage.
     */
    private final List<Fragment> mFragment = new ArrayList<>();
    /**
     * 喜欢我的红点
     */
    private CircleImageView mLikedMeCiv;
    /**
     * 匹配的红点
     */
    private CircleImageView mMatchedCiv;

    /**
     * Null when the extra is absent, and then both dots keep their layout visibility.
     */
    private NotificationCountResp mUnReadMsgCount;

    @Override
    protected int contentView() {
        return R.layout.activity_interactive_like;
    }

    @Override
    public boolean isLightMode() {
        return true;
    }

    @Override
    public InteractiveRecordPresenter initPresenter() {
        return new InteractiveRecordPresenter();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);
        CheckBox mLikedMeCb = findViewById(R.id.mLikedMeCb);
        mLikedMeCiv = findViewById(R.id.mLikedMeCiv);
        CheckBox mILikeCb = findViewById(R.id.mILikeCb);
        CheckBox mMatchedCb = findViewById(R.id.mMatchedCb);
        mMatchedCiv = findViewById(R.id.mMatchedCiv);
        ImageView mBackIv = findViewById(R.id.mBackIv);
        // This local finds the same view that initFragment later stores in the field, and the tab
        // lambdas below capture it to read the current page.
        ViewPager2 mFragmentVp = findViewById(R.id.mFragmentVp);
        //设置顶部bar padding
        int mTitleBarClPaddingTop = mTitleBarCl.getPaddingTop() + BarUtils.getStatusBarHeight();
        int mTitleBarClPaddingBottom = mTitleBarCl.getPaddingBottom();
        mTitleBarCl.setPadding(0, mTitleBarClPaddingTop, 0, mTitleBarClPaddingBottom);
        mUnReadMsgCount = getIntent().getParcelableExtra(UN_READ_MSG_COUNT_KEY);
        if (mUnReadMsgCount != null) {
            // A count of 0 or less hides the dot with GONE, and any positive count shows it.
            mLikedMeCiv.setVisibility(mUnReadMsgCount.getLikeEdNum() > 0 ? View.VISIBLE : View.GONE);
            mMatchedCiv.setVisibility(mUnReadMsgCount.getMatchNum() > 0 ? View.VISIBLE : View.GONE);
        }
        mBackIv.setOnClickListener(v -> finish());
        //喜欢我 点击
        mLikedMeCb.setOnClickListener(v -> {
            // A CheckBox toggles itself before its click listener runs, so tapping the tab already
            // shown would uncheck it. Re-checking it and returning keeps one tab checked and skips
            // a redundant page change.
            if (mFragmentVp.getCurrentItem() == 0) {
                mLikedMeCb.setChecked(true);
                return;
            }
            mILikeCb.setChecked(false);
            mMatchedCb.setChecked(false);
            switchPage(0);
        });
        //我喜欢 点击
        mILikeCb.setOnClickListener(v -> {
            if (mFragmentVp.getCurrentItem() == 1) {
                mILikeCb.setChecked(true);
                return;
            }
            mLikedMeCb.setChecked(false);
            mMatchedCb.setChecked(false);
            switchPage(1);
        });
        //匹配 点击
        mMatchedCb.setOnClickListener(v -> {
            if (mFragmentVp.getCurrentItem() == 2) {
                mMatchedCb.setChecked(true);
                return;
            }
            mILikeCb.setChecked(false);
            mLikedMeCb.setChecked(false);
            switchPage(2);
        });
        //初始化fragment
        initFragment();
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        // Assigns the field that switchPage uses, so switchPage must not run before initView has
        // called this method.
        mFragmentVp = findViewById(R.id.mFragmentVp);
        //禁用滑动切换页面
        mFragmentVp.setUserInputEnabled(false);
        Fragment mLikedMeFragment = new LikeMeFragment();
        ILikeFragment mILikeFragment = new ILikeFragment();
        Fragment mMatchedFragment = new MatchedFragment();
        // The add order fixes the page positions, so reordering these lines breaks the tab-to-page
        // mapping in initView.
        mFragment.add(mLikedMeFragment);
        mFragment.add(mILikeFragment);
        mFragment.add(mMatchedFragment);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        Lifecycle mLifecycle = getLifecycle();
        ViewPager2FragmentAdapter mViewPager2FragmentAdapter = new ViewPager2FragmentAdapter(mFragmentManager, mLifecycle, mFragment);
        mFragmentVp.setAdapter(mViewPager2FragmentAdapter);
    }

    @Override
    public int statusBarColor() {
        return ContextCompat.getColor(this, R.color.C_FFFFFF);
    }

    /**
     * 切换页面
     */
    public void switchPage(int position) {
        // Passing false jumps straight to the page with no swipe animation.
        mFragmentVp.setCurrentItem(position, false);
    }

    @Subscribe
    public void onMegRead(ReadMsgEvent readMsgEvent) {
        // Type 2 hides the liked-me dot and type 4 hides the matched dot. Any other type leaves
        // both dots as they are.
        int type = readMsgEvent.getType();
        if (type == 2) {
            //喜欢我
            mLikedMeCiv.setVisibility(View.GONE);
        } else if (type == 4) {
            //匹配
            mMatchedCiv.setVisibility(View.GONE);
        }
    }

    /**
     * 前往匹配页面
     */
    public void goToMatchPage() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and removes the
        // activities above it. PAGE_INDEX 0 goes along as an extra, and this activity then
        // finishes.
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("PAGE_INDEX", 0);
        startActivity(mIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the start of initView, so the bus drops its reference to
        // this activity.
        EventBus.getDefault().unregister(this);
    }
}
