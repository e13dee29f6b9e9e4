/*
 * Shows super-likes in two pages, received and sent, in a ViewPager2 whose swiping is turned off.
 * Two check boxes act as tabs and are the only way to change page. An unread marker for received
 * super-likes is shown from the count in the launching intent. It is hidden when a ReadMsgEvent of
 * type 7 arrives. The activity registers with EventBus in initView and unregisters in onDestroy.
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
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.event.ReadMsgEvent;
import cn.misatix.hookup.net.response.NotificationCountResp;
import cn.misatix.hookup.presenter.InteractiveRecordPresenter;
import cn.misatix.hookup.presenter.contact.InteractiveRecordContact;
import cn.misatix.hookup.view.adapter.ViewPager2FragmentAdapter;
import cn.misatix.hookup.view.fragment.MySuperLikeFragment;
import cn.misatix.hookup.view.fragment.SuperLikeMeFragment;

import com.blankj.utilcode.util.BarUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SuperLikeActivity extends BaseMvpActivity<InteractiveRecordContact.View, InteractiveRecordPresenter> implements InteractiveRecordContact.View {
    /**
     * Intent extra key for a NotificationCountResp; its getSuperLikeEdNum decides whether the
     * unread marker starts visible.
     */
    public static final String UN_READ_MSG_COUNT_KEY = "UN_READ_MSG_COUNT_KEY";

    private ViewPager2 mFragmentVp;
    private CircleImageView mSuperLikeMeCiv;

    /**
     * Page order matters: index 0 is received super-likes and index 1 is sent ones, matching the
     * indices the tab check boxes pass to switchPage.
     */
    private final List<Fragment> mFragment = new ArrayList<>();

    @Override
    protected int contentView() {
        return R.layout.activity_super_like;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);
        CheckBox mSuperLikeMeCb = findViewById(R.id.mSuperLikeMeCb);
        mSuperLikeMeCiv = findViewById(R.id.mSuperLikeMeCiv);
        CheckBox mMySuperLikeCb = findViewById(R.id.mMySuperLikeCb);
        ImageView mBackIv = findViewById(R.id.mBackIv);
        mFragmentVp = findViewById(R.id.mFragmentVp);

        int statusBarHeight = BarUtils.getStatusBarHeight();
        // Adds the status bar height to the existing top padding so the title bar content sits
        // below the status bar.
        mTitleBarCl.setPadding(0, statusBarHeight + mTitleBarCl.getPaddingTop(), 0, mTitleBarCl.getPaddingBottom());

        NotificationCountResp intentData = getIntent().getParcelableExtra(UN_READ_MSG_COUNT_KEY);
        if (intentData != null) {
            // A count of 3 shows the marker and 0 hides it. If the extra is missing, the layout's
            // own visibility is kept.
            mSuperLikeMeCiv.setVisibility(intentData.getSuperLikeEdNum() > 0 ? View.VISIBLE : View.GONE);
        }

        mBackIv.setOnClickListener(v -> finish());
        mSuperLikeMeCb.setOnClickListener(v -> {
            // The click has already toggled this box. On the current page that would uncheck it,
            // so it is set back to checked. Otherwise the other box is cleared and the pager
            // moves.
            if (mFragmentVp.getCurrentItem() == 0) {
                mSuperLikeMeCb.setChecked(true);
            } else {
                mMySuperLikeCb.setChecked(false);
                switchPage(0);
            }
        });
        mMySuperLikeCb.setOnClickListener(v -> {
            if (mFragmentVp.getCurrentItem() == 1) {
                mMySuperLikeCb.setChecked(true);
            } else {
                mSuperLikeMeCb.setChecked(false);
                switchPage(1);
            }
        });

        NotificationCountResp notificationCountResp = getIntent().getParcelableExtra(UN_READ_MSG_COUNT_KEY);
        if (notificationCountResp != null)
        {
            mSuperLikeMeCiv.setVisibility(notificationCountResp.getSuperLikeEdNum() > 0 ? View.VISIBLE : View.GONE);
        }

        initFragment();
    }

    @Override
    public InteractiveRecordPresenter initPresenter() {
        return new InteractiveRecordPresenter();
    }

    @Override
    public boolean isLightMode() {
        return true;
    }

    @Override
    public int statusBarColor() {
        return ContextCompat.getColor(this, R.color.C_FFFFFF);
    }

    private void initFragment() {
        mFragmentVp = findViewById(R.id.mFragmentVp);
        // Swiping is turned off so the page can only change through the tabs, which keeps the
        // check boxes in step with the current page.
        mFragmentVp.setUserInputEnabled(false);

        SuperLikeMeFragment superLikeMeFragment = new SuperLikeMeFragment();
        MySuperLikeFragment mySuperLikeFragment = new MySuperLikeFragment();

        mFragment.add(superLikeMeFragment);
        mFragment.add(mySuperLikeFragment);

        mFragmentVp.setAdapter(new ViewPager2FragmentAdapter(getSupportFragmentManager(), getLifecycle(), mFragment));
    }

    public void switchPage(int index) {
        // Jumps without the scroll animation.
        mFragmentVp.setCurrentItem(index, false);
    }

    @Subscribe
    public void onMegRead(ReadMsgEvent event) {
        // Only read events of type 7 clear the received super-like marker; other types are ignored
        // here.
        if (event.getType() == 7) {
            mSuperLikeMeCiv.setVisibility(View.GONE);
        }
    }

    public void goToMatchPage() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP clears activities above an existing MainActivity, and PAGE_INDEX 0 asks it for
        // its first page.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PAGE_INDEX", 0);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber, matching the register call made in initView.
        EventBus.getDefault().unregister(this);
    }
}
