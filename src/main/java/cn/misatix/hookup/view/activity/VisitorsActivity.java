/*
 * Shows the people who visited the signed-in user's profile. The presenter's getVisitorsList loads
 * pages and answers through onVisitorsListLoadSuccess or onVisitorsListLoadFailed. A fresh load
 * (isLoadMore false) builds two views from the same list: a card banner, limited to three cards
 * for non-VIP users, and a full list adapter. It also sets up the say-hi or upgrade button. A
 * load-more only adds items to the list. Three result launchers open a profile, a chat or the
 * membership dialog. Profile and chat results remove the matching visitor from both views and
 * lower the headline count.
 */
package cn.misatix.hookup.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.event.PublicPhotoUploadSuccessEvent;
import cn.misatix.hookup.net.response.InteractiveDetail;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.InteractiveRecordPresenter;
import cn.misatix.hookup.presenter.contact.InteractiveRecordContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.adapter.InteractiveAdapter;
import cn.misatix.hookup.view.adapter.InteractiveRecordListAdapter;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.kennyc.view.MultiStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zhpan.bannerview.BannerViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 访客
 *
 */
public class VisitorsActivity extends BaseMvpActivity<InteractiveRecordContact.View, InteractiveRecordPresenter>
        implements InteractiveRecordContact.View {

    private MultiStateView mMultiStateView;
    private SmartRefreshLayout mSrl;
    private RecyclerView mListDataRlv;
    private NestedScrollView mContentLayoutCl;
    private TextView mLikedMeTitleTv;
    private TextView mLikedMeSubTitleTv;
    private BannerViewPager<InteractiveDetail.UserInfo> mLikedMeBvp;
    private ConstraintLayout mSeyHiCl;
    private TextView mSayHiOrUpgradeTv;
    private ImageView mEmptyIv;
    private TextView mEmptyHintTv;
    private TextView mCompleteMyProfileTv;
    private InteractiveRecordListAdapter mAdapter;
    /**
     * Read from the locally stored user detail on each fresh load; starts false and keeps its last
     * value when nothing is stored.
     */
    private boolean isVip;
    /**
     * Time in milliseconds of the last accepted banner click, used for the one-second debounce; 0
     * until the first click, so that click always passes.
     */
    private long mLastClickTime;
    /**
     * Latest fresh-load result, kept so the membership result can rebuild the screen and
     * updateVisitorsTitle can recompute the count.
     */
    private InteractiveDetail interactiveDetail;
    /**
     * Visitors removed since the last fresh load; subtracted from the server total in the title
     * and reset to 0 by each fresh load.
     */
    private int mRemovedVisitors;

    @Override
    protected int contentView() {
        return R.layout.activity_interactive_visitors;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Events are received from here until the matching unregister in onDestroy.
        EventBus.getDefault().register(this);

        ConstraintLayout titleBarCl = findViewById(R.id.mTitleBarCl);
        ImageView backIv = findViewById(R.id.mBackIv);
        TextView titleTv = findViewById(R.id.mTitleTv);
        ImageView rightIv = findViewById(R.id.mRightIv);
        TextView rightTv = findViewById(R.id.mRightTv);

        mMultiStateView = findViewById(R.id.mMultiStateView);
        mSrl = findViewById(R.id.mSrl);
        mListDataRlv = findViewById(R.id.mListDataRlv);
        mContentLayoutCl = findViewById(R.id.mContentLayoutCl);
        mLikedMeTitleTv = findViewById(R.id.mLikedMeTitleTv);
        mLikedMeSubTitleTv = findViewById(R.id.mLikedMeSubTitleTv);
        mLikedMeBvp = findViewById(R.id.mLikedMeBvp);
        mSeyHiCl = findViewById(R.id.mSeyHiCl);
        mSayHiOrUpgradeTv = findViewById(R.id.mSayHiOrUpgradeTv);
        mEmptyIv = findViewById(R.id.mEmptyIv);
        mEmptyHintTv = findViewById(R.id.mEmptyHintTv);
        mCompleteMyProfileTv = findViewById(R.id.mCompleteMyProfileTv);

        TextView retryTv = findViewById(R.id.mRetryTv);

        titleTv.setText(getString(R.string.visitors));
        titleTv.setTextSize(18f);
        titleTv.setTextColor(getColor(R.color.C_010101));

        backIv.setOnClickListener(view -> finish());

        // Adds the status bar height to the existing top padding so the title content sits below
        // the status bar; left and right padding are forced to 0.
        titleBarCl.setPadding(0, titleBarCl.getPaddingTop() + BarUtils.getStatusBarHeight(), 0, titleBarCl.getPaddingBottom());

        retryTv.setOnClickListener(view -> {
            // Retry always reloads from the first page; LOADING is set only when it is not already
            // showing.
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.LOADING) {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
            mPresenter.getVisitorsList(false);
        });

        // Pull-down reloads from the first page (false); pull-up asks for the next page (true),
        // which the success callback appends to the list.
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mPresenter.getVisitorsList(true);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPresenter.getVisitorsList(false);
            }
        });

        mPresenter.getVisitorsList(false);
    }

    @Override
    public void onVisitorsListLoadSuccess(InteractiveDetail interactiveDetail, boolean isLoadMore) {
        // Both indicators are stopped because this one callback serves refresh and load-more
        // alike.
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        if (isLoadMore) {
            // A later page that is empty adds nothing. Its items go only into the list, never into
            // the banner.
            if (!interactiveDetail.getList().isEmpty()) {
                mAdapter.addData(interactiveDetail.getList());
            }
        } else {
            // A fresh load replaces the cached detail and restarts the removal count, so the title
            // matches the new server total.
            this.interactiveDetail = interactiveDetail;
            mRemovedVisitors = 0;
            mLikedMeBvp.setOnPageClickListener((v, position) -> {
                long currentClickTime = System.currentTimeMillis();
                // Clicks within one second of the last accepted one are dropped: last at 10000 ms,
                // a click at 10800 is ignored (not above 11000), one at 11001 is accepted.
                if (currentClickTime <= mLastClickTime + 1000) {
                    return;
                }
                mLastClickTime = currentClickTime;
                if (isVip) {
                    // The banner's current index is used to look up the list adapter. Both were
                    // built from the same list in the same order, so the same index names the same
                    // visitor.
                    InteractiveDetail.UserInfo.UserDetail userDetail = mAdapter.getItem(mLikedMeBvp.getCurrentItem()).getUserDetail();
                    ProfilePlaceholderData data = new ProfilePlaceholderData(userDetail.getNickname(),
                            userDetail.getAge(), userDetail.getGender(), userDetail.getRelationship(),
                            userDetail.getCountry(), userDetail.getState(), userDetail.getCity(),
                            userDetail.getId(), userDetail.getAvatar());
                    mUserDetailLauncher.launch(data);
                } else {
                    // Non-VIP users get the membership dialog instead of a profile; the launcher
                    // ignores its input.
                    mVIPLauncher.launch(0);
                }
            });
            mLikedMeBvp.setAutoPlay(false);
            // With no locally stored user, isVip keeps its previous value.
            UserDetail userDetail = mPresenter.getUserDetailByLocal();
            if (userDetail != null) {
                isVip = userDetail.isVip();
            }
            mLikedMeSubTitleTv.setText(isVip ? R.string.interactive_sub_title : R.string.upgrade_to_see_all);
            List<InteractiveDetail.UserInfo> data = interactiveDetail.getList();
            InteractiveAdapter adapter = new InteractiveAdapter(isVip);
            adapter.setVipGuideImageType(2);
            // Looping is off, so page positions are plain list indexes. The scroll callback and
            // the click lookups rely on this.
            mLikedMeBvp.setLifecycleRegistry(getLifecycle())
                    .setAdapter(adapter)
                    .setPageStyle(0)
                    .setCanLoop(false)
                    .setPageMargin(SizeUtils.dp2px(16))
                    .setRevealWidth(SizeUtils.dp2px(30))
                    .setIndicatorSliderRadius(SizeUtils.dp2px(3))
                    .setIndicatorSliderColor(ContextCompat.getColor(this, R.color.C_E5E5E5), ContextCompat.getColor(this, R.color.C_D559FF))
                    .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // While swiping from page 4 toward 5, the cards fade out as the list
                            // fades in. At offset 0.25 the cards have alpha 0.75 and the list
                            // 0.25. Reaching page 5 hides the cards and shows the list. A banner
                            // capped at three cards never reaches these positions.
                            if (position == 4) {
                                mContentLayoutCl.setAlpha(1 - positionOffset);
                                mSrl.setAlpha(positionOffset);
                            } else if (position == 5) {
                                mContentLayoutCl.setVisibility(View.GONE);
                                mSrl.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            super.onPageScrollStateChanged(state);
                        }
                    })
                    .create(!isVip && data.size() > 3 ? data.subList(0, 3) : data);
            // The list always gets the full page, whatever the VIP status.
            mAdapter = new InteractiveRecordListAdapter(interactiveDetail.getList());
            mAdapter.setOnItemClickListener((adapter1, view, position) -> {
                InteractiveDetail.UserInfo.UserDetail userDetail1 = mAdapter.getItem(position).getUserDetail();
                ProfilePlaceholderData data1 = new ProfilePlaceholderData(userDetail1.getNickname(),
                        userDetail1.getAge(), userDetail1.getGender(), userDetail1.getRelationship(),
                        userDetail1.getCountry(), userDetail1.getState(), userDetail1.getCity(),
                        userDetail1.getId(), userDetail1.getAvatar());
                mUserDetailLauncher.launch(data1);
            });
            mListDataRlv.setAdapter(mAdapter);
            // Switches to the content state only when it is not already shown.
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            // Plural only above one: total 1 gives "1 visitor", total 3 gives "3 visitors", and 0
            // gives "0 visitor".
            String text = "Wow ! You have <font color='#FF7500'>"
                    + interactiveDetail.getTotal() + "</font> visitor" + (interactiveDetail.getTotal() > 1 ? "s" : "");
            mLikedMeTitleTv.setText(Html.fromHtml(text));

            if (isVip) {
                mSayHiOrUpgradeTv.setText(getString(R.string.lb_say_hi));
                mSeyHiCl.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Builds the chat target from the visitor under the banner's current card,
                        // using the list adapter at the same index.
                        InteractiveDetail.UserInfo item = mAdapter.getItem(mLikedMeBvp.getCurrentItem());
                        ChatObjInfo chatObjInfo = new ChatObjInfo();
                        chatObjInfo.setSysUserId(item.getUserDetail().getId());
                        chatObjInfo.setGender(item.getUserDetail().getGender());
                        chatObjInfo.setRelationship(item.getUserDetail().getRelationship());
                        chatObjInfo.setNickName(item.getUserDetail().getNickname());
                        chatObjInfo.setAvatar(item.getUserDetail().getAvatar());
                        chatObjInfo.setAge(item.getUserDetail().getAge());
                        chatObjInfo.setCountry(item.getUserDetail().getCountry());
                        chatObjInfo.setState(item.getUserDetail().getState());
                        chatObjInfo.setCity(item.getUserDetail().getCity());
                        chatObjInfo.setHxUserId(item.getUserDetail().getHxImUserName());
                        mSayHiLauncher.launch(chatObjInfo);
                    }
                });
            } else {
                // Removes any compound drawables from the button before showing the upgrade text.
                mSayHiOrUpgradeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mSayHiOrUpgradeTv.setText(getString(R.string.upgrade_membership));
                mSeyHiCl.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        mVIPLauncher.launch(0);
                    }
                });
            }

        }
    }

    @Override
    public void onVisitorsListLoadFailed(int errorCode) {
        mSrl.finishLoadMore();
        mSrl.finishRefresh();
        // Codes other than these three only stop the indicators and leave the screen state
        // unchanged.
        switch (errorCode) {
            case 404:
                // Shows the error page only when nothing is listed yet; already loaded items stay
                // visible after a failed page.
                if ((mAdapter == null || mAdapter.getData().isEmpty()) && mMultiStateView.getViewState() != MultiStateView.ViewState.ERROR) {
                    mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
                break;
            case 105:
                // 105 and 106 share the empty image but differ in hint and action. 105 sends the
                // user to matching, 106 to profile editing.
                mEmptyIv.setImageResource(R.drawable.ic_no_data_visitors);
                mCompleteMyProfileTv.setText(getString(R.string.swipe_to_match));
                mEmptyHintTv.setText(R.string.visitors_no_data_go_match);
                mCompleteMyProfileTv.setOnClickListener(view -> {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("PAGE_INDEX", 0);
                    // With CLEAR_TOP, an existing MainActivity in the task is reused and the
                    // activities above it are dropped. PAGE_INDEX 0 picks its first page, then
                    // this screen closes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                });
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                break;
            case 106:
                mEmptyIv.setImageResource(R.drawable.ic_no_data_visitors);
                mCompleteMyProfileTv.setText(getString(R.string.complete_profile));
                mEmptyHintTv.setText(R.string.visitors_no_data_go_complete_profile);
                mCompleteMyProfileTv.setOnClickListener(view -> startActivity(new Intent(this, EditProfileActivity.class)));
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                break;
        }
    }

    @Override
    public int statusBarColor() {
        return ContextCompat.getColor(this, R.color.C_FFFFFF);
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registered as a field initializer, so registration happens while the activity is being
     * constructed. AndroidX requires this to be done before the activity is started.
     */
    private final ActivityResultLauncher<ProfilePlaceholderData> mUserDetailLauncher = registerForActivityResult(new ActivityResultContract<ProfilePlaceholderData, Integer>() {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ProfilePlaceholderData input) {
            Intent intent = new Intent(VisitorsActivity.this, DetailActivity.class);
            // CLEAR_TOP reuses an existing DetailActivity lower in the task and drops what is
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_PLACEHOLDER_DATA", input);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // -1 means no user came back; the callback ignores it.
                return intent.getIntExtra("KEY_USER_ID", -1);
            }
            return -1;
        }
    }, userId -> {
        if (userId == -1) {
            return;
        }

        if (mLikedMeBvp == null) {
            return;
        }

        // Matching runs against the banner's items, so a visitor shown only in the list is never
        // removed here.
        List<InteractiveDetail.UserInfo> data = mLikedMeBvp.getData();
        if (data.isEmpty()) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            InteractiveDetail.UserInfo item = data.get(i);
            // Finds the card whose user id equals the returned id, then removes the item at the
            // same index from both the banner and the list.
            if (item.getUserId() != userId) {
                continue;
            }
            mLikedMeBvp.removeItem(i);//更新用户的喜欢状态
            mAdapter.removeAt(i);
            mRemovedVisitors++;
            // Tells the presenter this visitor's id, with the source tag "visitors".
            mPresenter.hasBeenLocked(item.getUserId(), "visitors");

            if (data.isEmpty()) {
                // When no cards remain, the empty state is picked from the user's public photos.
                // One or more photos gives 105 (go match); none gives 106 (complete profile).
                onVisitorsListLoadFailed(UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0 ? 105 : 106);
            }
            // Stops after the first match, so each result removes at most one visitor.
            break;
        }
        // The title shows the visitor total less the removed entries. It is rewritten even when
        // no entry matched.
        updateVisitorsTitle();
    });

    private void updateVisitorsTitle() {
        // Server total minus removals since the last fresh load: total 5 with 2 removed shows "3
        // visitors", total 2 with 1 removed shows "1 visitor".
        long total = interactiveDetail.getTotal() - mRemovedVisitors;
        String text = "Wow ! You have <font color='#FF7500'>"
                + total + "</font> visitor" + (total > 1 ? "s" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(text));
    }

    /**
     * Opens a chat with the chosen visitor; an OK result may return that visitor's HX_USER_ID so
     * the card can be removed.
     */
    private final ActivityResultLauncher<ChatObjInfo> mSayHiLauncher = registerForActivityResult(new ActivityResultContract<ChatObjInfo, String>() {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ChatObjInfo input) {
            Intent intent = new Intent(VisitorsActivity.this, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("CHAT_OBJ_KEY", input);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getStringExtra("HX_USER_ID");
            }
            // Any result that is not OK, or has no intent, yields null, which the callback treats
            // as nothing to remove.
            return null;
        }
    }, hxUserId -> {
        if (TextUtils.isEmpty(hxUserId)) {
            return;
        }

        if (mLikedMeBvp == null) {
            return;
        }

        List<InteractiveDetail.UserInfo> data = mLikedMeBvp.getData();
        if (data.isEmpty()) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            InteractiveDetail.UserInfo item = data.get(i);
            InteractiveDetail.UserInfo.UserDetail userDetail = item.getUserDetail();
            // Matches on the IM user name rather than the numeric id, then removes at the same
            // index from the banner and the list.
            if (!userDetail.getHxImUserName().equals(hxUserId)) {
                continue;
            }
            mLikedMeBvp.removeItem(i);
            mAdapter.removeAt(i);
            mRemovedVisitors++;
            mPresenter.hasBeenLocked(userDetail.getId(), "visitors");

            if (data.isEmpty()) {
                onVisitorsListLoadFailed(UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0 ? 105 : 106);
            }
            break;
        }
        updateVisitorsTitle();
    });

    /**
     * Opens the membership dialog with feature index 5; the Integer input is not used.
     */
    private final ActivityResultLauncher<Integer> mVIPLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            Intent intent = new Intent(VisitorsActivity.this, DialogMembershipActivity.class);
            intent.putExtra("FEATURE_INDEX_KEY", 5);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            // Maps any result other than RESULT_OK to 0 and RESULT_OK to 1.
            if (resultCode != Activity.RESULT_OK) {
                return 0;
            }
            return 1;
        }

    }, result -> {
        if (result != 1) {
            return;
        }

        if (interactiveDetail == null) {
            return;
        }

        // Replays a fresh load from the cached detail. This re-reads VIP status, so a new member
        // gets the uncapped banner and say-hi button. The removal count also resets to 0.
        onVisitorsListLoadSuccess(interactiveDetail, false);
    });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublicPhotoUploadSuccessEvent(PublicPhotoUploadSuccessEvent event) {

        // Uploads that added no photos are ignored.
        if (event.getNewPhotoSize() <= 0) {
            return;
        }

        // The list adapter does not exist yet if no visitor list was ever loaded
        if (mAdapter != null && !mAdapter.getData().isEmpty()) {
            return;
        }

        // Reloads from the first page, which can turn the 105 or 106 empty state into a list.
        mPresenter.getVisitorsList(false);
    }
}
