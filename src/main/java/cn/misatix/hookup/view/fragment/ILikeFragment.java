/*
 * Shows the users the current user has liked, both as a banner of cards with a say-hi action and
 * as a refreshable list, switching between content, empty and error states from presenter
 * callbacks. loadData, the retry button and pull-to-refresh request the first page, while
 * load-more appends to the list only. Tapping a card or a row opens the user's detail screen, and
 * the say-hi area opens a chat; when either screen returns a user, that user is removed from list
 * and banner, the presenter is told, and the liked count in the title drops by one. Removing the
 * last entry shows the empty state.
 */
package cn.misatix.hookup.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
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
import cn.misatix.hookup.base.ui.BaseLazyMvpFragment;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.net.response.InteractiveDetail;
import cn.misatix.hookup.presenter.InteractiveRecordPresenter;
import cn.misatix.hookup.presenter.contact.InteractiveRecordContact;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.DetailActivity;
import cn.misatix.hookup.view.activity.LikeActivity;
import cn.misatix.hookup.view.adapter.InteractiveAdapter;
import cn.misatix.hookup.view.adapter.InteractiveRecordListAdapter;

import com.blankj.utilcode.util.SizeUtils;
import com.kennyc.view.MultiStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zhpan.bannerview.BannerViewPager;

import java.util.List;

public class ILikeFragment extends BaseLazyMvpFragment<InteractiveRecordContact.View, InteractiveRecordPresenter> implements InteractiveRecordContact.View {

    private MultiStateView mMultiStateView;
    private SmartRefreshLayout mSrl;
    private RecyclerView mListDataRlv;//列表数据
    private InteractiveRecordListAdapter mAdapter;
    private NestedScrollView mContentLayoutCl;//内容布局
    private TextView mLikedMeTitleTv;//您喜欢的人
    /**
     * Built from the same first-page list as mAdapter, so the handlers treat a banner index as the
     * same user at that list index.
     */
    private BannerViewPager<InteractiveDetail.UserInfo> mLikedMeBvp;//轮播
    private ConstraintLayout mSeyHiCl;//SEY HI布局
    private TextView mCompleteMyProfileTv;//点击完成个人详情
    private TextView mEmptyHintTv;//空状态提示信息
    /**
     * Reset to the server total on each first-page load and decremented for each user removed
     * after returning from the detail or chat screen; the title text is rebuilt from it.
     */
    private long mTotal;//喜欢的总人数

