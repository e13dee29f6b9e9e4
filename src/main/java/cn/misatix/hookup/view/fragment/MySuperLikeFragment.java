/*
 * Shows the users the current user has super-liked, as a swipeable banner of cards above a paged
 * list, both filled from one presenter response. loadData, the retry button and pull-to-refresh
 * ask the presenter for the first page, and load-more asks for the next one. The presenter answers
 * through onMySuperLikeListLoadSuccess or onMySuperLikeListLoadFailed. Tapping a card or a row
 * opens a profile screen, and the say-hi area opens a chat. When either screen hands back a user,
 * the matching result launcher drops that user from the banner and the list, lowers the shown
 * total and reports the removal to the presenter.
 */
package cn.misatix.hookup.view.fragment;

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
import cn.misatix.hookup.base.ui.BaseLazyMvpFragment;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.net.response.InteractiveDetail;
import cn.misatix.hookup.presenter.InteractiveRecordPresenter;
import cn.misatix.hookup.presenter.contact.InteractiveRecordContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.DetailActivity;
import cn.misatix.hookup.view.activity.SuperLikeActivity;
import cn.misatix.hookup.view.adapter.InteractiveAdapter;
import cn.misatix.hookup.view.adapter.InteractiveRecordListAdapter;

import com.blankj.utilcode.util.SizeUtils;
import com.kennyc.view.MultiStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zhpan.bannerview.BannerViewPager;

import java.util.List;

public class MySuperLikeFragment extends BaseLazyMvpFragment<InteractiveRecordContact.View, InteractiveRecordPresenter> implements InteractiveRecordContact.View {
    private MultiStateView mMultiStateView;
    /**
     * Running count shown in the title. Each first-page load resets it to the server total, and it
     * drops by one for each user removed after a profile or chat result.
     */
    private long mSuperLikedTotal;
    private SmartRefreshLayout mSrl;
    private RecyclerView mListDataRlv;
    private NestedScrollView mContentLayoutCl;
    /**
     * Null until the first successful first-page load, and replaced by each later one. The result
     * launchers remove the same index here and in the banner, so both must keep the first-page
     * users in the same order.
     */
    private InteractiveRecordListAdapter mAdapter;
    private TextView mSuperLikeMeTitleTv;
    private TextView mLikedMeSubTitleTv;
    private BannerViewPager<InteractiveDetail.UserInfo> mSuperLikeMeBvp;
    private ConstraintLayout mSeyHiCl;
    private ImageView mEmptyIv;
    private TextView mEmptyHintTv;
    private TextView mCompleteMyProfileTv;

