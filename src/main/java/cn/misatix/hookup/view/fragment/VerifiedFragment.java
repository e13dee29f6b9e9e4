/*
 * Shows a paged list of friends fetched through DiscoverPresenter with the parent
 * DiscoverFragment's filter parameters, and only VIP users get requests; for other users a pull
 * stops its spinner and opens the membership screen. The presenter callbacks
 * onVerifiedFriendLoadSuccess and onVerifiedFriendLoadFailed fill the adapter or swap in one of
 * three lazily inflated empty views. Three activity result launchers open the detail, membership
 * and chat screens; on return they remove a row by id or hx user name, or refresh after a
 * purchase. Scrolling can raise a location permission prompt handled with
 * VerifiedFragmentPermissionsDispatcher. A filter change arriving over EventBus defers a reload to
 * the next onResume.
 */
package cn.misatix.hookup.view.fragment;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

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

/**
 * mPresenter and isLoadData are not declared here; they are inherited from the base fragment.
 */
public class VerifiedFragment extends
        BaseLazyMvpFragment<DiscoverContact.View, DiscoverPresenter> implements DiscoverContact.View {

    private SmartRefreshLayout mSrl;
    private FriendListAdapter mFriendListAdapter;
    /**
     * Set by the Go Settings button in showDeniedDialog. onResume clears it and updates the
     * location once the user comes back.
     */
    private boolean isGoSettingPageOpenPermission = false;
    /**
     * Each of the three empty views is inflated on first use and then reused, so it keeps the
     * click listener attached at inflation.
     */
    private View mVipGuideEmptyView;
    private View emptyView;
    private View networkErrorView;

    /**
     * Set by onFilterChangedEvent and consumed in onResume.
     */
    private boolean delayRefresh;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mSrl = view.findViewById(R.id.mSrl);
        RecyclerView recyclerView = view.findViewById(R.id.mRlv);

        // Paired with the unregister call in onDestroy. onFilterChangedEvent only receives events
        // while this registration holds.
        EventBus.getDefault().register(this);

        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Non-VIP users get no request: the spinner is stopped at once and the membership
                // screen opens. For VIP users, true tells the presenter to append the page.
                if (UserUtil.getInstance().latestUserDetail().isVip()) {
                    DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
                    if (discoverFragment != null && discoverFragment.isAdded()) {
                        mPresenter.getVerifiedFriend(discoverFragment.getFilterParams(), true);
                    }
                } else {
                    mSrl.finishLoadMore();
                    mVIPLauncher.launch(0);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Uses the same gate as onLoadMore, but passes false so the result replaces the
                // list instead of appending to it.
                if (UserUtil.getInstance().latestUserDetail().isVip()) {
                    DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
                    if (discoverFragment != null && discoverFragment.isAdded()) {
                        mPresenter.getVerifiedFriend(discoverFragment.getFilterParams(), false);
                    }
                } else {
                    mSrl.finishRefresh();
                    mVIPLauncher.launch(0);
                }
            }
        });

        // The adapter starts empty. Rows arrive through setNewInstance and addData in
        // onVerifiedFriendLoadSuccess.
        mFriendListAdapter = new FriendListAdapter(null);
        recyclerView.setAdapter(mFriendListAdapter);
        // 9 dp is converted to pixels for the item spacing.
        recyclerView.addItemDecoration(
                new DiscoverItemDecoration(SizeUtils.dp2px(9)));

        mFriendListAdapter.setOnItemClickListener((adapter, view1, position) -> {

            FriendBaseInfo item = mFriendListAdapter.getItem(position);
            // If the detail screen returns a user id, the mDetailLauncher callback removes that
            // row.
            mDetailLauncher.launch(item);
        });

        mFriendListAdapter.addChildClickViewIds(R.id.mGoChatIv);
        mFriendListAdapter.setOnItemChildClickListener((adapter, view1, position) -> {

            // Copies the row into a ChatObjInfo. The hx user name becomes the chat id, and
            // mSendMsgLauncher later matches that id to remove the row.
            FriendBaseInfo item = mFriendListAdapter.getItem(position);
            ChatObjInfo chatObjInfo = new ChatObjInfo();
            chatObjInfo.setAge(item.getAge());
            chatObjInfo.setAvatar(item.getAvatar());
            chatObjInfo.setHxUserId(item.getHxUserName());
            chatObjInfo.setNickName(item.getNickname());
            chatObjInfo.setCity(item.getCity());
            chatObjInfo.setState(item.getState());
            chatObjInfo.setCountry(item.getCountry());
            chatObjInfo.setRelationship(item.getRelationship());
            chatObjInfo.setSysUserId(item.getId());
            chatObjInfo.setGender(item.getGender());

            mSendMsgLauncher.launch(chatObjInfo);
        });
        // Nothing happens when both fine and coarse location are granted. Otherwise the list
        // scroll is stopped before checkPermission runs.
        mFriendListAdapter.setListener(() -> {
            if (ActivityCompat.checkSelfPermission(Utils.getApp(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(Utils.getApp(), ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            recyclerView.stopScroll();
            checkPermission();
        });
    }

    private void checkPermission() {
        // The record is stored with Hawk. Its discover-page flag is saved as true before the
        // dialog shows, so the dialog appears at most once per stored record, even if the user
        // never answers it.
        PermissionReqRecord permissionReqRecord = Hawk.get("KEY_PERMISSION_REQ_RECORD", PermissionReqRecord.getDefault());
        // The dialog is only considered when neither permission is granted; if just one is
        // granted, nothing is shown.
        if (ActivityCompat.checkSelfPermission(Utils.getApp(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Utils.getApp(), ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            if (!permissionReqRecord.isDiscoverPage()) {
                permissionReqRecord.setDiscoverPage(true);
                Hawk.put("KEY_PERMISSION_REQ_RECORD", permissionReqRecord);
                CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_gps_permission) {
                            @Override
                            public void onBind(CustomDialog dialog, View v) {
                                TextView okTv = v.findViewById(R.id.mOkTv);
                                TextView maybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);

                                okTv.setOnClickListener(view -> {
                                    dialog.dismiss();
                                    // The dispatcher either asks the system or, if both
                                    // permissions are already held, calls
                                    // requestLocationPermission directly.
                                    VerifiedFragmentPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(VerifiedFragment.this);
                                });

                                maybeLaterTv.setOnClickListener(view -> {
                                    dialog.dismiss();
                                    // Maybe later still asks the presenter to update the location,
                                    // without requesting the permission.
                                    mPresenter.updateLocation();
                                });
                            }
                        }).setCancelable(false)
                        .setMaskColor(getResources().getColor(R.color.C_8C262626))
                        .setEnterAnimDuration(100)
                        .setExitAnimDuration(100);
            }
        }
    }

    /**
     * Called by the dispatcher once both permissions are granted.
     */
    public void requestLocationPermission() {
        mPresenter.updateLocation();
    }

    /**
     * Called when the user denied the request but a rationale can still be shown; the location is
     * updated anyway.
     */
    public void onLocationPermissionDenied() {
        mPresenter.updateLocation();
    }

    /**
     * Called when the request was denied and no rationale can be shown. Without a context it falls
     * back to updateLocation. Otherwise it rechecks both permissions and shows the settings dialog
     * if either is still missing.
     */
    public void onLocationPermissionNeverDenied() {
        Context context = getContext();
        if (context == null) {
            mPresenter.updateLocation();
            return;
        }
        boolean fineLocationGranted = ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationGranted = ActivityCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (fineLocationGranted && coarseLocationGranted) {
            mPresenter.updateLocation();
        } else {
            showDeniedDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to the dispatcher
        VerifiedFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Cancel updates the location right away. Go Settings opens the app details page and sets the
     * flag, so onResume updates the location on return.
     */
    public void showDeniedDialog() {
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
                .setCancelButtonClickListener((dialog, v) -> {
                    mPresenter.updateLocation();
                    return false;
                })
                .setOkButtonClickListener((baseDialog, v) -> {
                    isGoSettingPageOpenPermission = true;
                    PermissionUtils.launchAppDetailsSettings();
                    return false;
                })
                .show();
    }

    /**
     * Both spinners are stopped, whichever request finished. An empty page on refresh clears the
     * list and shows the filter empty view, while an empty page on load more changes nothing. A
     * non-empty page is appended on load more and replaces the list on refresh.
     */
    @Override
    public void onVerifiedFriendLoadSuccess(List<FriendBaseInfo> friendBaseInfo, boolean loadMore) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();

        if (friendBaseInfo.isEmpty()) {
            if (!loadMore) {
                mFriendListAdapter.setList(null);
                showEmptyView();
            }
        } else {
            if (loadMore) {
                mFriendListAdapter.addData(friendBaseInfo);
            } else {
                mFriendListAdapter.setNewInstance(friendBaseInfo);
            }
        }
    }

    /**
     * The view's link posts ShowFilterPageEvent. The adapter shows the view only while its data is
     * empty.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.view_new_empty, null);
            TextView textView = emptyView.findViewById(R.id.mChangeFilterTv);
            textView.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    EventBus.getDefault().post(new ShowFilterPageEvent());
                }
            });
        }
        mFriendListAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onVerifiedFriendLoadFailed(int errCode, boolean isLoadMore) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        if (errCode == 101 || errCode == 103) {
            mFriendListAdapter.setList(null);
            showUpdateVipEmptyView();
        } else if (errCode == 404) {
            showNetworkErrorView();
        }
    }

    private void showUpdateVipEmptyView() {
        if (mVipGuideEmptyView == null) {
            mVipGuideEmptyView = getLayoutInflater().inflate(R.layout.view_vip_guide_empty_handpick, null);
            TextView mUpdateTv = mVipGuideEmptyView.findViewById(R.id.mUpdateTv);
            mUpdateTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    mVIPLauncher.launch(0);
                }
            });
        }
        mFriendListAdapter.setEmptyView(mVipGuideEmptyView);
    }

    private void showCountLimitDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_count_limit) {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {
                        TextView mVipGuideTv = v.findViewById(R.id.mVipGuideTv);
                        ImageView mCloseIv = v.findViewById(R.id.mCloseIv);

                        mVipGuideTv.setOnClickListener(new SingleClickListener() {
                            @Override
                            protected void onSingleClick(View v) {
                                mVIPLauncher.launch(0);
                                dialog.dismiss();
                            }
                        });
                        mCloseIv.setOnClickListener(view -> {
                            dialog.dismiss();
                        });
                    }
                }).setCancelable(true)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Retry calls autoRefresh, which goes through onRefresh and so passes the VIP gate again.
     */
    private void showNetworkErrorView() {
        if (networkErrorView == null) {
            networkErrorView = getLayoutInflater().inflate(R.layout.view_network_error, null);
            TextView mRetryTv = networkErrorView.findViewById(R.id.mRetryTv);
            mRetryTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    mSrl.autoRefresh();
                }
            });
        }
        mFriendListAdapter.setEmptyView(networkErrorView);
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private final ActivityResultLauncher<FriendBaseInfo> mDetailLauncher = registerForActivityResult(new ActivityResultContract<FriendBaseInfo, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull FriendBaseInfo input) {
            Intent intent = new Intent(requireContext(), DetailActivity.class);
            intent.putExtra(
                    "KEY_PLACEHOLDER_DATA",
                    new ProfilePlaceholderData(input.getNickname(), input.getAge(), input.getGender(),
                            input.getRelationship(), input.getCountry(), input.getState(), input.getCity(),
                            input.getId(), input.getAvatar()));
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            // -1 means there is nothing to remove: a result other than RESULT_OK, a null intent,
            // or a missing KEY_USER_ID extra.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getIntExtra("KEY_USER_ID", -1);
            }
            return -1;
        }
    }, id -> {
        if (id == -1) {
            return;
        }
        // Removes only the first row with a matching id, and shows the filter empty view if that
        // was the last row. The loop breaks right after remove, so it never keeps iterating a list
        // it has just changed.
        for (FriendBaseInfo datum : mFriendListAdapter.getData()) {
            if (datum.getId() == id) {
                mFriendListAdapter.remove(datum);
                if (mFriendListAdapter.getData().isEmpty()){
                    showEmptyView();
                }
                break;
            }
        }
    });

    private final ActivityResultLauncher<Integer> mVIPLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            // The input is ignored; every launch opens the membership screen with feature index 4.
            Intent intent = new Intent(requireContext(), DialogMembershipActivity.class);
            intent.putExtra("FEATURE_INDEX_KEY", 4);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            // RESULT_OK maps to 1, and any other result maps to 0.
            return resultCode != Activity.RESULT_OK ? 0 : 1;
        }
    }, integer -> {
        switch (integer) {
            case 0:
                break;
            case 1:
                // After a purchase, a refresh runs only if the VIP guide was inflated at some
                // point, the list is empty with an empty view set, and the user now reads as VIP.
                // For example, a user who saw the guide and then bought membership gets the list
                // loaded automatically.
                if (mVipGuideEmptyView == null) {
                    return;
                }
                if (mFriendListAdapter.hasEmptyView()
                        && mFriendListAdapter.getData().isEmpty()
                        && UserUtil.getInstance().latestUserDetail().isVip()
                ) {
                    mSrl.autoRefresh();
                }
                break;
        }
    });

    private final ActivityResultLauncher<ChatObjInfo> mSendMsgLauncher = registerForActivityResult(new ActivityResultContract<ChatObjInfo, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, @NonNull ChatObjInfo input) {
            Intent intent = new Intent(requireContext(), ChatActivity.class);
            intent.putExtra("CHAT_OBJ_KEY", input);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            // Returns the chat partner's hx id on RESULT_OK and null otherwise; the callback
            // ignores a null or empty id.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getStringExtra("HX_USER_ID");
            }
            return null;
        }
    }, hxUserId -> {
        if (TextUtils.isEmpty(hxUserId)) {
            return;
        }
        // Removes only the first row whose hx user name equals the returned id.
        for (FriendBaseInfo datum : mFriendListAdapter.getData()) {
            if (datum.getHxUserName().equals(hxUserId)) {
                mFriendListAdapter.remove(datum);
                break;
            }
        }
    });

    @Override
    protected int contentView() {
        return R.layout.fragment_verified;
    }

    @Override
    public void loadData() {
        // VIP users start a refresh that goes through onRefresh; other users see the VIP guide and
        // no request is sent.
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

    /**
     * Goes through onRefresh, so a non-VIP user gets the membership screen instead of a reload.
     */
    public void refreshDataByNewFilter() {
        mSrl.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so only one update runs per trip to the settings page.
        if (isGoSettingPageOpenPermission) {
            isGoSettingPageOpenPermission = false;
            mPresenter.updateLocation();
        }
        DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
        // If a refresh or load is already running, delayRefresh stays set and is retried on the
        // next resume. The presenter is called directly rather than through autoRefresh, so no
        // pull spinner is started.
        if (delayRefresh
                && discoverFragment != null
                && !mSrl.isRefreshing()
                && !mSrl.isLoading()
                && UserUtil.getInstance().isVip()) {
            delayRefresh = false;
            mPresenter.getVerifiedFriend(discoverFragment.getFilterParams(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterChangedEvent(FilterChangedEvent event) {
        // Events with page index 2 are ignored, as are events that arrive before this fragment has
        // loaded data. Any other event only marks a reload for onResume.
        if (event.getCurrentPageIndex() == 2) {
            return;
        }
        if (!isLoadData) {
            return;
        }
        delayRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
