/*
 * Runs the swipe-card screen. It loads profile cards through MeetPresenter using one shared
 * request filter, shows them in a CardStackView, and turns each left, right or up swipe into a
 * nope, like or super-like request. A running count of unswiped cards decides when to fetch more,
 * when to show the loading or empty state, and what to do after a rewind. Presenter results come
 * back through the MeetContact.View methods, and many of them open DialogX dialogs. An
 * out-of-rounds overlay and a countdown, driven by timestamps stored in Hawk, block swiping until
 * the deadline passes or membership is bought.
 */
package cn.misatix.hookup.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseLazyMvpFragment;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.FilterParams;
import cn.misatix.hookup.bean.InteractiveBean;
import cn.misatix.hookup.bean.NewUserSwipeGuide;
import cn.misatix.hookup.bean.PermissionReqRecord;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;
import cn.misatix.hookup.event.AlreadyMatchedEvent;
import cn.misatix.hookup.event.LikeBackEvent;
import cn.misatix.hookup.event.PublicPhotoUploadSuccessEvent;
import cn.misatix.hookup.event.RefreshConversationListEvent;
import cn.misatix.hookup.event.ShowFilterPageEvent;
import cn.misatix.hookup.event.UserDetailUpdateSuccessEvent;
import cn.misatix.hookup.net.request.FriendCardInfoReq;
import cn.misatix.hookup.net.response.FriendBaseInfo;
import cn.misatix.hookup.net.response.NotificationCountResp;
import cn.misatix.hookup.net.response.RecommendChatResp;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.MeetPresenter;
import cn.misatix.hookup.presenter.contact.MeetContact;
import cn.misatix.hookup.utils.CountdownTimeUtil;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.DetailActivity;
import cn.misatix.hookup.view.activity.DialogMembershipActivity;
import cn.misatix.hookup.view.activity.EditProfileActivity;
import cn.misatix.hookup.view.activity.FeedbackActivity;
import cn.misatix.hookup.view.activity.MainActivity;
import cn.misatix.hookup.view.adapter.FriendCardAdapter;
import cn.misatix.hookup.view.adapter.RecommendChatSuperLikeAdapter;

import com.aigestudio.wheelpicker.WheelPicker;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.kennyc.view.MultiStateView;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.DialogXStyle;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.util.TextInfo;
import com.noober.background.drawable.DrawableCreator;
import com.orhanobut.hawk.Hawk;
import com.willy.ratingbar.ScaleRatingBar;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.Duration;
import com.yuyakaido.android.cardstackview.RewindAnimationSetting;
import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;
import com.yuyakaido.android.cardstackview.SwipeableMethod;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The fragment is marked for PermissionsDispatcher, which generates
 * MeetFragmentPermissionsDispatcher to route the location request to the annotated methods below.
 * The fragment is also its presenter's view, so presenter results arrive through the overridden
 * MeetContact.View methods. It stays registered on EventBus from initView until onDestroy.
 */
@RuntimePermissions
public class MeetFragment extends BaseLazyMvpFragment<MeetContact.View, MeetPresenter> implements MeetContact.View {

    private FriendCardAdapter mAdapter;
    private MultiStateView mStateView;
    private CardStackView mProfileCsv;
    /**
     * The three action buttons start swipes when tapped, and also show which way a card is being
     * dragged: onCardDragging swaps in the checked icon for the matching direction, and
     * onCardSwiped and onCardCanceled put back the normal selectors.
     */
    private ImageView mNopeNormalIv, mSuperLikeNormalIv, mLikeNormalIv;
    private View mEmptyView;
    private CardStackLayoutManager mCardStackLayoutManager;
    private ViewStub mOutOfRoundsVs;
    private FrameLayout mOutOfRoundsFl;
    private TextView  mCountDownTv;
    /**
     * Set true in onResume and false in onPause. getFriendCardInfoSuccess uses it to choose
     * between showing the new-user guide right away and deferring it through mWaitShowUserGuide
     * until the next onResume.
     */
    private boolean mUserVisible = false;
    private boolean mWaitShowUserGuide = false;
    /**
     * Only one countdown runs at a time: startCountDown cancels any previous timer first, onFinish
     * nulls the field, and onDestroy cancels it so no tick arrives after the fragment is gone.
     */
    private CountDownTimer mTimer;
    /**
     * Set when the user is sent to the app's system settings page from the never-ask-again dialog.
     * The next onResume consumes it and syncs the location once.
     */
    private boolean isGoSettingPageOpenPermission = false;
    /**
     * The single request object used for every card fetch. refreshDataByNewFilterParams mutates it
     * in place, and onUserDetailUpdateEvent replaces it with a new object built from the same
     * literal arguments as here. getFilterParams and currentFilter hand out this same reference,
     * so changes a caller makes show up in the next request.
     */
    private FriendCardInfoReq mFilter = new FriendCardInfoReq("", "0", "", 0, 0, 1, 15, "", "", 0L, 0L, 0L,"","","","");
    /**
     * Number of loaded cards not yet swiped away. A fresh load sets it to the list size, a
     * load-more adds to it, each swipe subtracts one, and each rewind adds one back. When it is
     * zero or below, the empty view is shown instead of content on several paths, and a
     * locked-card swipe refills the stack once it drops to 3.
     */
    private int mRemainingCardCount = 0;
    /**
     * -1 means no store visit is pending. onPraiseLoadSuccess sets it to the current time before
     * opening the store page. onResume treats any other value as a return from that page, resets
     * it, and calls setPraised exactly once.
     */
    private long praiseStartTime = -1;
    /**
     * Holds whichever detail-profile dialog, first or second, was shown last, so that
     * onUserDetailUploadSuccess can dismiss it after the presenter's update succeeds.
     */
    private CustomDialog completeDetailProfileDialog;
    /**
     * Non-null while the complete-profile dialog is on screen. This blocks a second copy from
     * being built. Only onCompleteProfilePhotoEvent dismisses it and clears the field.
     */
    private CustomDialog mCompeteProfileDialog;
    /**
     * Per-user flags recording which one-time swipe tips were already shown. The object is read
     * from Hawk under KEY_SWIPE_GUIDE in initView, and written back each time a flag flips.
     */
    private NewUserSwipeGuide mNewUserSwipeGuide;
    /**
     * Set when the presenter answers a super-like with the VIP upsell. The layout manager's
     * onScrollStateChanged override reads it once the swipe animation stops, and then either
     * brings the card back or shows the empty view.
     */
    private boolean isNeedRewind;

    @Override
    protected int contentView() {
        return R.layout.fragment_meet;
    }

    @Override
    public void initView(View root, @Nullable Bundle savedInstanceState) {
        // Registers for the @Subscribe handlers below. The matching unregister is in onDestroy, so
        // a second initView without an onDestroy in between would register the same instance
        // twice.
        EventBus.getDefault().register(this);
        mStateView = root.findViewById(R.id.mStateView);
        mProfileCsv = root.findViewById(R.id.mProfileCsv);
        mNopeNormalIv = root.findViewById(R.id.mNopeNormalIv);
        mSuperLikeNormalIv = root.findViewById(R.id.mSuperlikeNormalIv);
        mLikeNormalIv = root.findViewById(R.id.mLikeNormalIv);
        TextView mRetryTv = root.findViewById(R.id.mRetryTv);
        mOutOfRoundsVs = root.findViewById(R.id.mOutOfRoundsVs);
        initCardView();
        // Each button sets the swipe animation direction before calling swipe(). The programmatic
        // swipe then reaches onCardSwiped with that direction, and that is where the nope, like or
        // super-like request is sent. The buttons do not send requests themselves.
        mNopeNormalIv.setOnClickListener(v -> {
            SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder().setDirection(Direction.Left).setDuration(Duration.Slow.duration).setInterpolator(new AccelerateInterpolator()).build();
            mCardStackLayoutManager.setSwipeAnimationSetting(setting);
            mProfileCsv.swipe();
        });
        mLikeNormalIv.setOnClickListener(v -> {
            SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder().setDirection(Direction.Right).setDuration(Duration.Slow.duration).setInterpolator(new AccelerateInterpolator()).build();
            mCardStackLayoutManager.setSwipeAnimationSetting(setting);
            mProfileCsv.swipe();
        });
        mSuperLikeNormalIv.setOnClickListener(v -> {
            SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder().setDirection(Direction.Top).setDuration(Duration.Slow.duration).setInterpolator(new AccelerateInterpolator()).build();
            mCardStackLayoutManager.setSwipeAnimationSetting(setting);
            mProfileCsv.swipe();
        });
        // Retry shows the loading state and repeats a fresh, non-load-more fetch with the current
        // filter. The new list replaces whatever the adapter held.
        mRetryTv.setOnClickListener(v -> {
            mStateView.setViewState(MultiStateView.ViewState.LOADING);
            mPresenter.getFriendCardInfo(mFilter, false);
        });
        // If nothing was stored yet, buildDefValue supplies the starting flags.
        mNewUserSwipeGuide = Hawk.get("KEY_SWIPE_GUIDE", NewUserSwipeGuide.buildDefValue());
    }

