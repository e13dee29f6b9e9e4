/*
 * Shows a list of suggested friends in a pull-to-refresh list that only VIP users can fill.
 * Refresh and load-more ask the presenter for results, using filter parameters read from the
 * parent DiscoverFragment. The presenter answers through onHandpickFriendLoadSuccess or
 * onHandpickFriendLoadFailed, which fill the adapter or swap in an empty, VIP-guide or
 * network-error view. Three activity-result launchers open the profile detail, membership and chat
 * screens, and their results either remove a user from the list or trigger a new load. An adapter
 * listener can start a one-time location permission prompt, routed through
 * HandpickFragmentPermissionsDispatcher. A filter-change event only sets a flag, and the reload it
 * asks for runs in onResume.
 */
package cn.misatix.hookup.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseLazyMvpFragment;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.PermissionReqRecord;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.event.FilterChangedEvent;
import cn.misatix.hookup.event.ShowFilterPageEvent;
import cn.misatix.hookup.net.response.FriendBaseInfo;
import cn.misatix.hookup.presenter.DiscoverPresenter;
import cn.misatix.hookup.presenter.contact.DiscoverContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.DetailActivity;
import cn.misatix.hookup.view.activity.DialogMembershipActivity;
import cn.misatix.hookup.view.adapter.FriendListAdapter;
import cn.misatix.hookup.view.widget.DiscoverItemDecoration;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.util.TextInfo;
import com.orhanobut.hawk.Hawk;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HandpickFragment extends BaseLazyMvpFragment<DiscoverContact.View, DiscoverPresenter> implements DiscoverContact.View {
    private SmartRefreshLayout mSrl;
    private FriendListAdapter mFriendListAdapter;
    /**
     * Inflated on first use and then reused each time loading fails with code 404.
     */
    private View networkErrorView;
    /**
     * Set when the user leaves for the app settings screen from the denied dialog, so onResume can
     * update the location once on return.
     */
    private boolean isGoSettingPageOpenPermission;
    /**
     * Inflated on first use; the membership result callback also reads it to tell whether the VIP
     * guide was ever shown.
     */
    private View mVipGuideEmptyView;
    /**
     * Set by onFilterChangedEvent and consumed by onResume, which performs the deferred reload.
     */
    private boolean delayRefresh;
    /**
     * Inflated on first use and reused whenever a refresh returns no friends or the last item is
     * removed.
     */
    private View emptyView;

    public HandpickFragment() {
        isGoSettingPageOpenPermission = false;
    }

    /**
     * Opens the detail screen with placeholder profile data so it can show basic info at once, and
     * returns the id of a user the detail screen reports back, or -1 when there is nothing to
     * remove.
     */
    private final ActivityResultLauncher<FriendBaseInfo> mDetailLauncher = registerForActivityResult(new ActivityResultContract<FriendBaseInfo, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, FriendBaseInfo friendBaseInfo) {
            Intent intent = new Intent(requireContext(), DetailActivity.class);
            ProfilePlaceholderData placeholderData = new ProfilePlaceholderData(
                    friendBaseInfo.getNickname(),
                    friendBaseInfo.getAge(),
                    friendBaseInfo.getGender(),
                    friendBaseInfo.getRelationship(),
                    friendBaseInfo.getCountry(),
                    friendBaseInfo.getState(),
                    friendBaseInfo.getCity(),
                    friendBaseInfo.getId(),
                    friendBaseInfo.getAvatar()
            );
            intent.putExtra("KEY_PLACEHOLDER_DATA", placeholderData);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    // Falls back to -1 when the result carries no id, which the callback treats
                    // the same as a cancelled screen.
                    return intent.getIntExtra("KEY_USER_ID", -1);
                }
            }

            return -1;
        }
    }, integer -> {
        if (integer == -1) return;

        // Removes only the first entry whose id matches; for example, if the result is 42 and the
        // list holds ids 7, 42 and 9, only 42 is dropped and the loop stops.
        for (FriendBaseInfo friendBaseInfo : mFriendListAdapter.getData()) {
            if (friendBaseInfo.getId() == integer) {
                mFriendListAdapter.remove(friendBaseInfo);
                // Removing the last remaining friend would otherwise leave a blank list, so the
                // empty view with its change-filter link is shown.
                if (mFriendListAdapter.getData().isEmpty()) {
                    showEmptyView();
                }
                break;
            }
        }
    });

    /**
     * The Integer input is ignored; every launch opens the membership screen with feature index 4
     * and maps RESULT_OK to 1 and anything else to 0.
     */
    private final ActivityResultLauncher<Integer> mVIPLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer integer) {
            Intent intent = new Intent(requireContext(), DialogMembershipActivity.class);
            intent.putExtra("FEATURE_INDEX_KEY", 4);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            return resultCode == Activity.RESULT_OK ? 1 : 0;
        }
    }, integer -> {
        switch (integer) {
            case 1: {
                // Only refreshes when the VIP guide has been created and the list is still empty
                // behind an empty view, meaning a placeholder was shown instead of friends.
                if (mVipGuideEmptyView == null) return;

                if (!mFriendListAdapter.hasEmptyView() || !mFriendListAdapter.getData().isEmpty()) {
                    return;
                }

                // After a successful purchase the latest user detail is checked again, and
                // autoRefresh then goes through onRefresh, which repeats the VIP check before
                // loading.
                if (UserUtil.getInstance().latestUserDetail().isVip()) {
                    mSrl.autoRefresh();
                }
            }
        }
    });

    /**
     * Opens chat with the selected user and returns that user's HX_USER_ID when chat finishes with
     * RESULT_OK, or null in every other case.
     */
    private final ActivityResultLauncher<ChatObjInfo> mSendMsgLauncher = registerForActivityResult(new ActivityResultContract<ChatObjInfo, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ChatObjInfo chatObjInfo) {
            Intent intent = new Intent(requireContext(), ChatActivity.class);
            intent.putExtra("CHAT_OBJ_KEY", chatObjInfo);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    return intent.getStringExtra("HX_USER_ID");
                }
            }

            return null;
        }
    }, s -> {
        // A null or empty id means there is nothing to remove.
        if (TextUtils.isEmpty(s)) return;

        for (FriendBaseInfo friendBaseInfo : mFriendListAdapter.getData()) {
            // Matches on the HX user name, which the child-click handler copied into ChatObjInfo
            // as the hxUserId.
            if (friendBaseInfo.getHxUserName().equals(s)) {
                mFriendListAdapter.remove(friendBaseInfo);
                break;
            }
        }
    });

    @Override
    protected int contentView() {
        return R.layout.fragment_handpick;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mSrl = view.findViewById(R.id.mSrl);
        RecyclerView mRecyclerView = view.findViewById(R.id.mRlv);

        // Registration here is paired with unregister in onDestroy, so filter events arrive for
        // the whole life of the fragment.
        EventBus.getDefault().register(this);

        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // For non-VIP users the spinner is stopped at once and the membership screen opens
                // instead of a request being made.
                if (!UserUtil.getInstance().isVip()) {
                    mSrl.finishLoadMore();
                    mVIPLauncher.launch(0);
                    return;
                }

                // Filter parameters belong to the parent fragment, so they are read again on every
                // load rather than kept here.
                DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();

                if (discoverFragment != null && discoverFragment.isAdded())
                    mPresenter.getHandpickFriend(discoverFragment.getFilterParams(), true);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Applies the same VIP gate as load-more, so a pull-to-refresh by a non-VIP user
                // also opens the membership screen.
                if (!UserUtil.getInstance().isVip()) {
                    mSrl.finishRefresh();
                    mVIPLauncher.launch(0);
                    return;
                }

                DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
                if (discoverFragment != null && discoverFragment.isAdded())
                    mPresenter.getHandpickFriend(discoverFragment.getFilterParams(), false);
            }
        });

        // The adapter starts with no data; the first page arrives through
        // onHandpickFriendLoadSuccess.
        mRecyclerView.setAdapter(mFriendListAdapter = new FriendListAdapter(null));
        // Adds 9 dp of spacing between items, converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new DiscoverItemDecoration(SizeUtils.dp2px(9)));

        mFriendListAdapter.setOnItemClickListener((adapter, view1, position) -> {
            FriendBaseInfo friendBaseInfo = mFriendListAdapter.getItem(position);
            // The detail result may name this user, in which case the detail launcher callback
            // removes them from the list.
            mDetailLauncher.launch(friendBaseInfo);
        });

        // Only taps on the chat icon reach the child-click listener below.
        mFriendListAdapter.addChildClickViewIds(R.id.mGoChatIv);
        mFriendListAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            FriendBaseInfo friendBaseInfo = mFriendListAdapter.getItem(position);
            // Copies the profile fields the chat screen needs, including the HX user id that the
            // chat result later uses to find the item.
            ChatObjInfo chatObjInfo = new ChatObjInfo();
            chatObjInfo.setAge(friendBaseInfo.getAge());
            chatObjInfo.setAvatar(friendBaseInfo.getAvatar());
            chatObjInfo.setHxUserId(friendBaseInfo.getHxUserName());
            chatObjInfo.setNickName(friendBaseInfo.getNickname());
            chatObjInfo.setCity(friendBaseInfo.getCity());
            chatObjInfo.setState(friendBaseInfo.getState());
            chatObjInfo.setCountry(friendBaseInfo.getCountry());
            chatObjInfo.setRelationship(friendBaseInfo.getRelationship());
            chatObjInfo.setSysUserId(friendBaseInfo.getId());
            chatObjInfo.setGender(friendBaseInfo.getGender());
            mSendMsgLauncher.launch(chatObjInfo);
        });

        mFriendListAdapter.setListener(() -> {
            // Does nothing when both fine and coarse location are already granted.
            if (ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Stops any fling before the permission dialog appears.
            mRecyclerView.stopScroll();

            checkPermission();
        });
    }

    private void checkPermission() {
        // The record is stored in Hawk, so the once-only rule below holds across app restarts;
        // PermissionReqRecord.getDefault() is used when nothing has been saved yet.
        PermissionReqRecord permissionReqRecord = Hawk.get("KEY_PERMISSION_REQ_RECORD", PermissionReqRecord.getDefault());

        // Only ask once from this page, and only while location is fully denied
        if (ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !permissionReqRecord.isDiscoverPage()) {
            // The record is saved before the dialog is shown, so declining with "maybe later" also
            // counts as having asked.
            permissionReqRecord.setDiscoverPage(true);
            Hawk.put("KEY_PERMISSION_REQ_RECORD", permissionReqRecord);

            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_gps_permission) {
                @Override
                public void onBind(final CustomDialog dialog, View v) {
                    TextView okTv = v.findViewById(R.id.mOkTv);
                    TextView maybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);

                    okTv.setOnClickListener(v1 -> {
                        dialog.dismiss();
                        // The dispatcher calls requestLocationPermission directly if both
                        // permissions are already held; otherwise it shows the system prompt and
                        // reports back through onRequestPermissionsResult.
                        HandpickFragmentPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(HandpickFragment.this);
                    });

                    maybeLaterTv.setOnClickListener(v12 -> {
                        dialog.dismiss();
                        // Declining still asks the presenter to update the location, just as the
                        // granted path does.
                        mPresenter.updateLocation();
                    });
                }
            }).setCancelable(false)
                    .setMaskColor(getResources().getColor(R.color.C_8C262626))
                    .setEnterAnimDuration(100)
                    .setExitAnimDuration(100);
        }
    }

    /**
     * Called by the dispatcher once both location permissions are held.
     */
    public void requestLocationPermission() {
        mPresenter.updateLocation();
    }

    /**
     * Called by the dispatcher when the request was denied but the system would still show a
     * rationale.
     */
    public void onLocationPermissionDenied() {
        mPresenter.updateLocation();
    }

    /**
     * Called by the dispatcher when a denial comes with no rationale to show. A detached fragment
     * with no context falls back to a plain location update; otherwise the settings dialog appears
     * unless both permissions turn out to be granted.
     */
    public void onLocationPermissionNeverDenied() {
        Context context = getContext();
        if (context == null) {
            mPresenter.updateLocation();
            return;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mPresenter.updateLocation();
        } else {
            showDeniedDialog();
        }
    }

    /**
     * Offers a route to the app settings screen. Cancel updates the location straight away, while
     * Go Settings sets the flag that onResume reads on return.
     */
    public void showDeniedDialog() {
        TextInfo cancelTextInfo = new TextInfo();
        TextInfo okTextInfo = new TextInfo();
        okTextInfo.setFontColor(ColorUtils.getColor(R.color.C_974DFF));
        cancelTextInfo.setFontColor(ColorUtils.getColor(R.color.C_BFBFBF));

        MessageDialog.build()
                .setTitle("Location Service Disabled")
                .setMessage("In order to meet and search people nearby you need to enable your location.")
                .setOkButton("Go Settings")
                .setCancelButton("cancel")
                .setOkTextInfo(okTextInfo)
                .setCancelTextInfo(cancelTextInfo)
                .setCancelButtonClickListener((dialog, v) -> {
                    mPresenter.updateLocation();
                    return false;
                })
                .setOkButtonClickListener((dialog, v) -> {
                    isGoSettingPageOpenPermission = true;
                    PermissionUtils.launchAppDetailsSettings();
                    return false;
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher, which acts only on its own request code.
        HandpickFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onHandpickFriendLoadSuccess(List<FriendBaseInfo> friendBaseInfo, boolean isLoadMore) {
        // Both spinners are stopped because this callback serves refresh and load-more alike.
        mSrl.finishRefresh();
        mSrl.finishLoadMore();

        if (friendBaseInfo.isEmpty()) {
            // An empty refresh clears the list and shows the empty view, while an empty load-more
            // leaves the items already loaded untouched.
            if (!isLoadMore) {
                mFriendListAdapter.setList(null);
                showEmptyView();
            }
        } else {
            if (isLoadMore) {
                mFriendListAdapter.addData(friendBaseInfo);
            } else {
                mFriendListAdapter.setNewInstance(friendBaseInfo);
            }
        }
    }

    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.view_new_empty, null);
            TextView changeFilterTv = emptyView.findViewById(R.id.mChangeFilterTv);
            // The click posts ShowFilterPageEvent on EventBus instead of opening a page here.
            changeFilterTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    EventBus.getDefault().post(new ShowFilterPageEvent());
                }
            });
        }

        mFriendListAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onHandpickFriendLoadFailed(int errorCode, boolean isLoadMore) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();

        // Codes 101 and 103 clear the list and show the VIP guide, and 404 shows the network error
        // view without clearing. Any other code only stops the spinners.
        switch (errorCode) {
            case 101:
            case 103:
                mFriendListAdapter.setList(null);
                showUpdateVipEmptyView();
                break;
            case 404:
                showNetworkErrorView();
                break;
        }
    }

    private void showUpdateVipEmptyView() {
        if (mVipGuideEmptyView == null) {
            mVipGuideEmptyView = getLayoutInflater().inflate(R.layout.view_vip_guide_empty_handpick, null);
            TextView guideTv = mVipGuideEmptyView.findViewById(R.id.mUpdateTv);

            guideTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    // The membership result comes back through mVIPLauncher, which refreshes the
                    // list if the user has become VIP.
                    mVIPLauncher.launch(0);
                }
            });
        }

        mFriendListAdapter.setEmptyView(mVipGuideEmptyView);
    }

    /**
     * Shows a cancelable dialog whose guide button opens the membership screen and then dismisses
     * the dialog; the close icon only dismisses it.
     */
    private void showCountLimitDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_count_limit) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView vipGuideTv = v.findViewById(R.id.mVipGuideTv);
                ImageView closeIv = v.findViewById(R.id.mCloseIv);

                vipGuideTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        mVIPLauncher.launch(0);
                        dialog.dismiss();
                    }
                });

                closeIv.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(true)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    private void showNetworkErrorView() {
        if (networkErrorView == null) {
            networkErrorView = getLayoutInflater().inflate(R.layout.view_network_error, null);
            TextView retryTv = networkErrorView.findViewById(R.id.mRetryTv);

            retryTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    // Retrying goes through autoRefresh and so through onRefresh, which runs the
                    // VIP check again before loading.
                    mSrl.autoRefresh();
                }
            });
        }

        mFriendListAdapter.setEmptyView(networkErrorView);
    }

    @Override
    public void loadData() {
        // Non-VIP users see the VIP guide and no request is sent; VIP users get an animated
        // refresh that leads to onRefresh.
        if (UserUtil.getInstance().latestUserDetail().isVip()) {
            mSrl.autoRefresh();
        } else {
            showUpdateVipEmptyView();
        }
    }

    @Override
    public DiscoverPresenter initPresenter() {
        return new DiscoverPresenter();
    }

    public void refreshDataByNewFilter() {
        // autoRefresh leads to onRefresh, which reads the new filter parameters from the parent
        // fragment.
        mSrl.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first, so each trip to the settings screen causes only one location
        // update.
        if (isGoSettingPageOpenPermission) {
            isGoSettingPageOpenPermission = false;
            mPresenter.updateLocation();
        }

        DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
        // The deferred reload runs only when a filter change was flagged, the parent fragment
        // exists, no refresh or load-more is in progress, and the user is VIP. Otherwise the flag
        // stays set and a later resume tries again.
        if (delayRefresh && discoverFragment != null && !mSrl.isRefreshing() && !mSrl.isLoading() && UserUtil.getInstance().isVip()) {
            delayRefresh = false;
            mPresenter.getHandpickFriend(discoverFragment.getFilterParams(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterChangedEvent(FilterChangedEvent event) {
        // Events whose current page index is 3 are ignored.
        if (event.getCurrentPageIndex() == 3) return;

        // Changes that arrive before this fragment has loaded data set no flag.
        if (!isLoadData) return;

        delayRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}
