/*
 * Shows the users who sent the current user a kiss, loaded through the presenter's getKissList, as
 * a horizontal card banner above a pull-to-refresh list. initView registers with EventBus, wires
 * the title bar, retry and refresh handlers, and starts the first load. The presenter answers
 * through onKissListLoadSuccess or onKissListLoadFailed. A full load rebuilds both the banner and
 * the list adapter from the same result and keeps that result so it can be drawn again after a
 * membership purchase. Three result launchers open chat, profile detail and the membership dialog.
 * When chat or detail returns a user, that entry is removed from both views and the title count
 * drops by one.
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
import cn.misatix.hookup.presenter.InteractiveRecordPresenter;
import cn.misatix.hookup.presenter.contact.InteractiveRecordContact;
import cn.misatix.hookup.utils.L;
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
 * <pre>
 * 收到亲亲记录
 * </pre>
 */
public class KissActivity extends BaseMvpActivity<InteractiveRecordContact.View, InteractiveRecordPresenter>
        implements InteractiveRecordContact.View {

    /**
     * Switches the screen among the LOADING, CONTENT, EMPTY and ERROR states.
     */
    private MultiStateView mMultiStateView;
    private SmartRefreshLayout mSrl;
    private RecyclerView mListDataRlv;
    private NestedScrollView mContentLayoutCl;
    private TextView mLikedMeTitleTv;
    private TextView mLikedMeSubTitleTv;
    /**
     * Card banner of kiss senders. Non-VIP users see at most its first three entries.
     */
    private BannerViewPager<InteractiveDetail.UserInfo> mLikedMeBvp;
    /**
     * List adapter. It stays null until the first full load succeeds, so the null checks below
     * stand for "nothing loaded yet".
     */
    private InteractiveRecordListAdapter mAdapter;
    private ConstraintLayout mSeyHiCl;
    private TextView mSayHiOrUpgradeTv;
    private ImageView mEmptyIv;
    private TextView mCompleteMyProfileTv;
    private TextView mEmptyHintTv;
    /**
     * Last full load result, drawn again by the membership launcher after a successful upgrade.
     */
    private InteractiveDetail interactiveDetail;
    /**
     * Time in milliseconds of the last accepted banner click, used for the one-second debounce.
     */
    private long mLastClickTime;
    /**
     * Kiss total shown in the title, lowered by one for each entry removed after a chat or profile result.
     */
    private long mKissTotal;

    @Override
    protected int contentView() {
        return R.layout.activity_interactive_kiss;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);
        ImageView mBackIv = findViewById(R.id.mBackIv);
        TextView mTitleTv = findViewById(R.id.mTitleTv);
        ImageView mRightIv = findViewById(R.id.mRightIv);
        TextView mRightTv = findViewById(R.id.mRightTv);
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
        mTitleTv.setText(getString(R.string.kiss_me));
        mTitleTv.setTextSize(18f);
        mTitleTv.setTextColor(getColor(R.color.C_010101));
        // Adds the status bar height to the title bar's top padding so its content sits below the
        // status bar instead of under it.
        mTitleBarCl.setPadding(0, mTitleBarCl.getPaddingTop() + BarUtils.getStatusBarHeight(), 0, mTitleBarCl.getPaddingBottom());
        // Retry shows the loading state only if it is not already showing, then requests a full
        // reload rather than a next page.
        findViewById(R.id.mRetryTv).setOnClickListener(view -> {
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.LOADING)
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            mPresenter.getKissList(false);
        });
        //设置刷新监听
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Passing true makes the success callback append the page to the list instead of
                // rebuilding the screen.
                mPresenter.getKissList(true);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPresenter.getKissList(false);
            }
        });
        mBackIv.setOnClickListener(v -> finish());
        // Initial full load; the result arrives through onKissListLoadSuccess or
        // onKissListLoadFailed.
        mPresenter.getKissList(false);
    }

    /**
     * Both refresh indicators are finished whichever request ended. A load-more result only
     * appends a non-empty page to the list adapter; the banner and the total stay unchanged.
     * Otherwise the whole screen is rebuilt from the result, and the result is stored.
     */
    @Override
    public void onKissListLoadSuccess(InteractiveDetail result, boolean isLoadMore) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        if (isLoadMore) {
            if (!result.getList().isEmpty()) mAdapter.addData(result.getList());
            return;
        }
        this.interactiveDetail = result;
        // Clicks within 1000 ms of the last accepted one are ignored. For example, a click at 5000
        // is accepted, one at 5800 is dropped and one at 6001 is accepted. VIP users open the
        // sender's profile and others open the membership dialog.
        mLikedMeBvp.setOnPageClickListener((view, position) -> {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis <= mLastClickTime + 1000) return;
            mLastClickTime = currentTimeMillis;
            // 判断是否是 vip，若是 vip：进入主页,若不是 vip：进入 vip 介绍页
            if (UserUtil.getInstance().latestUserDetail().isVip()) {
                // The card position is looked up in the list adapter. The banner shows a prefix of
                // the same list, so the position names the same user.
                InteractiveDetail.UserInfo.UserDetail userDetail = mAdapter.getItem(position).getUserDetail();
                ProfilePlaceholderData data = new ProfilePlaceholderData(userDetail.getNickname(), userDetail.getAge(),
                        userDetail.getGender(), userDetail.getRelationship(), userDetail.getCountry(),
                        userDetail.getState(), userDetail.getCity(), userDetail.getId(), userDetail.getAvatar());
                mUserDetailLauncher.launch(data);
            } else {
                mVipGuideLauncher.launch(0);
            }
        });
        mLikedMeBvp.setAutoPlay(false);
        List<InteractiveDetail.UserInfo> dataList = result.getList();
        // VIP status picks the subtitle, the banner adapter mode, and whether the banner is cut to
        // three cards. For example, five senders give a non-VIP user three cards, and two senders
        // give two.
        boolean isVip = UserUtil.getInstance().isVip();
        mLikedMeSubTitleTv.setText(isVip ? R.string.interactive_sub_title : R.string.upgrade_to_see_all);
        InteractiveAdapter adapter = new InteractiveAdapter(isVip);
        adapter.setVipGuideImageType(2);
        mLikedMeBvp
                .setLifecycleRegistry(getLifecycle())
                .setAdapter(adapter)
                .setPageStyle(0)
                .setCanLoop(false)
                // 中间边距
                .setPageMargin(SizeUtils.dp2px(16))
                // 露出前一个边距
                .setRevealWidth(SizeUtils.dp2px(30))
                // 设置指示器滑块半径
                .setIndicatorSliderRadius(SizeUtils.dp2px(3))
                .setIndicatorSliderColor(ContextCompat.getColor(this, R.color.C_E5E5E5), ContextCompat.getColor(KissActivity.this, R.color.C_D559FF))
                .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        L.d("position=" + position);
                        L.d("positionOffset=" + positionOffset);
                        // The position is the page being left and the offset runs from 0 to 1
                        // toward the next page. Between pages 4 and 5 the content fades out as the
                        // list fades in; at offset 0.25 the content alpha is 0.75 and the list
                        // alpha 0.25. On reaching page 5 the content is hidden and the refresh
                        // list is made visible.
                        if (position == 4) {
                            mContentLayoutCl.setAlpha(1 - positionOffset);
                            mSrl.setAlpha(positionOffset);
                        } else if (position == 5) {
                            mContentLayoutCl.setVisibility(View.GONE);
                            mSrl.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);
                    }

                }).create(!isVip && dataList.size() > 3 ? dataList.subList(0, 3) : dataList);
        // Built from the whole result list, while the banner gets the whole list or its first
        // three entries. Banner index i therefore matches list index i, which the launchers rely
        // on when they remove by index.
        mAdapter = new InteractiveRecordListAdapter(result.getList());
        mAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            InteractiveDetail.UserInfo.UserDetail userDetail = mAdapter.getItem(position).getUserDetail();
            ProfilePlaceholderData data = new ProfilePlaceholderData(userDetail.getNickname(), userDetail.getAge(),
                    userDetail.getGender(), userDetail.getRelationship(), userDetail.getCountry(),
                    userDetail.getState(), userDetail.getCity(), userDetail.getId(), userDetail.getAvatar());
            mUserDetailLauncher.launch(data);
        });
        mListDataRlv.setAdapter(mAdapter);
        // Switches to content only if another state is showing, so a refresh while content is
        // shown does not reset the state.
        if (mMultiStateView.getViewState() != MultiStateView.ViewState.CONTENT)
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        // Kept so later removals can lower the count. The title is HTML with the number in orange,
        // and "es" is added only above 1, so 1 gives "1 kiss" and 3 gives "3 kisses".
        mKissTotal = result.getTotal();
        String liked = "Wow ! You have <font color='#FF7500'>" + result.getTotal() + "</font> kiss" + (result.getTotal() > 1 ? "es" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(liked));
        // vip user
        if (UserUtil.getInstance().isVip()) {
            mSayHiOrUpgradeTv.setText(getString(R.string.lb_say_hi));
            mSeyHiCl.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    InteractiveDetail.UserInfo item = mAdapter.getItem(mLikedMeBvp.getCurrentItem());
                    ChatObjInfo chatObjInfo = new ChatObjInfo();
                    chatObjInfo.setSysUserId(item.getUserDetail().getId());
                    chatObjInfo.setGender(item.getUserDetail().getGender());
                    chatObjInfo.setRelationship(item.getUserDetail().getRelationship());
                    chatObjInfo.setNickName(item.getUserDetail().getNickname());
                    chatObjInfo.setAvatar(item.getUserDetail().getAvatar());
                    chatObjInfo.setCountry(item.getUserDetail().getCountry());
                    chatObjInfo.setState(item.getUserDetail().getState());
                    chatObjInfo.setCity(item.getUserDetail().getCity());
                    chatObjInfo.setAge(item.getUserDetail().getAge());
                    chatObjInfo.setHxUserId(item.getUserDetail().getHxImUserName());
                    mSayHiLauncher.launch(chatObjInfo);
                }
            });
        } else {
            // Non-VIP users get the button with its compound drawables cleared and an upgrade
            // label; it opens the membership dialog.
            mSayHiOrUpgradeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mSayHiOrUpgradeTv.setText(getString(R.string.upgrade_membership));
            mSeyHiCl.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // 非 vip，跳转 DialogMembership
                    mVipGuideLauncher.launch(0);
                }
            });
        }
    }

    /**
     * Code 105 and code 106 each show the empty state, with a different image, hint and action.
     * Code 404 shows the error state only when nothing is loaded. Any other code only stops the
     * refresh indicators.
     */
    @Override
    public void onKissListLoadFailed(int errorCode) {
        mSrl.finishLoadMore();
        mSrl.finishRefresh();
        switch (errorCode) {
            case 105: // 有补充头像
                mEmptyIv.setImageResource(R.drawable.ic_no_data_kiss);
                mCompleteMyProfileTv.setText(getString(R.string.swipe_to_match));
                mEmptyHintTv.setText(R.string.kiss_no_data_go_match);
                mCompleteMyProfileTv.setOnClickListener(view -> {
                    // Returns to MainActivity on page index 0, clearing the activities above it,
                    // and closes this screen.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PAGE_INDEX", 0);
                    startActivity(intent);
                    finish();
                });
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                break;
            case 106: // 没有补充头像
                mEmptyIv.setImageResource(R.drawable.ic_no_data_kiss);
                mCompleteMyProfileTv.setText(getString(R.string.complete_profile));
                mEmptyHintTv.setText(R.string.kiss_no_data_go_complete_profile);
                // Opens profile editing without finishing this screen. A later photo upload event
                // can then reload the list here.
                mCompleteMyProfileTv.setOnClickListener(view -> startActivity(new Intent(this, EditProfileActivity.class)));
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                break;
            case 404:
                // A 404 during refresh or paging leaves already shown entries in place, and the
                // error state is set only if it is not already showing.
                if ((mAdapter == null || mAdapter.getData().isEmpty()) && mMultiStateView.getViewState() != MultiStateView.ViewState.ERROR) {
                    mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
                break;
        }
    }

    /**
     * Runs on the main thread. It reloads only when the event reports at least one new photo and
     * no entries are shown yet, for example after the 106 empty state sent the user to complete
     * their profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublicPhotoUploadSuccessEvent(PublicPhotoUploadSuccessEvent event) {
        if (event.getNewPhotoSize() <= 0) return;
        // 已在显示数据
        if (mAdapter != null && !mAdapter.getData().isEmpty()) return;
        mPresenter.getKissList(false);
    }

    /**
     * 跳转到聊天
     */
    private final ActivityResultLauncher<ChatObjInfo> mSayHiLauncher =
            registerForActivityResult(new ActivityResultContract<ChatObjInfo, String>() {

                @NonNull
                @Override
                public Intent createIntent(@NonNull Context context, ChatObjInfo input) {
                    Intent intent = new Intent(KissActivity.this, ChatActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("CHAT_OBJ_KEY", input);
                    return intent;
                }

                @Override
                public String parseResult(int resultCode, @Nullable Intent intent) {
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        return intent.getStringExtra("HX_USER_ID");
                    }
                    return null;
                }
            }, hxUserId -> {
                // An empty result, no banner, or an empty banner means there is nothing to remove.
                if (TextUtils.isEmpty(hxUserId)) return;
                if (mLikedMeBvp == null) return;
                List<InteractiveDetail.UserInfo> dataList = mLikedMeBvp.getData();
                if (dataList.isEmpty()) return;
                // The loop matches by IM user name and stops at the first match. It removes that
                // index from the banner and the list, reports the user to the presenter with
                // "kissed_me", and lowers the total by one.
                for (int i = 0; i < dataList.size(); i++) {
                    InteractiveDetail.UserInfo.UserDetail userDetail = dataList.get(i).getUserDetail();
                    if (!userDetail.getHxImUserName().equals(hxUserId)) continue;
                    mLikedMeBvp.removeItem(i);
                    mAdapter.removeAt(i);
                    mPresenter.hasBeenLocked(userDetail.getId(), "kissed_me");
                    mKissTotal--;
                    // When the banner list is empty after the removal, the empty state is shown:
                    // 105 if the current user has public photos, otherwise 106.
                    if (dataList.isEmpty()) {
                        onKissListLoadFailed(UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0 ? 105 : 106);
                    }
                    break;
                }
                // The count is the kiss total less the entries removed after a result. For
                // example, 1 gives "1 kiss" and 2 gives "2 kisses".
                String liked = "Wow ! You have <font color='#FF7500'>" + mKissTotal + "</font> kiss" + (mKissTotal > 1 ? "es" : "");
                mLikedMeTitleTv.setText(Html.fromHtml(liked));
            });

    /**
     * Opens DetailActivity with the sender's placeholder data under KEY_PLACEHOLDER_DATA. The
     * result is KEY_USER_ID on RESULT_OK with data, and -1 otherwise.
     */
    private final ActivityResultLauncher<ProfilePlaceholderData> mUserDetailLauncher = registerForActivityResult(new ActivityResultContract<ProfilePlaceholderData, Integer>() {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ProfilePlaceholderData input) {
            Intent intent = new Intent(KissActivity.this, DetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_PLACEHOLDER_DATA", input);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getIntExtra("KEY_USER_ID", -1);
            }
            return -1;
        }
    }, userId -> {
        // A result of -1 means the user was not returned, so nothing is removed and the title is
        // not rewritten.
        if (userId == -1) return;
        if (mLikedMeBvp == null) return;
        List<InteractiveDetail.UserInfo> dataList = mLikedMeBvp.getData();
        if (dataList.isEmpty()) return;
        // The chat launcher matches by IM name, but this loop matches by numeric user id. The same
        // index is then removed from both views, the user is reported, and the total drops by one.
        for (int i = 0; i < dataList.size(); i++) {
            InteractiveDetail.UserInfo bean = dataList.get(i);
            if (bean.getUserId() != userId) continue;
            mLikedMeBvp.removeItem(i);
            mAdapter.removeAt(i);
            mPresenter.hasBeenLocked(bean.getUserId(), "kissed_me");
            mKissTotal--;
            // The last entry being removed switches to the same 105 or 106 empty state as after
            // chat.
            if (dataList.isEmpty()) {
                onKissListLoadFailed(UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0 ? 105 : 106);
            }
            break;
        }
        // Rebuilt even when no entry matched, so the title always shows the current value of the
        // total.
        String liked = "Wow ! You have <font color='#FF7500'>" + mKissTotal + "</font> kiss" + (mKissTotal > 1 ? "es" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(liked));
    });

    /**
     * The input is ignored and the dialog always opens with FEATURE_INDEX_KEY 5. RESULT_OK maps to
     * 1 and any other result code to 0.
     */
    private final ActivityResultLauncher<Integer> mVipGuideLauncher =
            registerForActivityResult(new ActivityResultContract<Integer, Integer>() {

                @NonNull
                @Override
                public Intent createIntent(@NonNull Context context, Integer input) {
                    Intent intent = new Intent(KissActivity.this, DialogMembershipActivity.class);
                    intent.putExtra("FEATURE_INDEX_KEY", 5);
                    return intent;
                }

                @Override
                public Integer parseResult(int resultCode, @Nullable Intent intent) {
                    return resultCode != Activity.RESULT_OK ? 0 : 1;
                }
            }, result -> {
                // After a successful upgrade, the stored result is drawn again as a full load. The
                // banner, subtitle and button then follow the new VIP status without a network
                // request, and nothing happens if no full load has succeeded yet.
                if (result != 1) return;
                if (interactiveDetail == null) return;
                onKissListLoadSuccess(interactiveDetail, false);
            });

    /**
     * White status bar, used together with the light mode returned by isLightMode.
     */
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

    /**
     * Unregisters the EventBus subscriber registered in initView so events stop reaching a
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
