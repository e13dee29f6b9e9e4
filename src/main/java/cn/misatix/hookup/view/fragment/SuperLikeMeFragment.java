/*
 * Shows the users who super-liked the current user, fetched page by page through
 * InteractiveRecordPresenter.getSuperLikeList, where false asks for the first page and true for
 * the next. A first-page success builds a swipeable banner of cards and a list from the same
 * returned list, so banner index i and list row i name the same user; later pages go to the list
 * only. Tapping a card or row opens DetailActivity, and the say-hi area opens ChatActivity, each
 * through a result launcher. A user handed back by either screen is removed from both views,
 * reported with hasBeenLocked and subtracted from the shown total; once nothing remains, the empty
 * state depends on whether the user has public photos. Failures map server codes to an empty or
 * error view, and a photo-upload event refetches while the list is empty.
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
import cn.misatix.hookup.event.PublicPhotoUploadSuccessEvent;
import cn.misatix.hookup.net.response.InteractiveDetail;
import cn.misatix.hookup.presenter.InteractiveRecordPresenter;
import cn.misatix.hookup.presenter.contact.InteractiveRecordContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.DetailActivity;
import cn.misatix.hookup.view.activity.EditProfileActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own presenter view, so fetch results come back through onSuperLikeListLoadSuccess
 * and onSuperLikeListLoadFailed.
 */
public class SuperLikeMeFragment extends BaseLazyMvpFragment<InteractiveRecordContact.View, InteractiveRecordPresenter> implements InteractiveRecordContact.View {


    private ConstraintLayout mSeyHiCl;
    /**
     * Stays null until the first successful first-page load and is replaced on each later one,
     * which is why the event and result handlers null-check it.
     */
    private InteractiveRecordListAdapter mAdapter;
    private MultiStateView mMultiStateView;
    private SmartRefreshLayout mSrl;
    private RecyclerView mListDataRlv;
    private NestedScrollView mContentLayoutCl;
    /**
     * Holds only the cards from the most recent first-page load; load-more pages never reach it.
     */
    private BannerViewPager<InteractiveDetail.UserInfo> mSuperLikeMeBvp;
    private TextView mSuperLikeMeTitleTv;
    private TextView mLikedMeSubTitleTv;
    private ImageView mEmptyIv;
    private TextView mEmptyHintTv;
    private TextView mCompleteMyProfileTv;
    /**
     * Time of the last accepted banner tap, in milliseconds, used to drop repeat taps within one
     * second.
     */
    private long mLastClickTime;
    /**
     * Starts from the server total on each first-page load and drops by one per user removed after
     * a detail or chat screen returns; both title updates read it.
     */
    private long mSuperLikeTotal;