    @Override
    public void initView(View rootView, @Nullable Bundle savedInstanceState) {
        mMultiStateView = rootView.findViewById(R.id.mMultiStateView);
        mSrl = rootView.findViewById(R.id.mSrl);
        mListDataRlv = rootView.findViewById(R.id.mListDataRlv);
        mContentLayoutCl = rootView.findViewById(R.id.mContentLayoutCl);
        mSuperLikeMeTitleTv = rootView.findViewById(R.id.mSuperLikeMeTitleTv);
        mLikedMeSubTitleTv = rootView.findViewById(R.id.mLikedMeSubTitleTv);
        mSuperLikeMeBvp = rootView.findViewById(R.id.mSuperLikeMeBvp);
        mSeyHiCl = rootView.findViewById(R.id.mSeyHiCl);
        mEmptyIv = rootView.findViewById(R.id.mEmptyIv);
        mEmptyHintTv = rootView.findViewById(R.id.mEmptyHintTv);
        mCompleteMyProfileTv = rootView.findViewById(R.id.mCompleteMyProfileTv);
        TextView retryTv = rootView.findViewById(R.id.mRetryTv);

        // Switches to the loading state only if it is not already showing, then reloads from the
        // first page rather than continuing the paging.
        retryTv.setOnClickListener(v -> {
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.LOADING) {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
            mPresenter.getMySuperLikeList(false);
        });

        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // true asks for the page after the last one; the success callback then appends
                // only to the list adapter, never to the banner.
                mPresenter.getMySuperLikeList(true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getMySuperLikeList(false);
            }
        });
    }

    @Override
    public InteractiveRecordPresenter initPresenter() {
        return new InteractiveRecordPresenter();
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_super_like_me;
    }

    @Override
    public void loadData() {
        mPresenter.getMySuperLikeList(false);
    }

    @Override
    public void onMySuperLikeListLoadSuccess(InteractiveDetail interactiveDetail, boolean loadMore) {
        // Both finish calls run whichever gesture started the request, so the refresh header or
        // the load-more footer stops spinning in either case.
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        // A further page only extends the list, so the banner keeps its first-page cards. An empty
        // page changes nothing.
        if (loadMore) {
            if (!interactiveDetail.getList().isEmpty()) {
                mAdapter.addData(interactiveDetail.getList());
            }
            return;
        }

        // Uses the pager's current item instead of the clicked position, looks that index up in
        // the list adapter, and passes the card's profile fields to the profile screen.
        mSuperLikeMeBvp.setOnPageClickListener((clickedView, position) -> {
            InteractiveDetail.UserInfo.UserDetail detail = mAdapter.getItem(mSuperLikeMeBvp.getCurrentItem()).getUserDetail();
            ProfilePlaceholderData placeholderData = new ProfilePlaceholderData(detail.getNickname()
                , detail.getAge()
                , detail.getGender()
                , detail.getRelationship()
                , detail.getCountry()
                , detail.getState()
                , detail.getCity()
                , detail.getId()
                , detail.getAvatar());
            mUserDetailLauncher.launch(placeholderData);
        });
        // Rebuilt on every first-page load with no looping, 16dp gaps between pages, 30dp of the
        // neighbouring cards left visible, and two indicator colours.
        mSuperLikeMeBvp.setLifecycleRegistry(getLifecycle())
            .setAdapter(new InteractiveAdapter(true))
            .setPageStyle(0)
            .setCanLoop(false)
            .setPageMargin(SizeUtils.dp2px(16))
            .setRevealWidth(SizeUtils.dp2px(30))
            .setIndicatorSliderRadius(SizeUtils.dp2px(3))
            .setIndicatorSliderColor(ContextCompat.getColor(requireContext(), R.color.C_E5E5E5), ContextCompat.getColor(requireContext(), R.color.C_D559FF))
            .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // While the user drags away from index 4, the card area fades out and the list
                    // fades in by the drag offset. At offset 0.25, for example, the cards are 0.75
                    // opaque and the list is 0.25. Reaching index 5 hides the cards and shows the
                    // list outright.
                    if (position == 4) {
                        mContentLayoutCl.setAlpha(1.0f - positionOffset);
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
            })
            .create(interactiveDetail.getList());

        // Built from the same response list as the banner, so for the first page index i names the
        // same user in both.
        mAdapter = new InteractiveRecordListAdapter(interactiveDetail.getList());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            InteractiveDetail.UserInfo.UserDetail detail = mAdapter.getItem(position).getUserDetail();
            ProfilePlaceholderData placeholderData = new ProfilePlaceholderData(detail.getNickname()
                , detail.getAge()
                , detail.getGender()
                , detail.getRelationship()
                , detail.getCountry()
                , detail.getState()
                , detail.getCity()
                , detail.getId()
                , detail.getAvatar());
            mUserDetailLauncher.launch(placeholderData);
        });
        mListDataRlv.setAdapter(mAdapter);
        if (mMultiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }

        // Seeds the running count from the server total. Only totals above 1 take the plural, so 1
        // gives "1 person" and 4 gives "4 persons".
        mSuperLikedTotal = interactiveDetail.getTotal();
        String titleText = "You Super-liked <font color='#FF7500'>" + interactiveDetail.getTotal() + "</font>" + " person" + (interactiveDetail.getTotal() > 1 ? "s" : "");
        mSuperLikeMeTitleTv.setText(Html.fromHtml(titleText));

        // Say-hi targets whichever banner card is showing and copies its profile and chat-account
        // fields into the ChatObjInfo handed to the chat screen.
        mSeyHiCl.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                InteractiveDetail.UserInfo userInfo = mAdapter.getItem(mSuperLikeMeBvp.getCurrentItem());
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
            }
        });
    }

    @Override
    public void onMySuperLikeListLoadFailed(int errorCode) {
        mSrl.finishLoadMore();
        mSrl.finishRefresh();

        // Codes 105 and 106 are handled alike: an empty view whose button asks the host activity
        // to switch to its match page. A 404 shows the error view only when nothing has loaded
        // yet, so a failed refresh or load-more keeps the rows already shown. Other codes only
        // stop the refresh indicators.
        switch (errorCode) {
            case 105:
            case 106:
                mEmptyIv.setImageResource(R.drawable.ic_no_data_super_like);
                mCompleteMyProfileTv.setText(getString(R.string.swipe_to_match));
                mEmptyHintTv.setText(R.string.my_super_like_no_data_go_match);
                mCompleteMyProfileTv.setOnClickListener(v -> {
                    // getActivity is null once the fragment is detached, and then the tap does
                    // nothing. The cast expects SuperLikeActivity as the host.
                    SuperLikeActivity superLikeActivity = (SuperLikeActivity) getActivity();
                    if (superLikeActivity != null) {
                        superLikeActivity.goToMatchPage();
                    }
                });
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                break;
            case 404:
                if (mAdapter == null || mAdapter.getData().isEmpty()) {
                    if (mMultiStateView.getViewState() != MultiStateView.ViewState.ERROR) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                }
            default:
        }
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. The profile screen hands back the id of a user to drop.
     */
    private final ActivityResultLauncher<ProfilePlaceholderData> mUserDetailLauncher = registerForActivityResult(new ActivityResultContract<ProfilePlaceholderData, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ProfilePlaceholderData input) {
            Intent intent = new Intent(requireContext(), DetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_PLACEHOLDER_DATA", input);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            // A cancelled result, a missing intent and an intent without the extra all map to -1,
            // which the callback ignores.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getIntExtra("KEY_USER_ID", -1);
            }
            return -1;
        }
    }, likedUserId -> {
        if (likedUserId == -1) {
            return;
        }
        // The banner is still null if a result arrives before initView has run.
        if (mSuperLikeMeBvp == null) {
            return;
        }
        List<InteractiveDetail.UserInfo> data = mSuperLikeMeBvp.getData();
        if (data.isEmpty()) {
            return;
        }
        // Removes only the first user whose id matches, at the same index in the banner and in the
        // list adapter, and then stops.
        for (int i = 0; i < data.size(); i++) {
            InteractiveDetail.UserInfo userInfo = data.get(i);
            if (userInfo.getUserId() == likedUserId) {
                mSuperLikeMeBvp.removeItem(i);
                mAdapter.removeAt(i);
                mSuperLikedTotal--;
                // Reports the removed user to the presenter under the "my_super_like" source.
                mPresenter.hasBeenLocked(userInfo.getUserId(), "my_super_like");
                break;
            }
        }
        // Once the last card is gone, the empty state is shown through the failure handler. It
        // passes 105 when the current user's latest detail has at least one public picture, and
        // 106 otherwise.
        if (data.isEmpty()) {
            int errCode;
            if (UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0) {
                errCode = 105;
            } else {
                errCode = 106;
            }
            onMySuperLikeListLoadFailed(errCode);
        }
        // The count is the server total less the removed users. For example, 3 users minus 1
        // gives "2 persons".
        String titleText = "You Super-liked <font color='#FF7500'>" + mSuperLikedTotal + "</font>" + " person" + (mSuperLikedTotal > 1 ? "s" : "");
        mSuperLikeMeTitleTv.setText(Html.fromHtml(titleText));
    });

    /**
     * Follows the profile launcher's flow, but the chat screen hands back a chat account name, and
     * cards are matched on that name instead of on the user id.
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
                String hxUserId = intent.getStringExtra("HX_USER_ID");
                return hxUserId;
            }
            // Any result other than OK, or a missing intent, yields null, which the callback skips
            // through TextUtils.isEmpty along with an empty name.
            return null;
        }
    }, hxUserId -> {
        if (TextUtils.isEmpty(hxUserId)) {
            return;
        }
        if (mSuperLikeMeBvp == null) {
            return;
        }
        List<InteractiveDetail.UserInfo> data = mSuperLikeMeBvp.getData();
        if (data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            InteractiveDetail.UserInfo.UserDetail userInfo = data.get(i).getUserDetail();
            if (userInfo.getHxImUserName().equals(hxUserId)) {
                mSuperLikeMeBvp.removeItem(i);
                mAdapter.removeAt(i);
                mSuperLikedTotal--;
                // Reports the profile's id, not the chat name, to the presenter.
                mPresenter.hasBeenLocked(userInfo.getId(), "my_super_like");
                break;
            }
        }
        if (data.isEmpty()) {
            int errCode;
            if (UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0) {
                errCode = 105;
            } else {
                errCode = 106;
            }
            onMySuperLikeListLoadFailed(errCode);
        }
        // After the last removal the count is 0 and the title reads "0 person", since only counts
        // above 1 take the plural.
        String titleText = "You Super-liked <font color='#FF7500'>" + mSuperLikedTotal + "</font>" + " person" + (mSuperLikedTotal > 1 ? "s" : "");
        mSuperLikeMeTitleTv.setText(Html.fromHtml(titleText));
    });
}
