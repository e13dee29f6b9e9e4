/*
 * Shows a pull-to-refresh, paged list of friend profiles that DiscoverPresenter loads with filter
 * parameters read from the parent DiscoverFragment. The presenter's success and failure callbacks
 * decide whether rows are replaced or appended, or whether an empty or network-error view is
 * shown. Tapping a row opens a detail screen, and tapping its chat icon opens a chat screen. Each
 * of those screens can return an identifier that removes the matching row. A callback from the
 * adapter starts a one-time location prompt handled through NewFragmentPermissionsDispatcher.
 * Filter-change events only set a flag, and the reload itself happens in onResume.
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

public class NewFragment extends BaseLazyMvpFragment<DiscoverContact.View, DiscoverPresenter>
        implements DiscoverContact.View {

    /**
     * Its refresh and load-more callbacks start every page fetch. Its busy state also decides
     * whether onResume may run a delayed reload.
     */
    private SmartRefreshLayout mSrl;

    private FriendListAdapter mFriendListAdapter;

    /**
     * Inflated on first use and reused after that. It shares the adapter's single empty-view slot
     * with networkErrorView, so whichever was set last is the one shown.
     */
    private View emptyView;

    private View networkErrorView;

    /**
     * Set by onFilterChangedEvent and cleared by onResume when that method starts the reload.
     */
    private boolean delayRefresh;

    /**
     * Set just before the app settings screen opens, so that onResume can update the location once
     * the user comes back.
     */
    private boolean isGoSettingPageOpenPermission = false;

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is started. It opens DetailActivity prefilled with the row's profile fields and
     * returns a user id, or -1 when nothing is returned.
     */
    private final ActivityResultLauncher<FriendBaseInfo> mDetailLauncher =
            registerForActivityResult(new ActivityResultContract<FriendBaseInfo, Integer>() {
                @NonNull
                @Override
                public Intent createIntent(@NonNull Context context, FriendBaseInfo detailInfo) {
                    Intent intent = new Intent(requireContext(), DetailActivity.class);
                    ProfilePlaceholderData placeholderData = new ProfilePlaceholderData(
                            detailInfo.getNickname(), detailInfo.getAge(), detailInfo.getGender(),
                            detailInfo.getRelationship(), detailInfo.getCountry(),
                            detailInfo.getState(), detailInfo.getCity(), detailInfo.getId(),
                            detailInfo.getAvatar());
                    intent.putExtra("KEY_PLACEHOLDER_DATA", placeholderData);
                    return intent;
                }

                @Override
                public Integer parseResult(int resultCode, @Nullable Intent intent) {
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        return intent.getIntExtra("KEY_USER_ID", -1);
                    }
                    return -1;
                }
            }, (sysUserId) -> {
                // -1 means the detail screen returned no result, so no row is removed.
                if (sysUserId == -1) {
                    return;
                }
                // Removes only the first row whose id matches. The break ends the loop right after
                // the removal, so the list is not iterated again once it has changed.
                for (FriendBaseInfo friendBaseInfo : mFriendListAdapter.getData()) {
                    if (friendBaseInfo.getId() == sysUserId) {
                        mFriendListAdapter.remove(friendBaseInfo);
                        // Removing the last row would otherwise leave a blank list with no
                        // empty-state view.
                        if (mFriendListAdapter.getData().isEmpty()) {
                            showEmptyView();
                        }
                        break;
                    }
                }

            });

    /**
     * Opens the membership screen with feature index 4; the Integer passed to launch is not used.
     * The result becomes 1 for RESULT_OK and 0 for anything else.
     */
    private final ActivityResultLauncher<Integer> mVIPLauncher =
            registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
                @NonNull
                @Override
                public Intent createIntent(@NonNull Context context, Integer input) {
                    Intent intent = new Intent(requireContext(), DialogMembershipActivity.class);
                    intent.putExtra("FEATURE_INDEX_KEY", 4);
                    return intent;
                }

                @Override
                public Integer parseResult(int resultCode, @Nullable Intent intent) {
                    return resultCode != Activity.RESULT_OK ? 0 : 1;
                }
            }, integer -> {
                if (integer == 1) {

                }
            });

    /**
     * Opens ChatActivity for the chosen profile. The result is the HX_USER_ID extra, or null when
     * the screen was cancelled or sent no data.
     */
    private final ActivityResultLauncher<ChatObjInfo> mSendMsgLauncher =
            registerForActivityResult(new ActivityResultContract<ChatObjInfo, String>() {
                @NonNull
                @Override
                public Intent createIntent(@NonNull Context context, ChatObjInfo chatObjInfo) {
                    Intent intent = new Intent(requireContext(), ChatActivity.class);
                    intent.putExtra("CHAT_OBJ_KEY", chatObjInfo);
                    return intent;
                }

                @Override
                public String parseResult(int resultCode, @Nullable Intent intent) {
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        return intent.getStringExtra("HX_USER_ID");
                    }
                    return null;
                }
            }, (hxId) -> {
                // An empty or null id means no row should be removed.
                if (TextUtils.isEmpty(hxId)) {
                    return;
                }
                List<FriendBaseInfo> list = mFriendListAdapter.getData();
                for (FriendBaseInfo friendBaseInfo : list) {
                    // Matches on the chat user name rather than the numeric id used by the detail
                    // flow.
                    if (friendBaseInfo.getHxUserName().equals(hxId)) {
                        mFriendListAdapter.remove(friendBaseInfo);
                        break;
                    }
                }
            });

    @Override
    protected int contentView() {
        return R.layout.fragment_new;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mSrl = view.findViewById(R.id.mSrl);
        final RecyclerView mRlv = view.findViewById(R.id.mRlv);

        // EventBus throws if the same subscriber is registered twice, and initView can run again
        // on the same instance, so registration is guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both callbacks read the filter from the parent at the moment of the gesture, so each
        // page uses the current filter. When the parent is missing or not added, no request is
        // made.
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
                if (discoverFragment != null && discoverFragment.isAdded()) {
                    NewFragment.this.mPresenter.getNewFriend(discoverFragment.getFilterParams(), true);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
                if (discoverFragment != null && discoverFragment.isAdded()) {
                    NewFragment.this.mPresenter.getNewFriend(discoverFragment.getFilterParams(), false);
                }
            }
        });
        // Starts with no data. Rows arrive only through onNewFriendLoadSuccess or from the cache
        // path in onNewFriendLoadFailed.
        mRlv.setAdapter(mFriendListAdapter = new FriendListAdapter(null));
        mRlv.addItemDecoration(new DiscoverItemDecoration(SizeUtils.dp2px(9f)));
        mFriendListAdapter.setOnItemClickListener((adapter, view1, position) -> {
            FriendBaseInfo friendBaseInfo = mFriendListAdapter.getItem(position);
            mDetailLauncher.launch(friendBaseInfo);
        });
        // Only the chat icon is registered, so the child click listener below fires for that view
        // alone.
        mFriendListAdapter.addChildClickViewIds(R.id.mGoChatIv);
        mFriendListAdapter.setOnItemChildClickListener((adapter, view12, position) -> {
            FriendBaseInfo friendBaseInfo = mFriendListAdapter.getItem(position);
            // Copies the row's profile and chat ids into the object that ChatActivity receives
            // through mSendMsgLauncher.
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
            // Returns at once only when both fine and coarse location are granted. With one or
            // both missing, it goes on to checkPermission.
            if (ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(Utils.getApp(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Halts any fling so the list is not moving while the permission dialog appears.
            mRlv.stopScroll();
            checkPermission();
        });
    }

    @NonNull
    @Override
    public DiscoverPresenter initPresenter() {
        return new DiscoverPresenter();
    }

    /**
     * autoRefresh shows the refresh header and fires onRefresh, which fetches the first page.
     */
    @Override
    public void loadData() {
        mSrl.autoRefresh();
    }

    @Override
    public void onNewFriendLoadSuccess(List<FriendBaseInfo> list, boolean isLoadMore) {
        // Both indicators are finished whichever kind of request just completed.
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        // An empty first page clears the rows and shows the empty view. An empty load-more page
        // keeps the rows already shown.
        if (list.isEmpty()) {
            if (!isLoadMore) {
                mFriendListAdapter.setList(null);
                showEmptyView();
            }
            return;
        }
        if (isLoadMore) {
            mFriendListAdapter.addData(list);
        } else {
            mFriendListAdapter.setNewInstance(list);
        }

    }

    private void showEmptyView() {
        if (emptyView == null) {
            // Inflated without a parent because the adapter attaches it as its empty view.
            emptyView = getLayoutInflater().inflate(R.layout.view_new_empty, null);
            TextView changeFilterTv = emptyView.findViewById(R.id.mChangeFilterTv);
            changeFilterTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // Other components subscribe to this event to show the filter page.
                    EventBus.getDefault().post(new ShowFilterPageEvent());
                }
            });
        }
        mFriendListAdapter.setEmptyView(emptyView);
    }

    private void checkPermission() {
        // The record is persisted in Hawk. If nothing is stored yet,
        // PermissionReqRecord.getDefault() is used.
        PermissionReqRecord permissionReqRecord =
                Hawk.get("KEY_PERMISSION_REQ_RECORD", PermissionReqRecord.getDefault());
        // The location prompt is shown on this page only once
        if (ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && !permissionReqRecord.isDiscoverPage()) {
            // The flag is saved before the dialog is shown, so the prompt is never repeated even
            // if the dialog is never answered.
            permissionReqRecord.setDiscoverPage(true);
            Hawk.put("KEY_PERMISSION_REQ_RECORD", permissionReqRecord);
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_gps_permission) {
                @Override
                public void onBind(final CustomDialog dialog, View v) {
                    TextView okTv = v.findViewById(R.id.mOkTv);
                    TextView maybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);
                    okTv.setOnClickListener(view -> {
                        dialog.dismiss();
                        // The dispatcher requests the permissions, or calls
                        // requestLocationPermission directly when both are already held.
                        NewFragmentPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(NewFragment.this);
                    });
                    maybeLaterTv.setOnClickListener(view -> {
                        dialog.dismiss();
                        // Declining still updates the location, just without location permission.
                        mPresenter.updateLocation();
                    });
                }
            }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(100)
                    .setExitAnimDuration(100);
        }
    }

    /**
     * Called by the dispatcher once both permissions are held.
     */
    public void requestLocationPermission() {
        mPresenter.updateLocation();
    }

    /**
     * Called by the dispatcher when the request was denied but the system would still show a
     * rationale. The location is updated anyway.
     */
    public void onLocationPermissionDenied() {
        mPresenter.updateLocation();
    }

    /**
     * Called when the request was denied and no rationale will be shown. It re-checks both
     * permissions: if both are held it updates the location, and otherwise it offers the settings
     * dialog.
     */
    public void onLocationPermissionNeverDenied() {
        Context context = getContext();
        // With no context the permissions cannot be checked, so the location is updated directly.
        if (context == null) {
            mPresenter.updateLocation();
            return;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            mPresenter.updateLocation();
        } else {
            showDeniedDialog();
        }
    }

    /**
     * Cancel updates the location right away. Go Settings sets the flag that makes onResume update
     * the location after the user returns from the app details screen.
     */
    public void showDeniedDialog() {
        TextInfo okTi = new TextInfo();
        TextInfo cancelTi = new TextInfo();
        okTi.setFontColor(ColorUtils.getColor(R.color.C_974DFF));
        cancelTi.setFontColor(ColorUtils.getColor(R.color.C_BFBFBF));
        MessageDialog.build()
                .setTitle("Location Service Disabled")
                .setMessage("In order to meet and search people nearby you need to enable your location.")
                .setOkButton("Go Settings")
                .setCancelButton("cancel")
                .setOkTextInfo(okTi)
                .setCancelTextInfo(cancelTi)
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which picks the granted, denied or permanently
        // denied callback.
        NewFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onNewFriendLoadFailed(int errorCode, boolean isLoadMore) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        // 404 shows the retry view and 101 is treated as the count limit. Any other code only
        // stops the indicators.
        switch (errorCode) {
            case 404:
                showNetworkErrorView();
                break;
            case 101:
                // With no rows on screen, cached rows are restored without the dialog. For
                // example, a load-more failure with 20 rows shown stores those 20 rows, and a
                // later refresh failure with an empty list shows them again.
                if (mFriendListAdapter.getData().isEmpty()) {
                    List<FriendBaseInfo> cachedList = mPresenter.getCachedNewFriendData();
                    if (cachedList == null || cachedList.isEmpty()) {
                        showCountLimitDialog();
                        showEmptyView();
                    } else {
                        mFriendListAdapter.setList(cachedList);
                    }
                } else {
                    // The rows currently shown are cached so that a later 101 failure with an
                    // empty list can restore them.
                    showCountLimitDialog();
                    mPresenter.cacheNewFriendData(mFriendListAdapter.getData());
                }
                break;
            default:
                break;
        }
    }

    private void showNetworkErrorView() {
        if (networkErrorView == null) {
            networkErrorView = getLayoutInflater().inflate(R.layout.view_network_error, null);
            TextView retryTv = networkErrorView.findViewById(R.id.mRetryTv);
            retryTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // Retrying goes through the same refresh path as a pull gesture.
                    mSrl.autoRefresh();
                }
            });
        }
        mFriendListAdapter.setEmptyView(networkErrorView);
    }

    private void showCountLimitDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_count_limit) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView vipGuideTv = v.findViewById(R.id.mVipGuideTv);
                ImageView closeIv = v.findViewById(R.id.mCloseIv);
                vipGuideTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        // Opens the membership screen and then closes this dialog.
                        mVIPLauncher.launch(0);
                        dialog.dismiss();
                    }
                });
                closeIv.setOnClickListener(view -> dialog.dismiss());
            }
        }).setCancelable(true).setEnterAnimDuration(300).setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Uses the same refresh path as a pull gesture, so the refresh header is shown and onRefresh
     * reads the current filter.
     */
    public void refreshDataByNewFilter() {
        mSrl.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from the settings screen opened by showDeniedDialog triggers this one-time
        // location update.
        if (isGoSettingPageOpenPermission) {
            isGoSettingPageOpenPermission = false;
            mPresenter.updateLocation();
        }
        DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
        // When a refresh or load-more is already running, or there is no parent, the flag stays
        // set and the reload waits for a later resume.
        if (delayRefresh && discoverFragment != null && !mSrl.isRefreshing() && !mSrl.isLoading()) {
            delayRefresh = false;
            mPresenter.getNewFriend(discoverFragment.getFilterParams(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterChangedEvent(FilterChangedEvent event) {
        // Events whose current page index is 0 are ignored.
        if (event.getCurrentPageIndex() == 0) {
            return;
        }
        // Before the first lazy load has run, no delayed reload is needed, because the first load
        // will use the current filter anyway.
        if (!isLoadData) {
            return;
        }
        delayRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in initView.
        EventBus.getDefault().unregister(this);
    }
}