    @Override
    protected int contentView() {
        return R.layout.fragment_super_like_me;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so a recreated view can register again without
        // registering the same subscriber twice.
        EventBus.getDefault().register(this);

        mMultiStateView = view.findViewById(R.id.mMultiStateView);
        mSrl = view.findViewById(R.id.mSrl);
        mListDataRlv = view.findViewById(R.id.mListDataRlv);
        mContentLayoutCl = view.findViewById(R.id.mContentLayoutCl);
        mSuperLikeMeTitleTv = view.findViewById(R.id.mSuperLikeMeTitleTv);
        mLikedMeSubTitleTv = view.findViewById(R.id.mLikedMeSubTitleTv);
        mSuperLikeMeBvp = view.findViewById(R.id.mSuperLikeMeBvp);
        mSeyHiCl = view.findViewById(R.id.mSeyHiCl);
        mEmptyIv = view.findViewById(R.id.mEmptyIv);
        mEmptyHintTv = view.findViewById(R.id.mEmptyHintTv);
        mCompleteMyProfileTv = view.findViewById(R.id.mCompleteMyProfileTv);

        // Retry shows the loading state only if it is not already showing, then asks again for the
        // first page.
        view.findViewById(R.id.mRetryTv).setOnClickListener(v -> {
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.LOADING)
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            mPresenter.getSuperLikeList(false);
        });
        // Pull-to-refresh reloads the first page and rebuilds everything; load-more appends the
        // next page to the list alone.
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getSuperLikeList(true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getSuperLikeList(false);
            }
        });
    }

    @Override
    public void onSuperLikeListLoadSuccess(InteractiveDetail interactiveDetail, boolean isLoadMore) {
        // Both indicators are stopped because this callback cannot tell whether a refresh or a
        // load-more started the request.
        mSrl.finishRefresh();
        mSrl.finishLoadMore();

        // A load-more page is appended to the list only, and an empty page adds nothing; the
        // banner, title and total stay as they were.
        if (isLoadMore) {
            if (!interactiveDetail.getList().isEmpty())
                mAdapter.addData(interactiveDetail.getList());
            return;
        }

        // Rebinding on every first-page load replaces the previous listener rather than stacking a
        // second one.
        mSuperLikeMeBvp.setOnPageClickListener((view, position) -> {
            // 使用防抖动
            long currentTime = System.currentTimeMillis();
            // With the last tap at 5000, a tap at 5800 or at exactly 6000 is ignored, while one at
            // 6001 is accepted and becomes the new mark.
            if (currentTime <= mLastClickTime + 1000) {
                return;
            }
            mLastClickTime = currentTime;

            // The banner's current index is used to read the list adapter, which works because the
            // first list rows match the banner cards one for one.
            InteractiveDetail.UserInfo.UserDetail userDetail = mAdapter.getItem(mSuperLikeMeBvp.getCurrentItem()).getUserDetail();

            ProfilePlaceholderData data = new ProfilePlaceholderData(
                    userDetail.getNickname(),
                    userDetail.getAge(),
                    userDetail.getGender(),
                    userDetail.getRelationship(),
                    userDetail.getCountry(),
                    userDetail.getState(),
                    userDetail.getCity(),
                    userDetail.getId(),
                    userDetail.getAvatar());

            mUserDetailLauncher.launch(data);
        });

        // Autoplay and looping are off, so the card index is always a plain position in the
        // fetched list.
        mSuperLikeMeBvp.setAutoPlay(false);
        List<InteractiveDetail.UserInfo> data = interactiveDetail.getList();
        InteractiveAdapter mInteractiveAdapter = new InteractiveAdapter(true);
        mInteractiveAdapter.setVipGuideImageType(1);
        BannerViewPager<InteractiveDetail.UserInfo> userInfoBannerViewPager =
                mSuperLikeMeBvp
                        .setLifecycleRegistry(getLifecycle())
                        .setAdapter(mInteractiveAdapter)
                        .setPageStyle(0)
                        .setCanLoop(false)
                        .setPageMargin(SizeUtils.dp2px(16))
                        .setRevealWidth(SizeUtils.dp2px(30))
                        .setIndicatorSliderRadius(SizeUtils.dp2px(3))
                        .setIndicatorSliderColor(ContextCompat.getColor(requireContext(), R.color.C_E5E5E5), ContextCompat.getColor(requireContext(), R.color.C_D559FF))
                        .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                            @Override
                            public void onPageSelected(int position) {
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // On the swipe from card 4 toward card 5 the two layers
                                // cross-fade; at offset 0.25 the content layer has alpha 0.75 and
                                // the refresh layer 0.25, and reaching card 5 hides the content
                                // layer and shows the list.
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

                        });
        // The banner is filled with exactly the rows the list adapter receives below.
        userInfoBannerViewPager.create(data);

        mLikedMeSubTitleTv.setText(R.string.interactive_sub_title);
        // A new list adapter replaces the old one, so a refresh drops any rows that earlier
        // load-more pages had added.
        mAdapter = new InteractiveRecordListAdapter(interactiveDetail.getList());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            InteractiveDetail.UserInfo.UserDetail userDetail = mAdapter.getItem(position).getUserDetail();

            ProfilePlaceholderData data1 = new ProfilePlaceholderData(
                    userDetail.getNickname(),
                    userDetail.getAge(),
                    userDetail.getGender(),
                    userDetail.getRelationship(),
                    userDetail.getCountry(),
                    userDetail.getState(),
                    userDetail.getCity(),
                    userDetail.getId(),
                    userDetail.getAvatar());

            mUserDetailLauncher.launch(data1);
        });
        mListDataRlv.setAdapter(mAdapter);

        // The view state is set only when it differs, the same guard used for loading and error.
        if (mMultiStateView.getViewState() != MultiStateView.ViewState.CONTENT)
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        // The word gains an "s" only above one: a total of 3 reads "3 Super-likes", while 1 or 0
        // read "1 Super-like" and "0 Super-like".
        mSuperLikeTotal = interactiveDetail.getTotal();
        String s = "Wow ! You have <font color='#FF7500'>" + interactiveDetail.getTotal() + "</font> Super-like" + (interactiveDetail.getTotal() > 1 ? "s" : "");
        mSuperLikeMeTitleTv.setText(Html.fromHtml(s));


        // SingleClickListener handles repeat taps here in place of the manual one-second check
        // used on the banner.
        mSeyHiCl.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                InteractiveDetail.UserInfo item = mAdapter.getItem(mSuperLikeMeBvp.getCurrentItem());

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
    }

    @Override
    public void onSuperLikeListLoadFailed(int error) {
        mSrl.finishLoadMore();
        mSrl.finishRefresh();
        // Code 106 asks the user to complete the profile, 105 sends the user to swiping, and 404
        // shows the error view; any other code only stops the refresh indicators.
        switch (error) {
            case 106:
                mEmptyIv.setImageResource(R.drawable.ic_no_data_super_like);
                mCompleteMyProfileTv.setText(getString(R.string.complete_profile));
                mEmptyHintTv.setText(R.string.super_like_no_data_go_complete_profile);
                // The click handler is reset on each call, so the button does whatever the latest
                // error code chose.
                mCompleteMyProfileTv.setOnClickListener(v -> startActivity(new Intent(requireActivity(), EditProfileActivity.class)));
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                break;
            /*无超级喜歡*/
            case 105:
                mEmptyIv.setImageResource(R.drawable.ic_no_data_super_like);
                mCompleteMyProfileTv.setText(getString(R.string.swipe_to_match));
                mEmptyHintTv.setText(R.string.super_like_no_data_go_match);
                mCompleteMyProfileTv.setOnClickListener(v -> {
                    // The host activity is cast to SuperLikeActivity, and the call is skipped when
                    // the fragment has no activity.
                    SuperLikeActivity activity = (SuperLikeActivity) getActivity();
                    if (activity != null) {
                        activity.goToMatchPage();
                    }
                });
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                break;
            case 404:
                // The error view appears only when nothing is listed, so a failed refresh or
                // load-more keeps the rows already shown.
                if (mAdapter == null || mAdapter.getData().isEmpty())
                    if (mMultiStateView.getViewState() != MultiStateView.ViewState.ERROR)
                        mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublicPhotoUploadSuccessEvent(PublicPhotoUploadSuccessEvent event) {
        // A reload happens only when at least one photo was added and no rows are shown, which
        // covers the empty states.
        if (event.getNewPhotoSize() <= 0) return;
        if (mAdapter != null && !mAdapter.getData().isEmpty()) return;
        mPresenter.getSuperLikeList(false);
    }


    @Override
    public InteractiveRecordPresenter initPresenter() {
        return new InteractiveRecordPresenter();
    }

    @Override
    public void loadData() {
        mPresenter.getSuperLikeList(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here, rather than in onDestroy, matches the registration made in initView
        // for each created view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires.
     */
    private final ActivityResultLauncher<ChatObjInfo> mSayHiLauncher = registerForActivityResult(new ActivityResultContract<ChatObjInfo, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ChatObjInfo input) {
            Intent chatIntent = new Intent(requireContext(), ChatActivity.class);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            chatIntent.putExtra("CHAT_OBJ_KEY", input);
            return chatIntent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            // Only a RESULT_OK reply that carries an intent yields the chat's IM user name;
            // anything else gives null, which the callback ignores.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getStringExtra("HX_USER_ID");
            }
            return null;
        }
    }, hxId -> {
        // A null or empty id means the chat returned nothing to remove.
        if (TextUtils.isEmpty(hxId))
            return;

        if (mSuperLikeMeBvp == null) return;
        List<InteractiveDetail.UserInfo> infoList = mSuperLikeMeBvp.getData();
        // 如果没数据了就不要返回了
        if (infoList.isEmpty()) return;
        // Cards are matched on the IM user name, and the loop stops after the first match.
        for (int i = 0; i < infoList.size(); i++) {
            InteractiveDetail.UserInfo item = infoList.get(i);
            InteractiveDetail.UserInfo.UserDetail userDetail = item.getUserDetail();

            if (!userDetail.getHxImUserName().equals(hxId))
                continue;
            // The same index is removed from the banner and the list, relying on both starting
            // from one shared first page.
            mSuperLikeMeBvp.removeItem(i);
            mAdapter.removeAt(i);
            mPresenter.hasBeenLocked(userDetail.getId(), "super_liked_me");
            mSuperLikeTotal--;

            // After the last removal the empty state is chosen: 105 when the user has at least one
            // public photo, otherwise 106.
            if (infoList.isEmpty() && mAdapter.getData().isEmpty()) {
                if (UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0) {
                    onSuperLikeListLoadFailed(105);
                } else {
                    onSuperLikeListLoadFailed(106);
                }
            }
            break;
        }

        // The title is rebuilt even when no item matched. It shows the remaining super-like
        // total.
        String s = "Wow ! You have <font color='#FF7500'>" + mSuperLikeTotal + "</font> Super-like" + (mSuperLikeTotal > 1 ? "s" : "");
        mSuperLikeMeTitleTv.setText(Html.fromHtml(s));
    });

    /**
     * The user id comes back as an Integer, with -1 standing for no usable result.
     */
    private final ActivityResultLauncher<ProfilePlaceholderData> mUserDetailLauncher = registerForActivityResult(new ActivityResultContract<ProfilePlaceholderData, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ProfilePlaceholderData input) {
            Intent userDetailIntent = new Intent(requireContext(), DetailActivity.class);
            userDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            userDetailIntent.putExtra("KEY_PLACEHOLDER_DATA", input);
            return userDetailIntent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // A missing KEY_USER_ID extra also falls back to -1, so it is treated like a
                // cancelled screen.
                return intent.getIntExtra("KEY_USER_ID", -1);
            }
            return -1;
        }
    }, result -> {
        // The Integer is unboxed for the comparison; -1 covers both a non-OK result and a missing
        // extra.
        if (result == -1) return;
        if (mSuperLikeMeBvp == null) return;
        List<InteractiveDetail.UserInfo> infoList = mSuperLikeMeBvp.getData();
        // 如果没数据了就不要返回了
        if (mAdapter == null || mAdapter.getData().isEmpty()) return;
        List<InteractiveDetail.UserInfo> rows = mAdapter.getData();
        for (int i = 0; i < rows.size(); i++) {
            InteractiveDetail.UserInfo item = rows.get(i);

            // Rows are matched on user id against every loaded row, including those added by
            // load-more, and only the first match is removed.
            if (item.getUserId() != result)
                continue;

            // The match is on user id across all listed rows; the banner holds only the first
            // page, so it loses the card only when the row is one of its items.
            if (i < infoList.size())
                mSuperLikeMeBvp.removeItem(i);
            mAdapter.removeAt(i);
            mPresenter.hasBeenLocked(item.getUserId(), "super_liked_me");
            mSuperLikeTotal--;

            // rows is the list returned by getData, checked after the removal; when it is empty
            // the same 105 or 106 choice as in the chat callback is made.
            if (rows.isEmpty()) {
                if (UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0) {
                    onSuperLikeListLoadFailed(105);
                } else {
                    onSuperLikeListLoadFailed(106);
                }
            }
            break;
        }

        // The title is rebuilt even when no row matched, so it always reflects the current total.
        String s = "Wow ! You have <font color='#FF7500'>" + mSuperLikeTotal + "</font> Super-like" + (mSuperLikeTotal > 1 ? "s" : "");
        mSuperLikeMeTitleTv.setText(Html.fromHtml(s));
    });
}
