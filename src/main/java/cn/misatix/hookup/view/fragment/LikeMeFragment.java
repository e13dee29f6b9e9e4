/*
 * Shows the users who liked the current user, as a banner of cards at the top and a scrollable
 * list below, both filled from one InteractiveDetail result. The presenter calls
 * onLikeMeListLoadSuccess with isLoad false for a first load or refresh, which rebuilds the
 * banner, the list adapter, the title and the say-hi or upgrade button. With isLoad true, for
 * load-more, it only appends to the list. Non-VIP users see at most three cards, and their taps
 * lead to a membership screen. Three result launchers finish the flow: coming back from chat or
 * from a profile removes that user from the banner and the list, lowers the admirer count and
 * calls the presenter's hasBeenLocked. A successful membership result redraws the screen from the
 * cached result.
 */
package cn.misatix.hookup.view.fragment;

import static android.app.Activity.RESULT_OK;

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
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.InteractiveRecordPresenter;
import cn.misatix.hookup.presenter.contact.InteractiveRecordContact;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.DetailActivity;
import cn.misatix.hookup.view.activity.DialogMembershipActivity;
import cn.misatix.hookup.view.activity.EditProfileActivity;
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

public class LikeMeFragment extends BaseLazyMvpFragment<InteractiveRecordContact.View, InteractiveRecordPresenter> implements InteractiveRecordContact.View {

    private ConstraintLayout mSeyHiCl;
    private TextView mSayHiOrUpgradeTv;
    private MultiStateView mMultiStateView;
    private RecyclerView mListDataRlv;
    /**
     * Created empty when the field is set up, so the failure handler and the launchers can read it
     * before the first success; each first load replaces it.
     */
    private InteractiveRecordListAdapter mAdapter = new InteractiveRecordListAdapter(null);
    private SmartRefreshLayout mSrl;
    /**
     * Time of the last accepted banner click, used for a 1000 ms debounce.
     */
    private long mLastClickTime;
    /**
     * Starts at the server total and goes down by one for each admirer removed locally.
     */
    private long mAdmirerTotal;
    private TextView mLikedMeTitleTv;
    private BannerViewPager<InteractiveDetail.UserInfo> mLikedMeBvp;
    private TextView mCompleteMyProfileTv;
    private TextView mEmptyHintTv;
    private NestedScrollView mContentLayoutCl;
    private TextView mLikedMeSubTitleTv;
    /**
     * Set from the stored user detail on each first load; it keeps its old value, false at first,
     * when no detail is stored.
     */
    private boolean isVip;
    /**
     * Most recent first-load result, kept so the membership launcher can rebuild the screen from
     * it.
     */
    private InteractiveDetail interactiveDetail;