    @Override
    public MeetPresenter initPresenter() {
        return new MeetPresenter();
    }

    @Override
    public void loadData() {
        // Called by the lazy base fragment. The first fetch is a full load, so a non-empty result
        // replaces the list and sets the remaining count.
        mPresenter.getFriendCardInfo(mFilter, false);
    }

    /**
     * Returns the live filter object itself, not a copy.
     */
    public FriendCardInfoReq getFilterParams() {
        return mFilter;
    }

    /**
     * Copies the filter sheet's values into mFilter in place and restarts loading from an empty
     * stack. While an out-of-rounds lockout is still running, only the filter is updated. The new
     * values are then used by the fetch that resumeNormalPageState starts when the countdown
     * finishes.
     */
    public void refreshDataByNewFilterParams(FilterParams params) {
        mFilter.setShowMe(params.getGender());
        mFilter.setAge(params.getAge());
        mFilter.setIsOnline(params.getOnline());
        mFilter.setIsVerify(params.getIsVerify());
        // Location is sent as one comma-joined string in the order country, state, city. For
        // example, ids 12, 34 and 56 give "12,34,56".
        String location = params.getCountryId() + "," + params.getStateId() + "," + params.getCityId();
        mFilter.setLocation(location);
        // Time left in the lockout, from the two stored timestamps. With a deadline of 160000 and
        // a server time of 100000, the result is 60000, which is above 1000, so no reload happens.
        // When neither key exists, both default to -1, the difference is 0, and loading goes
        // ahead.
        long restRoundTime = Hawk.get("KEY_OUT_OF_ROUNDS_TIME", -1L) - Hawk.get("KEY_SERVER_TIME", -1L);
        if (restRoundTime > 1000) return;
        if (mStateView.getViewState() != MultiStateView.ViewState.LOADING) mStateView.setViewState(MultiStateView.ViewState.LOADING);
        // The count is cleared together with the adapter list so that the swipe callbacks and
        // showExceptionViewByCode see an empty stack until the new page arrives.
        mRemainingCardCount = 0;
        mAdapter.setList(null);
        mPresenter.getFriendCardInfo(mFilter, false);
    }