    @Override
    public void loadData() {
        // false marks a first-page request; only onLoadMore passes true.
        mPresenter.getILikeList(false);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mMultiStateView = view.findViewById(R.id.mMultiStateView);
        mSrl = view.findViewById(R.id.mSrl);
        mListDataRlv = view.findViewById(R.id.mListDataRlv);
        mContentLayoutCl = view.findViewById(R.id.mContentLayoutCl);
        mLikedMeTitleTv = view.findViewById(R.id.mLikedMeTitleTv);
        mLikedMeBvp = view.findViewById(R.id.mLikedMeBvp);
        mSeyHiCl = view.findViewById(R.id.mSeyHiCl);
        TextView retryTv = view.findViewById(R.id.mRetryTv);
        mCompleteMyProfileTv = view.findViewById(R.id.mCompleteMyProfileTv);
        mEmptyHintTv = view.findViewById(R.id.mEmptyHintTv);
        // Moves to the loading state unless already there, then asks for the first page again.
        retryTv.setOnClickListener(v -> {
            //如果不是加载中状态就进行切换为加载中状态
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.LOADING) {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
            mPresenter.getILikeList(false);
        });
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getILikeList(true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getILikeList(false);
            }
        });
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_like_me;
    }

    @Override
    public InteractiveRecordPresenter initPresenter() {
        return new InteractiveRecordPresenter();
    }

    @Override
    public void onILikeListLoadSuccess(InteractiveDetail interactiveDetail, boolean isLoadMore) {
        // Both spinners are stopped whichever kind of request finished.
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        // A next page is only appended to the list; the banner, title and count keep their
        // first-page values, and an empty page changes nothing.
        if (isLoadMore) {
            if (!interactiveDetail.getList().isEmpty()) {
                mAdapter.addData(interactiveDetail.getList());
            }
            return;
        }
        // A first-page result rebuilds the banner with looping off, and its click handler reads
        // the list item at the banner's current index, which relies on banner and list sharing the
        // first-page order.
        mLikedMeBvp.setAutoPlay(false).setOnPageClickListener((clickView, position) -> {
            InteractiveDetail.UserInfo.UserDetail userDetail = mAdapter.getItem(mLikedMeBvp.getCurrentItem()).getUserDetail();
            ProfilePlaceholderData placeholderData = new ProfilePlaceholderData(userDetail.getNickname(), userDetail.getAge(), userDetail.getGender(), userDetail.getRelationship(), userDetail.getCountry(), userDetail.getState(), userDetail.getCity(), userDetail.getId(), userDetail.getAvatar());
            mUserDetailLauncher.launch(placeholderData);
        }).setLifecycleRegistry(getLifecycle())
                .setAdapter(new InteractiveAdapter(true))
                .setPageStyle(0)//普通样式
                .setCanLoop(false)//禁用循环
                .setPageMargin(SizeUtils.dp2px(16))
                .setRevealWidth(SizeUtils.dp2px(30))
                .setIndicatorSliderRadius(SizeUtils.dp2px(3))
                .setIndicatorSliderColor(ContextCompat.getColor(requireContext(), R.color.C_E5E5E5), ContextCompat.getColor(requireContext(), R.color.C_D559FF))
                .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // While moving away from card index 4, the content layout fades out and
                        // the list fades in by the scroll offset, for example offset 0.25 gives
                        // alphas 0.75 and 0.25; once index 5 is reached, the content layout is
                        // hidden and the list shown.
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
                .create(interactiveDetail.getList());
        // The list adapter is replaced, not updated, on each first-page load, and is the one the
        // banner click, say-hi and result handlers read from.
        mAdapter = new InteractiveRecordListAdapter(interactiveDetail.getList());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            InteractiveDetail.UserInfo.UserDetail userDetail = mAdapter.getItem(position).getUserDetail();
            ProfilePlaceholderData placeholderData = new ProfilePlaceholderData(userDetail.getNickname(), userDetail.getAge(), userDetail.getGender(), userDetail.getRelationship(), userDetail.getCountry(), userDetail.getState(), userDetail.getCity(), userDetail.getId(), userDetail.getAvatar());
            mUserDetailLauncher.launch(placeholderData);
        });
        mListDataRlv.setAdapter(mAdapter);
        // Switches to content only when not already showing it.
        if (mMultiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
        mTotal = interactiveDetail.getTotal();
        // The count is wrapped in a font tag so Html.fromHtml colours it; 1 gives "person", 2
        // gives "persons", and 0 also gives "person".
        String likedHint = "You Liked <font color='#FF7500'>" + interactiveDetail.getTotal() + "</font> person" + (interactiveDetail.getTotal() > 1 ? "s" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(likedHint));
        //sey hi
        mSeyHiCl.setOnClickListener(v -> {
            // Targets the user on the banner's current card, read from the list at the same index,
            // and copies that user's profile and chat account name into the chat launch data.
            InteractiveDetail.UserInfo userInfo = mAdapter.getItem(mLikedMeBvp.getCurrentItem());
            ChatObjInfo chatObjInfo = new ChatObjInfo();
            chatObjInfo.setSysUserId(userInfo.getUserDetail().getId());
            chatObjInfo.setGender(userInfo.getUserDetail().getGender());
            chatObjInfo.setRelationship(userInfo.getUserDetail().getRelationship());
            chatObjInfo.setNickName(userInfo.getUserDetail().getNickname());
            chatObjInfo.setAvatar(userInfo.getUserDetail().getAvatar());
            chatObjInfo.setCountry(userInfo.getUserDetail().getCountry());
            chatObjInfo.setState(userInfo.getUserDetail().getState());
            chatObjInfo.setCity(userInfo.getUserDetail().getCity());
            chatObjInfo.setAge(userInfo.getUserDetail().getAge());
            chatObjInfo.setHxUserId(userInfo.getUserDetail().getHxImUserName());
            mSayHiLauncher.launch(chatObjInfo);
        });
    }

    @Override
    public void onILikeListLoadFailed(int errCode) {
        mSrl.finishLoadMore();
        mSrl.finishRefresh();
        // Codes 105 and 106 both show the empty state with a button asking the hosting
        // LikeActivity to open the match page; getActivity returns null once detached, hence the
        // guard. Other codes than these and 404 only stop the spinners.
        if (errCode == 105 || errCode == 106) {
            mCompleteMyProfileTv.setText(getString(R.string.swipe_to_match));
            mEmptyHintTv.setText(R.string.i_like_no_data_go_match);
            mCompleteMyProfileTv.setOnClickListener(v -> {
                LikeActivity likeActivity = (LikeActivity) getActivity();
                if (likeActivity != null) {
                    likeActivity.goToMatchPage();
                }
            });
            mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else if (errCode == 404) {
            if (mAdapter == null || mAdapter.getData().isEmpty()) {
                //不是错误状态就切换成了错误状态
                if (mMultiStateView.getViewState() != MultiStateView.ViewState.ERROR) {
                    mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }
        }
    }

    /**
     * Opens the detail screen with placeholder profile data; RESULT_OK with data carries the id of
     * a user to remove, and every other outcome maps to -1, meaning nothing to do.
     */
    private final ActivityResultLauncher<ProfilePlaceholderData> mUserDetailLauncher = registerForActivityResult(new ActivityResultContract<ProfilePlaceholderData, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ProfilePlaceholderData input) {
            Intent intent = new Intent(requireContext(), DetailActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a DetailActivity already in the task by finishing the
            // activities above it, rather than stacking a new one.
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
    }, sysUserId -> {
        if (sysUserId == -1) {
            return;
        }
        // A result can arrive before any first-page load has built the banner and adapter, in
        // which case there is nothing to remove.
        if (mLikedMeBvp == null || mAdapter == null) {
            return;
        }
        // Finds the returned user in the list and removes the same index from the list, and from
        // the banner when the index falls within its cards.
        List<InteractiveDetail.UserInfo> data = mAdapter.getData();
        if (data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            InteractiveDetail.UserInfo userInfo = data.get(i);
            // Compares each entry's user id with the returned id; the break below means only the
            // first match is removed.
            if (userInfo.getUserId() != sysUserId) {
                continue;
            }
            int currentItem = i;
            // The banner can hold fewer cards than the list after load-more appended rows only to
            // the list, so the card is removed only when that index exists in the banner.
            if (currentItem < mLikedMeBvp.getData().size()) {
                mLikedMeBvp.removeItem(currentItem);
            }
            mAdapter.removeAt(currentItem);
            mTotal--;
            mPresenter.hasBeenLocked(userInfo.getUserId(), "i_liked");
            // If the adapter's data reports empty after the removal, the empty state is shown:
            // code 105 when the latest user detail has at least one public picture, otherwise 106.
            if (data.isEmpty()) {
                int errCode;
                if (UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0) {
                    errCode = 105;
                } else {
                    errCode = 106;
                }
                onILikeListLoadFailed(errCode);
            }
            break;
        }
        // The title is recounted from the server total less the removed users.
        String likedHint = "You Liked <font color='#FF7500'>" + mTotal + "</font> person" + (mTotal > 1 ? "s" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(likedHint));
    });

    /**
     * Opens a chat with the chosen user; on RESULT_OK with data the chat returns a chat account
     * name, and a null or empty name means no removal.
     */
    private final ActivityResultLauncher<ChatObjInfo> mSayHiLauncher = registerForActivityResult(new ActivityResultContract<ChatObjInfo, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ChatObjInfo input) {
            Intent intent = new Intent(requireContext(), ChatActivity.class);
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
        if (TextUtils.isEmpty(hxUserId)) {
            return;
        }
        if (mLikedMeBvp == null || mAdapter == null) {
            return;
        }
        List<InteractiveDetail.UserInfo> data = mAdapter.getData();
        if (data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            InteractiveDetail.UserInfo.UserDetail userDetail = data.get(i).getUserDetail();
            // Matches on the chat account name rather than a user id, calling equals on each
            // entry's name in turn until one matches.
            if (!userDetail.getHxImUserName().equals(hxUserId)) {
                continue;
            }
            int currentItem = i;
            if (currentItem < mLikedMeBvp.getData().size()) {
                mLikedMeBvp.removeItem(currentItem);
            }
            mAdapter.removeAt(currentItem);
            mTotal--;
            // The lock is reported with the user's detail id, taken from the matched entry.
            mPresenter.hasBeenLocked(userDetail.getId(), "i_liked");
            if (data.isEmpty()) {
                int errCode;
                if (UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0) {
                    errCode = 105;
                } else {
                    errCode = 106;
                }
                onILikeListLoadFailed(errCode);
            }
            break;
        }
        // Same title rule as the first-page load but with the decremented mTotal; for example 3
        // drops to 2 and still reads "persons".
        String likedHint = "You Liked <font color='#FF7500'>" + mTotal + "</font> person" + (mTotal > 1 ? "s" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(likedHint));
    });
}