    /**
     * Opens the membership screen with feature index 5 and ignores its input; RESULT_OK maps to 1,
     * anything else to 0.
     */
    private final ActivityResultLauncher<Integer> mVipGuideLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            Intent intent = new Intent(requireContext(), DialogMembershipActivity.class);
            intent.putExtra("FEATURE_INDEX_KEY", 5);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == RESULT_OK) {
                return 1;
            }
            return 0;
        }
    }, result -> {
        // Only a successful result with a cached list re-runs the first-load path, which reads
        // isVip again from the stored detail and rebuilds the banner and button.
        if (result != 1) {
            return;
        }
        if (interactiveDetail == null) {
            return;
        }
        onLikeMeListLoadSuccess(interactiveDetail, false);
    });
    /**
     * Opens a chat with the chosen user; the result is the HX_USER_ID extra only when the chat
     * returns RESULT_OK with data, otherwise null.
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
            if (resultCode != RESULT_OK || intent == null) {
                return null;
            }
            return intent.getStringExtra("HX_USER_ID");
        }
    }, hxUserId -> {
        // A null or empty id means the chat ended without a change to apply.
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
        // Finds the card by IM user name and removes the same index from the banner and from the
        // list adapter, which the first load fills from the same list.
        for (int i = 0; i < data.size(); i++) {
            InteractiveDetail.UserInfo.UserDetail userDetail = data.get(i).getUserDetail();
            if (userDetail.getHxImUserName().equals(hxUserId)) {
                mLikedMeBvp.removeItem(i);
                mAdapter.removeAt(i);
                mAdmirerTotal--;
                mPresenter.hasBeenLocked(userDetail.getId(), "liked_me");
                // When the banner data reads empty, this falls back to the empty state: 105 if the
                // stored detail has at least one public picture, else 106, also when no detail is
                // stored.
                if (data.isEmpty()) {
                    UserDetail latestDetail = UserUtil.getInstance().latestUserDetail();
                    onLikeMeListLoadFailed(latestDetail != null && latestDetail.getPublicPicUrl().size() > 0 ? 105 : 106);
                }
                // Stops after the first match, so only one admirer is removed per result.
                break;
            }
        }
        // The server total less the removed admirers. 3 reads "3 admirers"; 1 or 0 reads
        // "admirer".
        String s = "Wow ! You have <font color='#FF7500'>" + mAdmirerTotal + "</font> admirer" + (mAdmirerTotal > 1 ? "s" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(s));
    });
    /**
     * Opens the profile detail screen; the result is the KEY_USER_ID extra, or -1 when the screen
     * did not return RESULT_OK with data.
     */
    private final ActivityResultLauncher<ProfilePlaceholderData> mUserDetailLauncher = registerForActivityResult(new ActivityResultContract<ProfilePlaceholderData, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ProfilePlaceholderData placeholderData) {
            Intent intent = new Intent(requireContext(), DetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_PLACEHOLDER_DATA", placeholderData);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode != RESULT_OK || intent == null) {
                return -1;
            }
            return intent.getIntExtra("KEY_USER_ID", -1);
        }
    }, profileUserId -> {
        // -1 covers both a non-OK result and a missing extra; either leaves the screen unchanged.
        if (profileUserId == -1) {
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
            InteractiveDetail.UserInfo userInfo = data.get(i);
            // Matches on the numeric user id, while the chat launcher matches on IM user name; the
            // removal steps are the same.
            if (userInfo.getUserId() == profileUserId) {
                mLikedMeBvp.removeItem(i);
                mAdapter.removeAt(i);
                mAdmirerTotal--;
                mPresenter.hasBeenLocked(userInfo.getUserId(), "liked_me");
                if (data.isEmpty()) {
                    UserDetail latestDetail = UserUtil.getInstance().latestUserDetail();
                    onLikeMeListLoadFailed(latestDetail != null && latestDetail.getPublicPicUrl().size() > 0 ? 105 : 106);
                }
                break;
            }
        }
        // Rebuilds the title from the lowered count, as the chat launcher does.
        String s = "Wow ! You have <font color='#FF7500'>" + mAdmirerTotal + "</font> admirer" + (mAdmirerTotal > 1 ? "s" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(s));
    });


    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mMultiStateView = view.findViewById(R.id.mMultiStateView);
        mSrl = view.findViewById(R.id.mSrl);
        mListDataRlv = view.findViewById(R.id.mListDataRlv);
        mContentLayoutCl = view.findViewById(R.id.mContentLayoutCl);
        mLikedMeTitleTv = view.findViewById(R.id.mLikedMeTitleTv);
        mLikedMeSubTitleTv = view.findViewById(R.id.mLikedMeSubTitleTv);
        mLikedMeBvp = view.findViewById(R.id.mLikedMeBvp);
        mCompleteMyProfileTv = view.findViewById(R.id.mCompleteMyProfileTv);
        mEmptyHintTv = view.findViewById(R.id.mEmptyHintTv);
        mSeyHiCl = view.findViewById(R.id.mSeyHiCl);
        mSayHiOrUpgradeTv = view.findViewById(R.id.mSayHiOrUpgradeTv);

        TextView mRetryTv = view.findViewById(R.id.mRetryTv);
        // Retry switches to the loading state if needed, then asks for the first page again.
        mRetryTv.setOnClickListener(v -> {
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.LOADING) {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
            mPresenter.getLikeMeList(false);
        });

        // Refresh reloads the first page with false; load more passes true, which takes the append
        // branch of the success callback.
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getLikeMeList(true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getLikeMeList(false);
            }
        });
        // Requests the first page as soon as the view is set up; loadData issues the same request.
        mPresenter.getLikeMeList(false);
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
    public void loadData() {
        mPresenter.getLikeMeList(false);
    }


    @Override
    public void onLikeMeListLoadFailed(int code) {
        // Both indicators stop whichever request failed, so neither spinner is left running.
        mSrl.finishLoadMore();
        mSrl.finishRefresh();

        switch (code) {
            // 105 shows the empty state with a swipe-to-match button; the host must be a
            // LikeActivity for this cast.
            case 105: {
                mCompleteMyProfileTv.setText(getString(R.string.swipe_to_match));
                mEmptyHintTv.setText(R.string.like_me_no_data_go_match);
                mCompleteMyProfileTv.setOnClickListener(view -> {
                    LikeActivity activity = (LikeActivity) getActivity();
                    if (activity != null) {
                        activity.goToMatchPage();
                    }
                });
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
            break;
            // 106 shows the empty state with a button that opens the profile editor.
            case 106: {
                mCompleteMyProfileTv.setText(getString(R.string.complete_profile));
                mEmptyHintTv.setText(R.string.like_me_no_data_go_complete_profile);
                mCompleteMyProfileTv.setOnClickListener(view -> startActivity(new Intent(requireActivity(), EditProfileActivity.class)));
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
            break;
            case 404: {
                // 404 shows the error view only while the list has no rows; rows already loaded
                // stay on screen.
                if (mAdapter == null || mAdapter.getData().isEmpty()) {
                    if (mMultiStateView.getViewState() != MultiStateView.ViewState.ERROR) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                }
            }
            break;
        }
    }


    @Override
    public void onLikeMeListLoadSuccess(InteractiveDetail list, boolean isLoad) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();

        // Load-more only appends rows; the banner, title and admirer count keep their first-load
        // values.
        if (isLoad) {
            if (!list.getList().isEmpty()) {
                mAdapter.addData(list.getList());
            }
        } else {
            interactiveDetail = list;

            // Ignores a click within 1000 ms of the last accepted one: with the last click at
            // 5000, a click at 5800 is dropped and one at 6001 goes through.
            mLikedMeBvp.setOnPageClickListener((view, position) -> {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis <= mLastClickTime + 1000) {
                    return;
                }
                mLastClickTime = currentTimeMillis;

                // isVip is read at click time. VIP users open the profile of the card at the
                // banner's current index, looked up by that index in the list adapter; others get
                // the membership screen.
                if (isVip) {
                    InteractiveDetail.UserInfo listRows = mAdapter.getItem(mLikedMeBvp.getCurrentItem());
                    InteractiveDetail.UserInfo.UserDetail userDetail = listRows.getUserDetail();
                    ProfilePlaceholderData data = new ProfilePlaceholderData(userDetail.getNickname(), userDetail.getAge(), userDetail.getGender(),
                            userDetail.getRelationship(), userDetail.getCountry(), userDetail.getState(),
                            userDetail.getCity(), userDetail.getId(), userDetail.getAvatar()
                    );
                    mUserDetailLauncher.launch(data);
                } else {
                    mVipGuideLauncher.launch(0);
                }
            });

            mLikedMeBvp.setAutoPlay(false);
            UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
            // With no stored detail, isVip keeps its earlier value rather than being reset.
            if (userDetail != null) {
                isVip = userDetail.isVip();
            }

            List<InteractiveDetail.UserInfo> userInfoList = list.getList();

            final InteractiveAdapter adapter = new InteractiveAdapter(isVip);
            adapter.setVipGuideImageType(1);

            mLikedMeSubTitleTv.setText(isVip ? R.string.interactive_sub_title : R.string.upgrade_to_see_all);

            // Sets up the banner to follow this fragment's lifecycle, with no looping or autoplay
            // and with side cards shown at the edges.
            mLikedMeBvp.setLifecycleRegistry(getLifecycle())
                    .setAdapter(adapter)
                    .setPageStyle(0)
                    .setCanLoop(false)
                    .setPageMargin(SizeUtils.dp2px(16))
                    .setRevealWidth(SizeUtils.dp2px(30))
                    .setIndicatorSliderRadius(SizeUtils.dp2px(3))
                    .setIndicatorSliderColor(ContextCompat.getColor(requireContext(), R.color.C_E5E5E5),
                            ContextCompat.getColor(requireContext(), R.color.C_D559FF))
                    .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            L.d("position=" + position);
                            L.d("positionOffset=" + positionOffset);

                            // At position 4 the content fades out as the refresh layout fades in,
                            // following the scroll offset: an offset of 0.25 gives alphas of 0.75
                            // and 0.25. Reaching position 5 hides the content and shows the
                            // refresh layout.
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
                    })
                    .create(!isVip && userInfoList.size() > 3 ? userInfoList.subList(0, 3) : userInfoList);
            // The list adapter always gets the full list, whatever the banner shows.
            mAdapter = new InteractiveRecordListAdapter(list.getList());
            mAdapter.setOnItemClickListener((recordAdapter, view, position) -> {
                InteractiveDetail.UserInfo listRows = mAdapter.getItem(position);
                InteractiveDetail.UserInfo.UserDetail itemDetail = listRows.getUserDetail();
                ProfilePlaceholderData data = new ProfilePlaceholderData(itemDetail.getNickname(), itemDetail.getAge(), itemDetail.getGender(),
                        itemDetail.getRelationship(), itemDetail.getCountry(), itemDetail.getState(),
                        itemDetail.getCity(), itemDetail.getId(), itemDetail.getAvatar()
                );
                mUserDetailLauncher.launch(data);
            });
            mListDataRlv.setAdapter(mAdapter);
            // Moves to the content state, for example after loading, an error or an empty state.
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            // Resets the local count from the server total; a total of 1 reads "1 admirer" and 2
            // reads "2 admirers".
            mAdmirerTotal = list.getTotal();
            String s = "Wow ! You have <font color='#FF7500'>" + list.getTotal() + "</font> admirer" + (list.getTotal() > 1 ? "s" : "");
            mLikedMeTitleTv.setText(Html.fromHtml(s));

            // For VIP users, say-hi builds a ChatObjInfo from the card at the banner's current
            // index and opens the chat; when the chat returns an id, the say-hi launcher removes
            // that user.
            if (isVip) {
                mSayHiOrUpgradeTv.setText(getString(R.string.lb_say_hi));
                mSeyHiCl.setOnClickListener(v -> {
                    InteractiveDetail.UserInfo listRows = mAdapter.getItem(mLikedMeBvp.getCurrentItem());
                    ChatObjInfo chatObjInfo = new ChatObjInfo();
                    chatObjInfo.setSysUserId(listRows.getUserDetail().getId());
                    chatObjInfo.setGender(listRows.getUserDetail().getGender());
                    chatObjInfo.setRelationship(listRows.getUserDetail().getRelationship());
                    chatObjInfo.setNickName(listRows.getUserDetail().getNickname());
                    chatObjInfo.setAvatar(listRows.getUserDetail().getAvatar());
                    chatObjInfo.setCountry(listRows.getUserDetail().getCountry());
                    chatObjInfo.setState(listRows.getUserDetail().getState());
                    chatObjInfo.setCity(listRows.getUserDetail().getCity());
                    chatObjInfo.setAge(listRows.getUserDetail().getAge());
                    chatObjInfo.setHxUserId(listRows.getUserDetail().getHxImUserName());

                    mSayHiLauncher.launch(chatObjInfo);
                });
            } else {
                // For other users, the button's drawables are cleared and its text becomes the
                // upgrade prompt, which opens the membership screen.
                mSayHiOrUpgradeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mSayHiOrUpgradeTv.setText(getString(R.string.upgrade_membership));
                mSeyHiCl.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        mVipGuideLauncher.launch(0);
                    }
                });
            }
        }
    }

}
