/*
 * Shows the user's matches, fetched by the presenter, in two views that share one data set: a
 * horizontal banner of cards and a pull-to-refresh list. Swiping past the fifth card fades the
 * banner layout out and the list in. The presenter reports back through onMatchedListLoadSuccess
 * and onMatchedListLoadFailed. A first page rebuilds both views, while a load-more page is only
 * appended to the list. Tapping a card or row opens a detail screen, and the say-hi area opens a
 * chat; when either screen returns a user, that user is removed from both views at the same index,
 * the count drops by one and the presenter is told.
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
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.DetailActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatchedFragment extends BaseLazyMvpFragment<InteractiveRecordContact.View, InteractiveRecordPresenter>
        implements InteractiveRecordContact.View {


    @Override
    protected int contentView() {
        return R.layout.fragment_like_me;
    }

    private MultiStateView mMultiStateView;
    private SmartRefreshLayout mSrl;
    private RecyclerView mListDataRlv;
    private NestedScrollView mContentLayoutCl;
    private TextView mLikedMeTitleTv;
    private TextView mLikedMeSubTitleTv;
    private BannerViewPager<InteractiveDetail.UserInfo> mLikedMeBvp;
    private ConstraintLayout mSeyHiCl;
    private TextView mSayHiOrUpgradeTv;
    /**
     * Holds the server total from the last first-page load and drops by one for each user removed
     * after a detail or chat result, so the title can be redrawn without a refetch.
     */
    private long mMatchTotal;
    private ImageView mEmptyIv;
    private TextView mEmptyHintTv;
    private TextView mCompleteMyProfileTv;
    /**
     * Null until the first successful first-page load; the 404 branch and the photo event handler
     * read null as nothing shown.
     */
    private InteractiveRecordListAdapter mAdapter;


    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events are delivered only while this
        // view exists.
        EventBus.getDefault().register(this);
        mMultiStateView = view.findViewById(R.id.mMultiStateView);
        mSrl = view.findViewById(R.id.mSrl);
        mListDataRlv = view.findViewById(R.id.mListDataRlv);
        mContentLayoutCl = view.findViewById(R.id.mContentLayoutCl);
        mLikedMeTitleTv = view.findViewById(R.id.mLikedMeTitleTv);
        mLikedMeSubTitleTv = view.findViewById(R.id.mLikedMeSubTitleTv);
        mLikedMeBvp = view.findViewById(R.id.mLikedMeBvp);
        mSeyHiCl = view.findViewById(R.id.mSeyHiCl);
        mSayHiOrUpgradeTv = view.findViewById(R.id.mSayHiOrUpgradeTv);
        TextView mRetryTv = view.findViewById(R.id.mRetryTv);
        mEmptyIv = view.findViewById(R.id.mEmptyIv);
        mEmptyHintTv = view.findViewById(R.id.mEmptyHintTv);
        mCompleteMyProfileTv = view.findViewById(R.id.mCompleteMyProfileTv);
        // The retry button switches to the loading state only if it is not already showing, then
        // fetches the first page again.
        mRetryTv.setOnClickListener(v -> {
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.LOADING) {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
            mPresenter.getMatchedList(false);
        });

        // Load-more passes true, so results are appended; refresh passes false, so the banner and
        // list are rebuilt.
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mPresenter.getMatchedList(true);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPresenter.getMatchedList(false);

            }
        });
    }

    @Override
    public void onMatchedListLoadSuccess(InteractiveDetail interactiveDetail, boolean isLoadMore) {
        // Both indicators are stopped whichever one started the request, since one callback serves
        // both.
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        // A load-more page only extends the list adapter. The banner, title and mMatchTotal keep
        // their first-page values, and an empty page changes nothing.
        if (isLoadMore) {
            if (!interactiveDetail.getList().isEmpty()) {
                mAdapter.addData(interactiveDetail.getList());
            }
            return;
        }

        // The banner's current item, not the clicked position, selects the user from the list
        // adapter; the first-page items sit at the same indices in both.
        mLikedMeBvp.setOnPageClickListener((clickedView, position) -> {
            InteractiveDetail.UserInfo userInfo = mAdapter.getItem(mLikedMeBvp.getCurrentItem());
            InteractiveDetail.UserInfo.UserDetail profileDetail = userInfo.getUserDetail();
            ProfilePlaceholderData placeholderData = new ProfilePlaceholderData(profileDetail.getNickname(), profileDetail.getAge(),
                    profileDetail.getGender(), profileDetail.getRelationship(),
                    profileDetail.getCountry(), profileDetail.getState(), profileDetail.getCity(),
                    profileDetail.getId(), profileDetail.getAvatar());
            mUserDetailLauncher.launch(placeholderData);
        });

        // The banner has no autoplay and no looping, and it is tied to this fragment's lifecycle.
        // A 16dp page margin and a 30dp reveal width leave part of the neighbouring cards in view.
        mLikedMeBvp.setAutoPlay(false)
                .setLifecycleRegistry(getLifecycle())
                .setAdapter(new InteractiveAdapter(true))
                .setPageStyle(0)
                .setCanLoop(false)
                .setPageMargin(SizeUtils.dp2px(16))
                .setRevealWidth(SizeUtils.dp2px(30))
                .setIndicatorSliderRadius(SizeUtils.dp2px(3))
                .setIndicatorSliderColor(ContextCompat.getColor(requireContext(), R.color.C_E5E5E5)
                        , ContextCompat.getColor(requireContext(), R.color.C_D559FF))
                .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // On the drag from page 4 to page 5, the two layouts cross-fade by the
                        // scroll offset. For example, an offset of 0.25 gives the content alpha
                        // 0.75 and the list alpha 0.25. Once page 5 is reached, the banner layout
                        // is removed and the list is shown.
                        if (position == 4) {
                            mContentLayoutCl.setAlpha(1f - positionOffset);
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

        // A new adapter is built on every first-page load and replaces the old one, so a refresh
        // drops any pages appended earlier.
        mAdapter = new InteractiveRecordListAdapter(interactiveDetail.getList());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            InteractiveDetail.UserInfo userInfo = mAdapter.getItem(position);
            InteractiveDetail.UserInfo.UserDetail profileDetail = userInfo.getUserDetail();
            ProfilePlaceholderData placeholderData = new ProfilePlaceholderData(profileDetail.getNickname(), profileDetail.getAge(),
                    profileDetail.getGender(), profileDetail.getRelationship(),
                    profileDetail.getCountry(), profileDetail.getState(), profileDetail.getCity(),
                    profileDetail.getId(), profileDetail.getAvatar());
            mUserDetailLauncher.launch(placeholderData);
        });
        mListDataRlv.setAdapter(mAdapter);

        // The switch to content happens only when another state is showing.
        if (mMultiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }

        mMatchTotal = interactiveDetail.getTotal();
        // The plural follows the total. For example, 1 gives "1 match", 3 gives "3 matches", and 0
        // takes the singular because only totals above 1 add "es".
        String userCount = "You have <font color='#FF7500'>" + interactiveDetail.getTotal() + "</font> match" + ((interactiveDetail.getTotal() > 1) ? "es" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(userCount));

        // The say-hi area also targets the banner's current card and looks it up in the list
        // adapter by that index.
        mSeyHiCl.setOnClickListener((view) -> {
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
            // The chat result is matched against this IM user name, so it must be set for the card
            // to be removed afterwards.
            chatObjInfo.setHxUserId(userInfo.getUserDetail().getHxImUserName());
            mSayHiLauncher.launch(chatObjInfo);
        });
    }

    @Override
    public void onMatchedListLoadFailed(int code) {
        mSrl.finishLoadMore();
        mSrl.finishRefresh();
        // 404 shows the error page only when nothing is listed yet; if matches are already on
        // screen, for example after a failed load-more, they stay. 105 and 106 both show the empty
        // page with the match image. 105 offers a button to the matching page, and 106 offers a
        // button to profile editing. Any other code only stops the indicators.
        switch (code) {
            case 404: {
                if ((mAdapter == null || mAdapter.getData().isEmpty())
                        && mMultiStateView.getViewState() != MultiStateView.ViewState.ERROR) {
                    mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
                break;
            }
            case 105: {
                mEmptyIv.setImageResource(R.drawable.ic_match_no_data);
                String text = getString(R.string.swipe_to_match);
                mCompleteMyProfileTv.setText(text);
                mEmptyHintTv.setText(R.string.match_no_data_go_match);
                mCompleteMyProfileTv.setOnClickListener((view) -> {
                    // The cast requires the host to be LikeActivity; getActivity is null once the
                    // fragment is detached, so nothing happens then.
                    LikeActivity activity = (LikeActivity) getActivity();
                    if (null != activity) {
                        activity.goToMatchPage();
                    }
                });
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                break;
            }
            case 106: {
                mEmptyIv.setImageResource(R.drawable.ic_match_no_data);
                String text = getString(R.string.complete_profile);
                mCompleteMyProfileTv.setText(text);
                mEmptyHintTv.setText(R.string.match_no_data_go_complete_profile);
                mCompleteMyProfileTv.setOnClickListener((view) -> startActivity(new Intent(requireActivity(), EditProfileActivity.class)));
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                break;
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublicPhotoUploadSuccessEvent(PublicPhotoUploadSuccessEvent event) {
        // Refetches only when photos were actually added and no matches are listed yet; a list
        // already on screen is left alone.
        if (event.getNewPhotoSize() <= 0) return;

        if (mAdapter != null && !mAdapter.getData().isEmpty()) {
            return;
        }
        mPresenter.getMatchedList(false);

    }


    /**
     * The launcher is created as a field initializer, so it is registered while the fragment is
     * being constructed, before it is started, as the Activity Result API requires. It sends the
     * placeholder data to DetailActivity and returns the user id from the result, or -1 when the
     * result is not OK or has no data.
     */
    private final ActivityResultLauncher<ProfilePlaceholderData> mUserDetailLauncher = registerForActivityResult(new ActivityResultContract<ProfilePlaceholderData, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ProfilePlaceholderData profilePlaceholderData) {
            Intent intent = new Intent(requireContext(), DetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_PLACEHOLDER_DATA", profilePlaceholderData);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK && null != intent) {
                return (intent.getIntExtra("KEY_USER_ID", -1));
            }
            return -1;
        }

    }, integer -> {
        // -1 means no user to remove, and a null banner means the view was never built.
        if (integer == -1) return;
        if (mLikedMeBvp == null) return;
        List<InteractiveDetail.UserInfo> userInfoList = mLikedMeBvp.getData();
        if (userInfoList.isEmpty()) return;
        // The search is linear and matches on the user id. The index it finds is used for both the
        // banner and the list adapter, which relies on both holding the same order.
        for (int i = 0; i < userInfoList.size(); i++) {
            InteractiveDetail.UserInfo userInfo = userInfoList.get(i);
            if (userInfo.getUserId() == integer) {
                mLikedMeBvp.removeItem(i);
                mAdapter.removeAt(i);
                mMatchTotal--;
                // The removed user is reported to the presenter under the "matched" tag.
                mPresenter.hasBeenLocked(userInfo.getUserId(), "matched");
                if (userInfoList.isEmpty()) {
                    // When the list obtained from the banner reports empty after the removal, the
                    // empty page is shown. It uses 105 if the current user has any public photos,
                    // otherwise 106.
                    onMatchedListLoadFailed(UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0 ? 105 : 106);
                }
                break;
            }
        }

        // The server total less the removed matches. 1 gives "match", 2 gives "matches".
        String userCount = "You have <font color='#FF7500'>" + mMatchTotal + "</font> match" + ((mMatchTotal > 1) ? "es" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(userCount));
    });

    /**
     * Launches ChatActivity with the chosen user. The result is the IM user name from the
     * HX_USER_ID extra, or null when the result is not OK or has no data.
     */
    private final ActivityResultLauncher<ChatObjInfo> mSayHiLauncher = registerForActivityResult(new ActivityResultContract<ChatObjInfo, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ChatObjInfo chatObjInfo) {
            Intent intent = new Intent(requireContext(), ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("CHAT_OBJ_KEY", chatObjInfo);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK && null != intent) {
               return (intent.getStringExtra("HX_USER_ID"));
            }
            return null;

        }
    }, hxUserId -> {
        // An empty or null name means there is nothing to remove.
        if (TextUtils.isEmpty(hxUserId)) return;

        if (mLikedMeBvp == null) return;
        List<InteractiveDetail.UserInfo> userInfoList = mLikedMeBvp.getData();
        if (userInfoList.isEmpty()) return;
        for (int i = 0; i < userInfoList.size(); i++) {
            InteractiveDetail.UserInfo userInfo = userInfoList.get(i);
            // Unlike the detail callback, this lookup compares the IM user name, and it reports
            // the detail id rather than getUserId to the presenter.
            if (userInfo.getUserDetail().getHxImUserName().equals(hxUserId)) {
                mLikedMeBvp.removeItem(i);
                mAdapter.removeAt(i);
                mMatchTotal--;
                mPresenter.hasBeenLocked(userInfo.getUserDetail().getId(), "matched");
                if (userInfoList.isEmpty()) {
                    onMatchedListLoadFailed(UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() > 0 ? 105 : 106);
                }
                break;
            }
        }

        String userCount = "You have <font color='#FF7500'>" + mMatchTotal + "</font> match" + ((mMatchTotal > 1) ? "es" : "");
        mLikedMeTitleTv.setText(Html.fromHtml(userCount));
    });


    @Override
    public InteractiveRecordPresenter initPresenter() {
        return new InteractiveRecordPresenter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void loadData() {
        // Fetches the first page the same way a pull-to-refresh does.
        mPresenter.getMatchedList(false);
    }

}