    private void initCardView() {
        // The listener turns card stack gestures into presenter calls and keeps
        // mRemainingCardCount in step with the stack. The anonymous subclass below adds the rewind
        // handling after a refused super-like.
        mCardStackLayoutManager = new CardStackLayoutManager(requireContext(), new CardStackListener() {
            @Override
            public void onCardDragging(Direction direction, float ratio) {
                // Highlights only the button for the drag direction and resets the other two. A
                // Bottom drag cannot happen, because the allowed directions are limited to Left,
                // Right and Top.
                switch (direction) {
                    case Left:
                        mNopeNormalIv.setImageResource(R.drawable.ic_nope_checked);
                        mLikeNormalIv.setImageResource(R.drawable.selector_like);
                        mSuperLikeNormalIv.setImageResource(R.drawable.selector_super_like);
                        break;
                    case Right:
                        mNopeNormalIv.setImageResource(R.drawable.selector_nope);
                        mLikeNormalIv.setImageResource(R.drawable.ic_like_checked);
                        mSuperLikeNormalIv.setImageResource(R.drawable.selector_super_like);
                        break;
                    case Top:
                        mNopeNormalIv.setImageResource(R.drawable.selector_nope);
                        mLikeNormalIv.setImageResource(R.drawable.selector_like);
                        mSuperLikeNormalIv.setImageResource(R.drawable.ic_super_like_checked);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCardSwiped(Direction direction) {
                // Counted down first, so the refill check and the zero check below see the stack
                // without the card that just left.
                mRemainingCardCount--;
                mLikeNormalIv.setImageResource(R.drawable.selector_like);
                mNopeNormalIv.setImageResource(R.drawable.selector_nope);
                mSuperLikeNormalIv.setImageResource(R.drawable.selector_super_like);
                // Once a swipe completes, the top position already points at the next card, so top
                // minus one is the card that was swiped. For example, after the first card (index
                // 0) goes, getTopPosition() returns 1 and index 0 is read.
                FriendBaseInfo state = mAdapter.getItem(mCardStackLayoutManager.getTopPosition() - 1);
                // Locked cards send no nope, like or super-like request and show no tip. When 3 or
                // fewer cards remain, a load-more fetch is started so the stack keeps filling. The
                // detail screen's result path marks a card locked before swiping it away, and ends
                // up in this branch.
                if (state.isLocked()) {
                    if (mRemainingCardCount <= 3) {
                        mPresenter.getFriendCardInfo(mFilter, true);
                    }
                    return;
                }

                // The direction decides the request. Left and Right also try their one-time tips,
                // which read the same swiped card for its nickname. Top passes true to superLike,
                // and its outcome comes back through superLikeSuccess, superLikeFailed or
                // showVipGuideDialogBySuperLike.
                switch (direction) {
                    case Left:
                        mPresenter.nope(state.buildInteractiveReq());
                        showLeftSwipeGuide();
                        break;
                    case Right:
                        mPresenter.like(state.buildInteractiveReq());
                        showRightSwipeGuide();
                        break;
                    case Top:
                        mPresenter.superLike(state.buildInteractiveReq(), true);
                        break;
                    default:
                        break;
                }

                // With no card left, the loading state covers the empty stack until
                // getFriendCardInfoSuccess or showExceptionViewByCode replaces it.
                if (mRemainingCardCount == 0) {
                    mStateView.setViewState(MultiStateView.ViewState.LOADING);
                }
            }

            @Override
            public void onCardRewound() {
                L.d("倒带");
                // A rewind puts a card back on the stack, so the count goes up to match the swipe
                // that was undone.
                mRemainingCardCount++;
            }

            @Override
            public void onCardCanceled() {
                // A drag released below the swipe threshold snaps back. All three buttons return
                // to their normal selectors.
                mLikeNormalIv.setImageResource(R.drawable.selector_like);
                mNopeNormalIv.setImageResource(R.drawable.selector_nope);
                mSuperLikeNormalIv.setImageResource(R.drawable.selector_super_like);
            }

            @Override
            public void onCardAppeared(View view, int position) {
                L.d("onCardAppeared");
            }

            @Override
            public void onCardDisappeared(View view, int position) {
                L.d("onCardDisappeared");
            }
        }) {
            // Runs on every scroll state change. Only when the stack is no longer busy and a
            // rewind was requested does it act, clearing the flag first so that the rewind's own
            // animation cannot trigger it again. For example, with 5 cards a super-like drops the
            // count to 4, and the VIP upsell sets the flag. When the animation settles, rewind()
            // brings the card back and onCardRewound raises the count to 5. If that card was the
            // last one, the count is 0 and the empty view is shown instead.
            @Override
            public void onScrollStateChanged(int state) {
                super.onScrollStateChanged(state);
                if (!mCardStackLayoutManager.getCardStackState().status.isBusy() && isNeedRewind) {
                    isNeedRewind = false;
                    if (mRemainingCardCount == 0) {
                        showExceptionViewByCode(1);
                    } else {
                        mProfileCsv.rewind();
                    }
                }
            }
        };
        // Rewound cards come back from the top, the same side a super-like leaves from.
        RewindAnimationSetting rewindSetting = new RewindAnimationSetting.Builder().setDirection(Direction.Top).setDuration(Duration.Slow.duration).setInterpolator(new DecelerateInterpolator()).build();
        mCardStackLayoutManager.setStackFrom(StackFrom.Top);
        // Three cards are drawn at once. Each card under the top one is offset by 2 dp and scaled
        // by 0.9, and dragged cards tilt up to 30 degrees.
        mCardStackLayoutManager.setVisibleCount(3);
        mCardStackLayoutManager.setTranslationInterval(SizeUtils.dp2px(2));
        mCardStackLayoutManager.setScaleInterval(0.9f);
        mCardStackLayoutManager.setMaxDegree(30.0f);
        mCardStackLayoutManager.setDirections(Arrays.asList(Direction.Left, Direction.Right, Direction.Top));
        // A manual drag must pass a ratio of 0.3 before the library completes it as a swipe. Below
        // that, the card returns and onCardCanceled fires. Both manual drags and the button-driven
        // automatic swipes are allowed.
        mCardStackLayoutManager.setSwipeThreshold(0.3f);
        mCardStackLayoutManager.setCanScrollHorizontal(true);
        mCardStackLayoutManager.setCanScrollVertical(true);
        mCardStackLayoutManager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual);
        mCardStackLayoutManager.setRewindAnimationSetting(rewindSetting);
        List<FriendBaseInfo> friendBaseInfo = new ArrayList<>();
        mAdapter = new FriendCardAdapter(friendBaseInfo);
        mProfileCsv.setLayoutManager(mCardStackLayoutManager);
        mProfileCsv.setAdapter(mAdapter);
        // Tapping a card opens its detail screen through mDetailLauncher. The result may lock that
        // card and swipe it away.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            FriendBaseInfo friend = mAdapter.getItem(position);
            mDetailLauncher.launch(friend);
        });
    }

    /**
     * Shows the left-swipe tip only the first time, with the swiped card's nickname inserted into
     * the string resource. Any exception, such as an index outside the adapter's data, is caught
     * and logged, so a failed tip never affects the swipe that triggered it.
     */
    public void showLeftSwipeGuide() {
        try {
            if (mNewUserSwipeGuide.isFirstLeftSwipeGuide()) return;
            // Called from onCardSwiped, so top minus one is the card that was just swiped.
            FriendBaseInfo friendBaseInfo = mAdapter.getData().get(mCardStackLayoutManager.getTopPosition() -1);
            // Allows only one PopTip at a time, so this tip takes the place of any other tip
            // showing.
            DialogX.onlyOnePopTip = true;
            PopTip.build().setCustomView(new OnBindView<PopTip>(R.layout.view_new_user_bottom_swipe_guide) {
                @Override
                public void onBind(PopTip dialog, View v) {
                    TextView contentTv = v.findViewById(R.id.mContentTv);
                    contentTv.setText(getString(R.string.left_swipe_guide));
                    contentTv.setText(Html.fromHtml(getString(R.string.left_swipe_guide, "<font color='#974DFF'><b>" + friendBaseInfo.getNickname() + "</b></font>")));
                }
            }).show().autoDismiss(2500L).setAlign(DialogXStyle.PopTipSettings.ALIGN.BOTTOM).getDialogImpl().boxBody.setBackgroundColor(ColorUtils.getColor(R.color.C_00000000));
            // The flag is saved only after show() returns. If building the tip throws, the flag
            // stays false and the tip can be tried again on a later left swipe.
            mNewUserSwipeGuide.setFirstLeftSwipeGuide(true);
            Hawk.put("KEY_SWIPE_GUIDE", mNewUserSwipeGuide);
        } catch (Exception e) {
            L.d("show guide failed");
        }
    }

    /**
     * Same flow as the left tip, using the right-swipe string and its own first-time flag, which
     * are saved separately under the same Hawk key.
     */
    public void showRightSwipeGuide() {
        try {
            if (mNewUserSwipeGuide.isFirstRightSwipeGuide()) return;
            FriendBaseInfo friendBaseInfo = mAdapter.getData().get(mCardStackLayoutManager.getTopPosition() -1);
            DialogX.onlyOnePopTip = true;
            PopTip.build().setCustomView(new OnBindView<PopTip>(R.layout.view_new_user_bottom_swipe_guide) {
                @Override
                public void onBind(PopTip dialog, View v) {
                    TextView contentTv = v.findViewById(R.id.mContentTv);
                    contentTv.setText(getString(R.string.left_swipe_guide));
                    contentTv.setText(Html.fromHtml(getString(R.string.right_swipe_guide, "<font color='#974DFF'><b>" + friendBaseInfo.getNickname() + "</b></font>")));
                }
            }).show().autoDismiss(2500L).setAlign(DialogXStyle.PopTipSettings.ALIGN.BOTTOM).getDialogImpl().boxBody.setBackgroundColor(ColorUtils.getColor(R.color.C_00000000));
            mNewUserSwipeGuide.setFirstRightSwipeGuide(true);
            Hawk.put("KEY_SWIPE_GUIDE", mNewUserSwipeGuide);
        } catch (Exception e) {
            L.d("show guide failed");
        }
    }

    /**
     * Inflates the no-more-cards view once and reuses it for every later empty state. Its two
     * buttons stay bound to this fragment for its whole lifetime.
     */
    private View buildEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = LayoutInflater.from(requireContext()).inflate(R.layout.view_meet_no_more_data, null);
            TextView mFindConnectionsTv = mEmptyView.findViewById(R.id.mFindConnectionsTv);
            TextView mUpdateFilterTv = mEmptyView.findViewById(R.id.mUpdateFilterTv);

            mFindConnectionsTv.setOnClickListener(v -> {
                // Assumes the parent is a HomeFragment. If it is missing or detached, the tap does
                // nothing. Otherwise page index 1 of the parent is selected.
                HomeFragment parentFragment = (HomeFragment) getParentFragment();
                if (parentFragment == null || !parentFragment.isAdded()) return;
                parentFragment.switchPageIndex(1);
            });

            mUpdateFilterTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    EventBus.getDefault().post(new ShowFilterPageEvent());
                }
            });
        }
        return mEmptyView;
    }

    /**
     * Maps presenter result codes to screen states. 1 shows the empty view. 100 opens the
     * complete-profile dialog. -10086 shows the error state. 101 starts the out-of-rounds lockout.
     * Any other code changes nothing.
     */
    @Override
    public void showExceptionViewByCode(int code) {
        switch (code) {
            case 1:
                mStateView.setViewForState(buildEmptyView(), MultiStateView.ViewState.EMPTY, true);
                return;
            // The complete-profile dialog is always shown for code 100. The empty view is placed
            // under it only when no cards are left, so remaining cards stay visible below the
            // mask.
            case 100:
                showCompleteProfileDialog();
                if (mRemainingCardCount <= 0)
                    mStateView.setViewForState(buildEmptyView(), MultiStateView.ViewState.EMPTY, true);
                return;
            // The error state is set only if it is not already showing, which avoids resetting the
            // same state again.
            case -10086:
                if (mStateView.getViewState() != MultiStateView.ViewState.ERROR)
                    mStateView.setViewState(MultiStateView.ViewState.ERROR);
                return;
            // The overlay is inflated before startCountDown runs, so mCountDownTv already exists
            // when the first time text is written. The empty view is used only when the stack has
            // run out.
            case 101:
                if (mRemainingCardCount <= 0)
                    mStateView.setViewForState(buildEmptyView(), MultiStateView.ViewState.EMPTY, true);
                showOutOfRoundsDialog();
                startCountDown();
                return;
        }
    }

    /**
     * Shown once per lockout: the field guard stops repeats, and the dialog cannot be cancelled.
     * The complete button opens the profile editor without dismissing the dialog. It closes only
     * when onCompleteProfilePhotoEvent reports new photos.
     */
    private void showCompleteProfileDialog() {
        if (mCompeteProfileDialog != null) return;
        mCompeteProfileDialog = CustomDialog.build(new OnBindView<CustomDialog>(R.layout.dialog_complete_profile) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mCompleteTv = v.findViewById(R.id.mCompleteTv);
                mCompleteTv.setOnClickListener(v1 -> {
                    startActivity(new Intent(requireContext(), EditProfileActivity.class));
                });
            }
        }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(100L).setExitAnimDuration(100L).show();
    }

    /**
     * Inflates the out-of-rounds overlay on first use and wires its buttons. Later calls only make
     * it visible again.
     */
    public void showOutOfRoundsDialog() {
        // A ViewStub has a parent only until it is inflated, since inflation replaces it in the
        // layout. That makes this check a one-time guard.
        if (mOutOfRoundsVs.getParent() != null) {
            mOutOfRoundsVs.inflate();
            View view = getView();
            if (view == null) return;
            mCountDownTv = view.findViewById(R.id.mCountDownTv);
            mOutOfRoundsFl = view.findViewById(R.id.mOutOfRoundsFl);
            view.findViewById(R.id.mUpgradeTv).setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    mVIPLauncher.launch(0);
                }
            });
            // swallow clicks so the cards below can't be touched
            mOutOfRoundsFl.setOnClickListener(v -> {

            });
        }
        // Once a ViewStub has been inflated, setting its visibility is passed on to the inflated
        // view, so this also works on later calls.
        mOutOfRoundsVs.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the membership screen with feature index 4. The Integer input is ignored. The contract
     * reduces the result to 1 for RESULT_OK and 0 otherwise.
     */
    private final ActivityResultLauncher<Integer> mVIPLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            Intent intent = new Intent(requireContext(), DialogMembershipActivity.class);
            intent.putExtra("FEATURE_INDEX_KEY", 4);
            return intent;
        }

        @Override
        public Integer parseResult(int i, @Nullable Intent intent) {
            return i == Activity.RESULT_OK ? 1 : 0;
        }
    }, result -> {
        // Only a successful purchase ends the lockout early. It does so by running the timer's
        // onFinish directly, which clears the stored deadline, restores the page and hides the
        // overlay just as a natural finish would.
        if (result == 0) return;
        if (mTimer != null) mTimer.onFinish();

    });


    /**
     * Starts the lockout countdown from the two stored timestamps and shows the first value right
     * away. Any earlier timer is cancelled first, so repeated 101 codes never leave two timers
     * updating the same text.
     */
    private void startCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        long serverTime = Hawk.get("KEY_SERVER_TIME", -1L);
        long roundTime = Hawk.get("KEY_OUT_OF_ROUNDS_TIME", -1L);
        // For example, a deadline of 160000 and a server time of 100000 give a 60000 ms countdown,
        // ticking once per second.
        long countDownTime = roundTime - serverTime;
        String timeStr = CountdownTimeUtil.getInstance().getTimeStr(countDownTime);
        if (mCountDownTv != null) {
            L.d("设置");
            mCountDownTv.setText(timeStr);
        }
        mTimer = new CountDownTimer(countDownTime, 1000) {
            @Override
            public void onTick(long l) {
                long serverTime = Hawk.get("KEY_SERVER_TIME", -1L);
                String timeStr = CountdownTimeUtil.getInstance().getTimeStr(l);
                if (mCountDownTv != null) {
                    mCountDownTv.setText(timeStr);
                }
                // Each tick moves the stored server time forward by one second.
                // refreshDataByNewFilterParams, which subtracts the same two keys, then sees the
                // lockout shrink without a new server timestamp.
                Hawk.put("KEY_SERVER_TIME", serverTime + 1000L);
            }

            // Writing 0 as the deadline makes later checks in refreshDataByNewFilterParams treat
            // the lockout as over. The timer is cancelled and cleared before the page is restored,
            // and the overlay is hidden only if it was inflated and visible.
            @Override
            public void onFinish() {
                Hawk.put("KEY_OUT_OF_ROUNDS_TIME", 0L);
                mTimer.cancel();
                mTimer = null;
                resumeNormalPageState();
                if (mOutOfRoundsFl != null && mOutOfRoundsFl.getVisibility() == View.VISIBLE)
                    mOutOfRoundsFl.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * After a lockout, an empty stack fetches a fresh page and a non-empty one simply returns to
     * the content state.
     */
    private void resumeNormalPageState() {
        if (mRemainingCardCount <= 0) {
            mStateView.setViewState(MultiStateView.ViewState.LOADING);
            mPresenter.getFriendCardInfo(mFilter, false);
        } else {
            mStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to the generated dispatcher, which calls the granted, denied or
        // never-ask-again method below.
        MeetFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Runs once both location permissions are granted.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void requestLocationPermission() {
        mPresenter.syncLocation();
    }

    /**
     * A denial still syncs the location, the same call as the granted path.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void onLocationPermissionDenied() {
        mPresenter.syncLocation();
    }

    /**
     * With no context, the code falls back to syncing. Otherwise both permissions are checked
     * again: if both are granted it syncs, and if not the user is offered the system settings
     * page.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void onLocationPermissionNeverDenied() {
        Context context = getContext();
        if (context == null) {
            mPresenter.syncLocation();
            return;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mPresenter.syncLocation();
        else showNeverAskAgainDialog();
    }

    /**
     * Cancel syncs the location right away. Go Settings only sets the flag and opens the settings
     * page, so the sync happens in onResume when the user comes back. Both listeners return false.
     */
    public void showNeverAskAgainDialog() {
        TextInfo okTextInfo = new TextInfo();
        TextInfo cancelTextInfo = new TextInfo();
        okTextInfo.setFontColor(ColorUtils.getColor(R.color.C_974DFF));
        cancelTextInfo.setFontColor(ColorUtils.getColor(R.color.C_BFBFBF));

        MessageDialog.build()
                .setTitle("Location Service Disabled")
                .setMessage("In order to meet and search people nearby you need to enable your location.")
                .setOkButton("Go Settings")
                .setCancelButton("cancel")
                .setOkTextInfo(okTextInfo)
                .setCancelTextInfo(cancelTextInfo)
                .setCancelButtonClickListener((baseDialog, v) -> {
                    mPresenter.syncLocation();
                    return false;
                })
                .setOkButtonClickListener((dialog, v) -> {
                    // Set before leaving, so that the next onResume can tell this return apart
                    // from other resumes.
                    isGoSettingPageOpenPermission = true;
                    PermissionUtils.launchAppDetailsSettings();
                    return false;
                })
                .show();
    }

    /**
     * Each pending action is cleared before it runs, so every one happens once per resume. The
     * new-user guide deferred by getFriendCardInfoSuccess is shown here, as long as the activity
     * is still attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (praiseStartTime != -1L) {
            praiseStartTime = -1L;
            mPresenter.setPraised();
        }
        if (isGoSettingPageOpenPermission) {
            isGoSettingPageOpenPermission = false;
            mPresenter.syncLocation();
        }
        mUserVisible = true;
        // If the activity is gone, the method returns with the flag still set, and the guide is
        // tried again on a later resume.
        if (mWaitShowUserGuide) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) return;
            activity.showNewUserGuideView();
            mWaitShowUserGuide = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mUserVisible = false;
    }

    /**
     * Opens the detail screen with placeholder data built from the card's fields. The result is
     * the user id returned under KEY_USER_ID.
     */
    private final ActivityResultLauncher<FriendBaseInfo> mDetailLauncher = registerForActivityResult(new ActivityResultContract<FriendBaseInfo, Integer>() {
        @Override
        public Intent createIntent(@NonNull Context context, FriendBaseInfo input) {
            Intent intent = new Intent(requireContext(), DetailActivity.class);
            ProfilePlaceholderData profilePlaceholderData = new ProfilePlaceholderData(input.getNickname(), input.getAge(), input.getGender(), input.getRelationship(), input.getCountry(), input.getState(), input.getCity(), input.getId(), input.getAvatar());
            intent.putExtra("KEY_PLACEHOLDER_DATA", profilePlaceholderData);
            return intent;
        }

        @Override
        public Integer parseResult(int i, @Nullable Intent intent) {
            // Any result other than RESULT_OK, or one without data, becomes -1, and the callback
            // ignores it.
            return i == Activity.RESULT_OK && intent != null ? intent.getIntExtra("KEY_USER_ID", -1) : -1;
        }
    }, result -> {
        // Acts only if the returned id belongs to the current top card. That card is marked locked
        // and swiped left in code. onCardSwiped then takes its locked branch, so no nope request
        // is sent for it.
        if (result == -1) return;
        FriendBaseInfo userInfo = mAdapter.getItem(mCardStackLayoutManager.getTopPosition());
        if (userInfo.getId() != result.intValue()) return;
        userInfo.setLocked(true);
        SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder().setDirection(Direction.Left).setDuration(Duration.Slow.duration).setInterpolator(new AccelerateInterpolator()).build();
        mCardStackLayoutManager.setSwipeAnimationSetting(setting);
        mProfileCsv.swipe();

    });

    /**
     * The dialog cannot be cancelled. Turn Off dismisses it and asks the presenter to close
     * private mode, and Maybe Later only dismisses it.
     */
    @Override
    public void privateModeHint() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_private_mode_hint) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mTurnOffTv = v.findViewById(R.id.mTurnOffTv);
                TextView mMaybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);
                mTurnOffTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    mPresenter.closePrivateMode();
                });
                mMaybeLaterTv.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(200L).setExitAnimDuration(200L);
    }

    /**
     * Nope, like and super-like failures all go through the same code mapping in
     * showExceptionViewByCode.
     */
    @Override
    public void nopeFailed(InteractiveBean req, int result) {
        showExceptionViewByCode(result);

    }

    @Override
    public void likeFailed(InteractiveBean req, int result) {
        showExceptionViewByCode(result);
    }

    /**
     * Shows the super-like confirmation with the target's avatar. Chat Now copies the target's
     * profile fields from the interaction bean into a ChatObjInfo and opens the chat screen with
     * it.
     */
    @Override
    public void superLikeSuccess(InteractiveBean req) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_super_like_success) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                CircleImageView mCiv = v.findViewById(R.id.mCiv);
                LinearLayout mChatNowLl = v.findViewById(R.id.mChatNowLl);
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);

                // A query string is added to the avatar URL to ask the image service for a 120 by
                // 120 fill resize. If the load fails, the default avatar is shown.
                Glide.with(MeetFragment.this)
                        .load(req.getAvatar() + "?x-oss-process=image/resize,m_fill,h_120,w_120")
                        .error(R.drawable.ic_def_avatar)
                        .into(mCiv);

                mChatNowLl.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        ChatObjInfo chatObjInfo = new ChatObjInfo();
                        chatObjInfo.setSysUserId(req.getUserId());
                        chatObjInfo.setGender(req.getGender());
                        chatObjInfo.setRelationship(req.getRelationship());
                        chatObjInfo.setNickName(req.getNickName());
                        chatObjInfo.setAvatar(req.getAvatar());
                        chatObjInfo.setCountry(req.getCountry());
                        chatObjInfo.setState(req.getState());
                        chatObjInfo.setCity(req.getCity());
                        chatObjInfo.setAge(req.getAge());
                        chatObjInfo.setHxUserId(req.getHxUserId());
                        Intent intent = new Intent(requireContext(), ChatActivity.class);
                        intent.putExtra("CHAT_OBJ_KEY", chatObjInfo);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(200L).setExitAnimDuration(200L);
    }

    @Override
    public void superLikeFailed(InteractiveBean req, int result) {
        showExceptionViewByCode(result);
    }

    /**
     * Shows the bottom-aligned match dialog. The user can pick a suggested opening line or type
     * one, then send it as a chat message to the matched user. The app-wide unread match count is
     * raised by one even if the dialog is dismissed without sending.
     */
    @Override
    public void matchedSuccess(InteractiveBean req) {
        CustomDialog.build()
                .setCustomView(new OnBindView<CustomDialog>(R.layout.dialog_matched) {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {
                        TextView mNicknameAndAgeTv = v.findViewById(R.id.mNicknameAndAgeTv);
                        TextView mLocationTv = v.findViewById(R.id.mLocationTv);
                        RecyclerView mRecommendContentRlv = v.findViewById(R.id.mRecommendContentRlv);
                        EditText mChatContentEt = v.findViewById(R.id.mChatContentEt);
                        CircleImageView mCiv = v.findViewById(R.id.mCiv);
                        TextView mSendTv = v.findViewById(R.id.mSendTv);
                        TextView mCancelTv = v.findViewById(R.id.mCancelTv);

                        mNicknameAndAgeTv.setText(req.getNickName() + ",  " + req.getAge());
                        City city = req.getCityObj();
                        Country country = req.getCountryObj();
                        State state = req.getStateObj();
                        // Uses the city name if there is one, otherwise the state name, otherwise
                        // nothing, and always ends with the country ISO code. For example, with no
                        // city, state "Ohio" and ISO "US", it shows "Ohio,  US".
                        mLocationTv.setText((city == null ? (state == null ? "" : state.getName() + ",  ") : city.getName() + ",  ") + country.getIso());

                        Glide.with(MeetFragment.this)
                                .load(req.getAvatar() + "?x-oss-process=image/resize,m_fill,h_120,w_120")
                                .error(R.drawable.ic_def_avatar)
                                .into(mCiv);
                        List<RecommendChatResp> recommendChatList = Hawk.get("KEY_LIST_RECOMMEND_CHAT", null);
                        List<RecommendChatResp> matchedData = new ArrayList<>();
                        // The phrase list is built only from cached recommendations whose level is
                        // "matched". With none cached, the list stays without an adapter.
                        if (recommendChatList != null) {
                            for (RecommendChatResp recommendChatResp : recommendChatList) {
                                if (recommendChatResp.getLevel().equals("matched"))
                                    matchedData.add(recommendChatResp);
                            }
                        }

                        if (!matchedData.isEmpty()) {
                            RecommendChatSuperLikeAdapter recommendChatSuperLikeAdapter = new RecommendChatSuperLikeAdapter(matchedData, req.getNickName());
                            mRecommendContentRlv.setAdapter(recommendChatSuperLikeAdapter);

                            // Picking a suggestion replaces the typed text with that phrase, with
                            // the nickname filled in. The cursor moves to the end only while the
                            // field has focus.
                            recommendChatSuperLikeAdapter.setOnItemClickListener((adapter, view1, pos) -> {
                                RecommendChatResp item = recommendChatSuperLikeAdapter.getItem(pos);
                                String content = item.getContent(req.getNickName());
                                mChatContentEt.setText(content);
                                if (mChatContentEt.hasFocus())
                                    mChatContentEt.setSelection(mChatContentEt.getText().toString().length());
                            });
                        }

                        mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
                        // Blank input sends nothing. The message carries the sender's VIP status,
                        // user id and current server time as attributes. The conversation list is
                        // told to refresh before the dialog closes.
                        mSendTv.setOnClickListener(v1 -> {
                            String body = mChatContentEt.getText().toString();
                            if (TextUtils.isEmpty(body)) return;
                            EMMessage sendMessage = EMMessage.createTxtSendMessage(body, req.getHxUserId());
                            sendMessage.setAttribute("isVip", UserUtil.getInstance().isVip());
                            sendMessage.setAttribute("userId", UserUtil.getInstance().latestLoginInfo().getUserId());
                            sendMessage.setAttribute("serverTime", HookupApp.getInstance().getCurrentServerTime());
                            EMClient.getInstance().chatManager().sendMessage(sendMessage);
                            EventBus.getDefault().post(new RefreshConversationListEvent());
                            dialog.dismiss();
                        });
                    }
                })
                .setAutoUnsafePlacePadding(true)
                .setCancelable(false)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(200L).setExitAnimDuration(200L).show();
        // Skipped when no notification counts are cached.
        NotificationCountResp allNotify = HookupApp.getInstance().getAllNotification();
        if (allNotify == null) return;
        allNotify.setMatchNum(allNotify.getMatchNum() + 1);
    }

    @Override
    public int currentCardCount() {
        return mRemainingCardCount;
    }

    /**
     * An empty or null page shows the empty view only if the stack has also run out, so cards the
     * user still has are kept. Load-more pages are appended. A fresh page replaces the list, and
     * can also trigger the new-user guide.
     */
    @Override
    public void getFriendCardInfoSuccess(List<FriendBaseInfo> friends, boolean isLoadMore) {
        if (friends == null || friends.isEmpty()) {
            if (mRemainingCardCount <= 0)
                showExceptionViewByCode(1);
            return;
        }

        if (isLoadMore) {
            mRemainingCardCount += friends.size();
            mAdapter.addData(friends);
        } else {
            // Until KEY_IS_GUIDE is stored as true, every fresh load asks MainActivity to show the
            // guide, right away if the fragment is resumed, otherwise at the next onResume.
            boolean isGuide = Hawk.get("KEY_IS_GUIDE", false);
            if (!isGuide) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) return;
                if (mUserVisible)
                    activity.showNewUserGuideView();
                else
                    mWaitShowUserGuide = true;
            }

            mRemainingCardCount = friends.size();
            mAdapter.setList(friends);
        }
        // Switches to content only when needed, whether the page came from a fresh load or a
        // load-more.
        if (mStateView.getViewState() != MultiStateView.ViewState.CONTENT)
            mStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    public FriendCardInfoReq currentFilter() {
        return mFilter;
    }

    /**
     * Unregisters from EventBus and stops the countdown, so no tick writes the stored server time
     * or touches views after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Acts only when at least one photo was added and the complete-profile dialog is showing. It
     * closes the dialog, then fetches if the stack is empty and shows content if it is not.
     */
    @Subscribe
    public void onCompleteProfilePhotoEvent(PublicPhotoUploadSuccessEvent event) {
        if (event.getNewPhotoSize() <= 0) return;
        if (mCompeteProfileDialog == null) return;
        mCompeteProfileDialog.dismiss();
        mCompeteProfileDialog = null;
        if (mRemainingCardCount <= 0) {
            mStateView.setViewState(MultiStateView.ViewState.LOADING);
            mPresenter.getFriendCardInfo(mFilter, true);
        } else {
            mStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Subscribe
    public void onLikeBack(LikeBackEvent event) {
        mPresenter.likeBack(event.getUserId());
    }

    @Subscribe
    public void onAlreadyMatchedEvent(AlreadyMatchedEvent event) {
        // The loading dialog stays up until toChat dismisses it.
        showLoadingDialog(requireContext(), null);
        mPresenter.getFriendDetailToChat(event.getUserId());
    }

    @Override
    public void toChat(ChatObjInfo build) {
        dismissLoadingDialog();
        Intent intent = new Intent(requireContext(), ChatActivity.class);
        intent.putExtra("CHAT_OBJ_KEY", build);
        intent.putExtra("KEY_FINISH_REFRESH_LIST", true);
        startActivity(intent);
    }

    /**
     * When the user's interest setting changes, the stack and count are cleared and the filter
     * goes back to its initial values, since the old filter and cards were based on the previous
     * setting.
     */
    @Subscribe
    public void onUserDetailUpdateEvent(UserDetailUpdateSuccessEvent event) {
        if (event.isChangeInterested()) {
            mRemainingCardCount = 0;
            mAdapter.setList(null);
            mFilter = new FriendCardInfoReq("", "0", "", 0, 0, 1, 15, "", "", 0L, 0L, 0L,"","","","");
            mPresenter.getFriendCardInfo(mFilter, false);
        }
    }

    /**
     * The rewind flag is set before the upsell dialog is shown, so the card from the refused
     * super-like comes back once its swipe animation stops, whatever the user chooses in the
     * dialog. Upgrade Now opens the membership screen with feature index 1.
     */
    @Override
    public void showVipGuideDialogBySuperLike(InteractiveBean req) {
        isNeedRewind = true;
        L.d("----弹出弹框");
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_vip_gradle) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                CircleImageView mCiv = v.findViewById(R.id.mCiv);
                LinearLayout mUpgradeNowLl = v.findViewById(R.id.mUpgradeNowLl);
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);

                mUpgradeNowLl.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    Intent intent = new Intent(requireContext(), DialogMembershipActivity.class);
                    intent.putExtra("FEATURE_INDEX_KEY", 1);
                    startActivity(intent);
                });
                mCancelTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });

                // Loaded with the application as the Glide context, and the default avatar is used
                // both while loading and on error.
                Glide.with(HookupApp.getInstance())
                        .load(req.getAvatar() + "?x-oss-process=image/resize,m_fill,h_120,w_120")
                        .error(R.drawable.ic_def_avatar)
                        .placeholder(R.drawable.ic_def_avatar)
                        .into(mCiv);
            }
        }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(100L).setExitAnimDuration(100L);
    }

    /**
     * Copies the suggested review text to the clipboard, then opens the app's store listing. The
     * store app is targeted directly when it is installed, and a plain view intent is used if that
     * launch throws or the app is missing. praiseStartTime is set only on the installed path, so
     * onResume reports the praise only after that path.
     */
    @Override
    public void onPraiseLoadSuccess(String msg) {
        if (!TextUtils.isEmpty(msg)) ClipboardUtils.copyText(msg);
        if (AppUtils.isAppInstalled("com.android.vending")) {
            praiseStartTime = System.currentTimeMillis();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName()));
                intent.setPackage("com.android.vending");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * A two-step rating dialog. The first rating change swaps the intro for the review step. A
     * rating of 4 or more leads to the store review flow, and a lower rating leads to the feedback
     * screen. The dialog closes after either action.
     */
    @Override
    public void showPraiseDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_praise) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                ImageView mLikeIv = v.findViewById(R.id.mLikeIv);
                TextView mTitle1Tv = v.findViewById(R.id.mTitle1Tv);
                ScaleRatingBar mRb = v.findViewById(R.id.mRb);
                TextView mTitle2Tv = v.findViewById(R.id.mTitle2Tv);
                TextView mContentHintTv = v.findViewById(R.id.mContentHintTv);
                TextView mReviewTv = v.findViewById(R.id.mReviewTv);
                TextView mMaybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);
                ImageView mCloseIv = v.findViewById(R.id.mCloseIv);

                mRb.setOnRatingChangeListener((ratingBar, rating, fromUser) -> {
                    mLikeIv.setVisibility(View.GONE);
                    mTitle1Tv.setVisibility(View.GONE);
                    mRb.setVisibility(View.VISIBLE);
                    mTitle2Tv.setVisibility(View.VISIBLE);

                    mContentHintTv.setVisibility(View.VISIBLE);
                    mReviewTv.setVisibility(View.VISIBLE);
                    mMaybeLaterTv.setVisibility(View.VISIBLE);
                    mCloseIv.setVisibility(View.GONE);

                    // Changes that do not come from the user still switch the layout, but leave
                    // the texts unchanged.
                    if (!fromUser) return;

                    if (rating >= 4) {
                        mTitle2Tv.setText(getString(R.string.we_like_you_too));
                        mContentHintTv.setText(getString(R.string.word_copied_hint));
                        mReviewTv.setText(getString(R.string.review));
                    } else {
                        mTitle2Tv.setText(getString(R.string.feedback_title));
                        mContentHintTv.setText(getString(R.string.feedback_hint));
                        mReviewTv.setText(getString(R.string.ok));
                    }
                });


                // Reads the bar's current rating when tapped, so the branch follows the final
                // value, not the first one. For example, 4.0 fetches the praise content, which
                // ends in onPraiseLoadSuccess, while 3.5 opens feedback with type 2.
                mReviewTv.setOnClickListener(v1 -> {
                    if (mRb.getRating() >= 4) {
                        showLoadingDialog(requireContext(), null);
                        mPresenter.getPraiseContent();
                    } else {
                        Intent intent = new Intent(requireContext(), FeedbackActivity.class);
                        intent.putExtra("KEY_OSS_TYPE", 2);
                        startActivity(intent);
                    }
                    dialog.dismiss();
                });
                mCloseIv.setOnClickListener(v1 -> dialog.dismiss());
                mMaybeLaterTv.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(100L).setExitAnimDuration(100L);
    }

    @Override
    public void toChatFailedByLocked() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_friend_locked) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mOkTv = v.findViewById(R.id.mOkTv);
                mOkTv.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Shows a top tip when the remaining card count equals one of three configured thresholds.
     * Each threshold's flag is marked and saved before the tip is built, so a threshold already
     * reached returns early. Any exception while building the tip is caught and logged.
     */
    @Override
    public void showUpSwipeGuide(int remainingCardCount) {
        try {
            if (remainingCardCount == CommonConfig.getInstance().getActionGuide1()) {
                if (mNewUserSwipeGuide.isSwipeGuide5()) return;
                mNewUserSwipeGuide.setSwipeGuide5(true);
                Hawk.put("KEY_SWIPE_GUIDE", mNewUserSwipeGuide);
            } else if (remainingCardCount == CommonConfig.getInstance().getActionGuide2()) {
                if (mNewUserSwipeGuide.isSwipeGuide15()) return;
                mNewUserSwipeGuide.setSwipeGuide15(true);
                Hawk.put("KEY_SWIPE_GUIDE", mNewUserSwipeGuide);
            } else if (remainingCardCount == CommonConfig.getInstance().getActionGuide3()) {
                if (mNewUserSwipeGuide.isSwipeGuide25()) return;
                mNewUserSwipeGuide.setSwipeGuide25(true);
                Hawk.put("KEY_SWIPE_GUIDE", mNewUserSwipeGuide);
            }


            // The tip text is chosen by the same three threshold comparisons used above, in the
            // same order.
            DialogX.onlyOnePopTip = true;
            PopTip.build().setCustomView(new OnBindView<PopTip>(R.layout.view_top_swipe_guide) {
                @Override
                public void onBind(PopTip dialog, View v) {
                    TextView contentTv = v.findViewById(R.id.mContentTv);
                    if (remainingCardCount == CommonConfig.getInstance().getActionGuide1()) {
                        contentTv.setText(getString(R.string.swipe_guide_5));
                    } else if (remainingCardCount == CommonConfig.getInstance().getActionGuide2()) {
                        contentTv.setText(getString(R.string.swipe_guide_15));
                    } else if (remainingCardCount == CommonConfig.getInstance().getActionGuide3()) {
                        contentTv.setText(getString(R.string.swipe_guide_25));
                    }
                }
            }).autoDismiss(3000L).show().setAlign(DialogXStyle.PopTipSettings.ALIGN.TOP).getDialogImpl().boxBody.setBackgroundColor(ColorUtils.getColor(R.color.C_00000000));
        } catch (Exception e) {
            L.d("");
        }
    }

    /**
     * Asks for height, occupation, body type and education when any of them is still 0, showing
     * one picker row per missing field. Picks are written into UserDetail objects by the picker,
     * and Save sends the dialog's UserDetail to the presenter.
     */
    @Override
    public void showFirstDetailProfileCompleteDialog() {
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        if (userDetail == null) return;

        /**
         * Height
         * height = 0;
         * Occupation
         * occupation = 0;
         * Body Type
         * bodyType = 0;
         * Education
         * education = 0;
         * */
        int height = userDetail.getHeight();
        int occupation = userDetail.getOccupation();
        int bodyType = userDetail.getBodyType();
        int education = userDetail.getEducation();

        // Nothing is shown when all four fields are set.
        if (height != 0 && occupation != 0 && bodyType != 0 && education != 0) {
            return;
        }

        completeDetailProfileDialog = CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_first_profile_complete) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                ImageView mCloseIv = v.findViewById(R.id.mCloseIv);
                TextView mHeightEt = v.findViewById(R.id.mHeightEt);
                TextView mOccEt = v.findViewById(R.id.mOccEt);
                TextView mBodyTypeEt = v.findViewById(R.id.mBodyTypeEt);
                TextView mEducationEt = v.findViewById(R.id.mEducationEt);
                TextView mSaveTv = v.findViewById(R.id.mSaveTv);

                // Puts back the four values captured when the dialog opened before dismissing it,
                // so picks made in this dialog are undone on the dialog's own UserDetail.
                mCloseIv.setOnClickListener(view -> {
                    userDetail.setHeight(height);
                    userDetail.setOccupation(occupation);
                    userDetail.setBodyType(bodyType);
                    userDetail.setEducation(education);
                    dialog.dismiss();
                });

                mHeightEt.setOnClickListener(view -> {
                    mHeightEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_checked);
                    mOccEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mBodyTypeEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mEducationEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    // Pickers are opened with the type code for the field. The stored value minus
                    // one is the starting row, and 0 or less starts at row 0. For example, a
                    // stored height of 3 opens on row 2, and picking row 2 stores 3 again.
                    showCompleteProfileDialog(getResources().getStringArray(R.array.height), 0, userDetail.getHeight() <= 0 ? 0 : userDetail.getHeight() - 1, mHeightEt);
                });

                // Only fields still at 0 get a visible row. Hidden rows are skipped by Save's
                // empty-text check.
                mHeightEt.setVisibility(userDetail.getHeight() == 0 ? View.VISIBLE : View.GONE);

                mOccEt.setOnClickListener(view -> {
                    mOccEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_checked);
                    mHeightEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mBodyTypeEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mEducationEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    showCompleteProfileDialog(getResources().getStringArray(R.array.occ), 4, userDetail.getOccupation() > 0 ? userDetail.getOccupation() - 1 : 0, mOccEt);
                });

                mOccEt.setVisibility(userDetail.getOccupation() == 0 ? View.VISIBLE : View.GONE);

                mBodyTypeEt.setOnClickListener(view -> {
                    mBodyTypeEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_checked);
                    mHeightEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mOccEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mEducationEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    showCompleteProfileDialog(getResources().getStringArray(R.array.body_type), 1, userDetail.getBodyType() > 0 ? userDetail.getBodyType() - 1 : 0, mBodyTypeEt);
                });

                mBodyTypeEt.setVisibility(userDetail.getBodyType() == 0 ? View.VISIBLE : View.GONE);

                mEducationEt.setOnClickListener(view -> {
                    mEducationEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_checked);
                    mHeightEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mOccEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mBodyTypeEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    showCompleteProfileDialog(getResources().getStringArray(R.array.education), 5, userDetail.getEducation() > 0 ? userDetail.getEducation() - 1 : 0, mEducationEt);
                });

                mEducationEt.setVisibility(userDetail.getEducation() == 0 ? View.VISIBLE : View.GONE);

                // Two button backgrounds are used: an orange gradient for enabled and flat grey
                // for disabled. The text watchers below switch between them.
                Drawable drawableNormal = new DrawableCreator.Builder().setRipple(true, ColorUtils.getColor(R.color.C_FFFFFF)).setCornersRadius(SizeUtils.dp2px(30)).setGradientAngle(180).setGradientColor(ColorUtils.getColor(R.color.C_FC5C38), ColorUtils.getColor(R.color.C_FF7500)).build();
                Drawable drawableDisable = new DrawableCreator.Builder().setRipple(true, ColorUtils.getColor(R.color.C_FFFFFF)).setGradientAngle(180).setCornersRadius(SizeUtils.dp2px(30)).setGradientColor(ColorUtils.getColor(R.color.C_F2F2F2), ColorUtils.getColor(R.color.C_F2F2F2)).build();

                mHeightEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Every row's watcher checks all four fields on the dialog's UserDetail,
                        // not only its own text. The button turns active only when none of them is
                        // 0.
                        if (userDetail.getHeight() != 0 && userDetail.getOccupation() != 0 &&
                                userDetail.getBodyType() != 0 && userDetail.getEducation() != 0) {
                            mSaveTv.setBackground(drawableNormal);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_FFFFFF));
                        } else {
                            mSaveTv.setBackground(drawableDisable);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_C2C2C2));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                mOccEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (userDetail.getHeight() != 0 && userDetail.getOccupation() != 0 &&
                                userDetail.getBodyType() != 0 && userDetail.getEducation() != 0) {
                            mSaveTv.setBackground(drawableNormal);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_FFFFFF));
                        } else {
                            mSaveTv.setBackground(drawableDisable);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_C2C2C2));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                mBodyTypeEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (userDetail.getHeight() != 0 && userDetail.getOccupation() != 0 &&
                                userDetail.getBodyType() != 0 && userDetail.getEducation() != 0) {
                            mSaveTv.setBackground(drawableNormal);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_FFFFFF));
                        } else {
                            mSaveTv.setBackground(drawableDisable);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_C2C2C2));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                mEducationEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (userDetail.getHeight() != 0 && userDetail.getOccupation() != 0 &&
                                userDetail.getBodyType() != 0 && userDetail.getEducation() != 0) {
                            mSaveTv.setBackground(drawableNormal);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_FFFFFF));
                        } else {
                            mSaveTv.setBackground(drawableDisable);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_C2C2C2));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // Only visible rows are checked. The first empty one shows the hint and stops the
                // save. Otherwise a loading dialog appears and the detail is sent, and
                // onUserDetailUploadSuccess later closes this dialog.
                mSaveTv.setOnClickListener(view -> {
                    List<TextView> needSaveList = new ArrayList<>();
                    if (mHeightEt.getVisibility() == View.VISIBLE) needSaveList.add(mHeightEt);
                    if (mOccEt.getVisibility() == View.VISIBLE) needSaveList.add(mOccEt);
                    if (mBodyTypeEt.getVisibility() == View.VISIBLE) needSaveList.add(mBodyTypeEt);
                    if (mEducationEt.getVisibility() == View.VISIBLE) needSaveList.add(mEducationEt);

                    for (TextView textView : needSaveList) {
                        if (TextUtils.isEmpty(textView.getText().toString())) {
                            showErrorMsg(getString(R.string.complete_profile_hint));
                            return;
                        }
                    }

                    showLoadingDialog(requireContext(), null);
                    mPresenter.updateUserInfo(userDetail, 1, null, false);
                });

            }
        }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(100L).setExitAnimDuration(100L);
    }

    /**
     * The second profile step works like the first, but covers ethnicity, eye color, hair color,
     * drinking and smoking, and is skipped when all five are set.
     */
    @Override
    public void showSecondDetailProfileCompleteDialog() {
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        if (userDetail == null) return;

        int ethnicity = userDetail.getEthnicity();
        int eyeColor = userDetail.getEyeColor();
        int hairColor = userDetail.getHairColor();
        int drinking = userDetail.getDrinking();
        int smoking = userDetail.getSmoking();

        if (ethnicity != 0 && eyeColor != 0 && hairColor != 0
                && drinking != 0 && smoking != 0) {
            return;
        }

        completeDetailProfileDialog = CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_second_profile_complete) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                ImageView mCloseIv = v.findViewById(R.id.mCloseIv);

                TextView mEthnicityTv = v.findViewById(R.id.mEthnicityTv);
                TextView mEyeColorTv = v.findViewById(R.id.mEyeColorTv);
                TextView mHaircolorTv = v.findViewById(R.id.mHaircolorTv);
                TextView mDrinkingTv = v.findViewById(R.id.mDrinkingTv);
                TextView mSmokingTv = v.findViewById(R.id.mSmokingTv);
                TextView mSaveTv = v.findViewById(R.id.mSaveTv);


                // Close only dismisses here. Unlike the first dialog, no captured values are
                // written back.
                mCloseIv.setOnClickListener(view -> {
                    dialog.dismiss();
                });

                mEthnicityTv.setOnClickListener(view -> {
                    mEthnicityTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_checked);
                    mEyeColorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mHaircolorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mDrinkingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mSmokingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    showCompleteProfileDialog(getResources().getStringArray(R.array.ethnicity), 6, userDetail.getEthnicity() > 0 ? userDetail.getEthnicity() - 1 : 0, mEthnicityTv);
                });

                mEthnicityTv.setVisibility(userDetail.getEthnicity() == 0 ? View.VISIBLE : View.GONE);

                mEyeColorTv.setOnClickListener(view -> {
                    mEyeColorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_checked);
                    mEthnicityTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mHaircolorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mDrinkingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mSmokingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    showCompleteProfileDialog(getResources().getStringArray(R.array.eye_color), 2, userDetail.getEyeColor() > 0 ? userDetail.getEyeColor() - 1 : 0, mEyeColorTv);
                });

                mEyeColorTv.setVisibility(userDetail.getEyeColor() == 0 ? View.VISIBLE : View.GONE);

                mHaircolorTv.setOnClickListener(view -> {
                    mHaircolorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_checked);
                    mEthnicityTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mEyeColorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mDrinkingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mSmokingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    showCompleteProfileDialog(getResources().getStringArray(R.array.hair_color), 3, userDetail.getHairColor() > 0 ? userDetail.getHairColor() - 1 : 0, mHaircolorTv);
                });

                mHaircolorTv.setVisibility(userDetail.getHairColor() == 0 ? View.VISIBLE : View.GONE);

                mDrinkingTv.setOnClickListener(view -> {
                    mDrinkingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_checked);
                    mEthnicityTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mEyeColorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mHaircolorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mSmokingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    showCompleteProfileDialog(getResources().getStringArray(R.array.drinking), 7, userDetail.getDrinking() > 0 ? userDetail.getDrinking() - 1 : 0, mDrinkingTv);
                });

                mDrinkingTv.setVisibility(userDetail.getDrinking() == 0 ? View.VISIBLE : View.GONE);

                mSmokingTv.setOnClickListener(view -> {
                    mSmokingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_checked);
                    mEthnicityTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mEyeColorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mHaircolorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    mDrinkingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_bottom_line_normal);
                    showCompleteProfileDialog(getResources().getStringArray(R.array.smoking), 8, userDetail.getSmoking() > 0 ? userDetail.getSmoking() - 1 : 0, mSmokingTv);
                });

                mSmokingTv.setVisibility(userDetail.getSmoking() == 0 ? View.VISIBLE : View.GONE);

                Drawable drawableNormal = new DrawableCreator.Builder().setRipple(true, ColorUtils.getColor(R.color.C_FFFFFF)).setCornersRadius(SizeUtils.dp2px(30)).setGradientAngle(180).setGradientColor(ColorUtils.getColor(R.color.C_FC5C38), ColorUtils.getColor(R.color.C_FF7500)).build();
                Drawable drawableDisable = new DrawableCreator.Builder().setRipple(true, ColorUtils.getColor(R.color.C_FFFFFF)).setGradientAngle(180).setCornersRadius(SizeUtils.dp2px(30)).setGradientColor(ColorUtils.getColor(R.color.C_F2F2F2), ColorUtils.getColor(R.color.C_F2F2F2)).build();

                // As in the first dialog, each watcher checks all five fields on the dialog's
                // UserDetail to decide the save button's look.
                mEthnicityTv.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (userDetail.getEthnicity() != 0 && userDetail.getEyeColor() != 0 &&
                                userDetail.getHairColor() != 0 && userDetail.getDrinking() != 0 && userDetail.getSmoking() != 0) {
                            mSaveTv.setBackground(drawableNormal);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_FFFFFF));
                        } else {
                            mSaveTv.setBackground(drawableDisable);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_C2C2C2));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                mEyeColorTv.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (userDetail.getEthnicity() != 0 && userDetail.getEyeColor() != 0 &&
                                userDetail.getHairColor() != 0 && userDetail.getDrinking() != 0 && userDetail.getSmoking() != 0) {
                            mSaveTv.setBackground(drawableNormal);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_FFFFFF));
                        } else {
                            mSaveTv.setBackground(drawableDisable);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_C2C2C2));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                mHaircolorTv.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (userDetail.getEthnicity() != 0 && userDetail.getEyeColor() != 0 &&
                                userDetail.getHairColor() != 0 && userDetail.getDrinking() != 0 && userDetail.getSmoking() != 0) {
                            mSaveTv.setBackground(drawableNormal);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_FFFFFF));
                        } else {
                            mSaveTv.setBackground(drawableDisable);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_C2C2C2));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                mDrinkingTv.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (userDetail.getEthnicity() != 0 && userDetail.getEyeColor() != 0 &&
                                userDetail.getHairColor() != 0 && userDetail.getDrinking() != 0 && userDetail.getSmoking() != 0) {
                            mSaveTv.setBackground(drawableNormal);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_FFFFFF));
                        } else {
                            mSaveTv.setBackground(drawableDisable);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_C2C2C2));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                mSmokingTv.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (userDetail.getEthnicity() != 0 && userDetail.getEyeColor() != 0 &&
                                userDetail.getHairColor() != 0 && userDetail.getDrinking() != 0 && userDetail.getSmoking() != 0) {
                            mSaveTv.setBackground(drawableNormal);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_FFFFFF));
                        } else {
                            mSaveTv.setBackground(drawableDisable);
                            mSaveTv.setTextColor(ColorUtils.getColor(R.color.C_C2C2C2));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // Same validation and save flow as the first dialog, applied to the five rows that
                // are visible.
                mSaveTv.setOnClickListener(view -> {
                    List<TextView> needSaveList = new ArrayList<>();
                    if (mEthnicityTv.getVisibility() == View.VISIBLE) needSaveList.add(mEthnicityTv);
                    if (mEyeColorTv.getVisibility() == View.VISIBLE) needSaveList.add(mEyeColorTv);
                    if (mHaircolorTv.getVisibility() == View.VISIBLE) needSaveList.add(mHaircolorTv);
                    if (mDrinkingTv.getVisibility() == View.VISIBLE) needSaveList.add(mDrinkingTv);
                    if (mSmokingTv.getVisibility() == View.VISIBLE) needSaveList.add(mSmokingTv);
                    for (TextView textView : needSaveList) {
                        if (TextUtils.isEmpty(textView.getText().toString())) {
                            showErrorMsg(getString(R.string.complete_profile_hint));
                            return;
                        }
                    }
                    showLoadingDialog(requireContext(), null);
                    mPresenter.updateUserInfo(userDetail, 1, null, false);
                });

            }
        }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(100L).setExitAnimDuration(100L);
    }

    /**
     * Offers the location prompt only when both location permissions are missing and the Meet page
     * has not asked before. The record is saved before the dialog opens, so the prompt appears at
     * most once for each stored record, whichever button is pressed.
     */
    @Override
    public void checkPermission() {
        PermissionReqRecord record = Hawk.get("KEY_PERMISSION_REQ_RECORD", PermissionReqRecord.getDefault());
        if (ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                !record.isMeetPage()) {
            record.setMeetPage(true);
            Hawk.put("KEY_PERMISSION_REQ_RECORD", record);
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_gps_permission) {
                @Override
                public void onBind(CustomDialog dialog, View v) {
                    TextView mOkTv = v.findViewById(R.id.mOkTv);
                    TextView mMaybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);
                    // OK goes through the generated dispatcher, which requests the permissions or
                    // calls the annotated methods above. Maybe Later calls updateLocation without
                    // asking for permission.
                    mOkTv.setOnClickListener(v1 -> {
                        dialog.dismiss();
                        MeetFragmentPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(MeetFragment.this);
                    });
                    mMaybeLaterTv.setOnClickListener(v1 -> {
                        dialog.dismiss();
                        mPresenter.updateLocation();
                    });
                }
            }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(100L).setExitAnimDuration(100L);
        }
    }

    /**
     * Called after a successful profile update. It closes whichever detail dialog was shown last.
     */
    @Override
    public void onUserDetailUploadSuccess() {
        if (completeDetailProfileDialog != null) completeDetailProfileDialog.dismiss();
    }

    /**
     * A bottom wheel picker over the given labels. Done stores the picked row plus one into the
     * UserDetail field chosen by the type code: 0 height, 1 body type, 2 eye color, 3 hair color,
     * 4 occupation, 5 education, 6 ethnicity, 7 drinking, 8 smoking. It also writes the row's
     * label into the calling row, which fires that row's watcher.
     */
    private void showCompleteProfileDialog(String[] strArr, int type, int position, TextView textView) {
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_common_picker) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                TextView mDoneTv = v.findViewById(R.id.mDoneTv);
                WheelPicker mPickerWp = v.findViewById(R.id.mPickerWp);

                mCancelTv.setOnClickListener(view -> dialog.dismiss());
                List<String> data = Arrays.asList(strArr);

                mDoneTv.setOnClickListener(view -> {
                    // Values are stored starting at 1, so 0 can keep meaning unset. For example,
                    // picking row 0 stores 1, and the label shown is strArr[0].
                    int pickPos = mPickerWp.getCurrentItemPosition();
                    switch (type) {
                        case 0:
                            userDetail.setHeight(pickPos + 1);
                            textView.setText(strArr[pickPos]);
                            break;
                        case 1:
                            userDetail.setBodyType(pickPos + 1);
                            textView.setText(strArr[pickPos]);
                            break;
                        case 2:
                            userDetail.setEyeColor(pickPos + 1);
                            textView.setText(strArr[pickPos]);
                            break;
                        case 3:
                            userDetail.setHairColor(pickPos + 1);
                            textView.setText(strArr[pickPos]);
                            break;
                        case 4:
                            userDetail.setOccupation(pickPos + 1);
                            textView.setText(strArr[pickPos]);
                            break;
                        case 5:
                            userDetail.setEducation(pickPos + 1);
                            textView.setText(strArr[pickPos]);
                            break;
                        case 6:
                            userDetail.setEthnicity(pickPos + 1);
                            textView.setText(strArr[pickPos]);
                            break;
                        case 7:
                            userDetail.setDrinking(pickPos + 1);
                            textView.setText(strArr[pickPos]);
                            break;
                        case 8:
                            userDetail.setSmoking(pickPos + 1);
                            textView.setText(strArr[pickPos]);
                            break;
                    }
                    dialog.dismiss();
                });

                mPickerWp.setData(data);

                // The starting row is applied 300 ms after binding rather than at once, and only
                // after the picker's data has been set.
                new Handler().postDelayed(() -> mPickerWp.setSelectedItemPosition(position), 300);
            }
        }).setCancelable(true).setAlign(CustomDialog.ALIGN.BOTTOM).setEnterAnimDuration(300L).setExitAnimDuration(300L).setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }
}
