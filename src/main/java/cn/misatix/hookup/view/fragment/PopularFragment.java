/*
 * Shows a refreshable list of friend profiles in one of two modes: filtered by the parent
 * DiscoverFragment's filter params, or random. Both modes are loaded through DiscoverPresenter,
 * which reports back through the success and failure callbacks. Pull-to-refresh and load-more pick
 * the presenter call from isRandomProfileType. A success replaces or appends the adapter data,
 * while a failure shows a cached list, a dialog, an empty view or a network-error view. Item taps
 * open detail or chat screens through result launchers, and a returned id removes that profile
 * from the list. Filter changes arrive over EventBus and are only applied in onResume; location
 * permission is requested through PopularFragmentPermissionsDispatcher, and every path ends in a
 * presenter location update.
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
import cn.misatix.hookup.net.request.RandomFriendReq;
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

public class PopularFragment extends BaseLazyMvpFragment<DiscoverContact.View, DiscoverPresenter> implements DiscoverContact.View {

    private FriendListAdapter mFriendListAdapter;
    private SmartRefreshLayout mSrl;
    private View emptyView;
    /**
     * Built once and reused for every random-mode request, both refresh and load-more; nothing
     * here changes its fields.
     */
    private final RandomFriendReq mRandomFriendReq = new RandomFriendReq(1, 30);

    private View networkErrorView;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mSrl = rootView.findViewById(R.id.mSrl);
        RecyclerView mRlv = rootView.findViewById(R.id.mRlv);
        // Needed for onFilterChangedEvent to be delivered; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The mode flag decides the data source for both callbacks. In filtered mode the
                // parent must be a DiscoverFragment, or the cast throws. If the parent is null or
                // not added, no request is sent at all.
                if (isRandomProfileType) {
                    mPresenter.getRandomFriend(mRandomFriendReq, true);
                } else {
                    DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
                    if (discoverFragment != null && discoverFragment.isAdded()) {
                        mPresenter.getPopularFriend(discoverFragment.getFilterParams(), true);
                    }
                }

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (isRandomProfileType) {
                    mPresenter.getRandomFriend(mRandomFriendReq, false);
                } else {
                    DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
                    if (discoverFragment != null && discoverFragment.isAdded()) {
                        mPresenter.getPopularFriend(discoverFragment.getFilterParams(), false);
                    }
                }

            }
        });
        // Starts with no data; every item comes from the presenter success callbacks or the
        // presenter cache.
        mFriendListAdapter = new FriendListAdapter(null);
        mRlv.setAdapter(mFriendListAdapter);
        mRlv.addItemDecoration(new DiscoverItemDecoration(SizeUtils.dp2px(9)));
        // The tapped item goes to mDetailLauncher, whose result can remove that same item from the
        // list.
        mFriendListAdapter.setOnItemClickListener((adapter, view, position) -> {
            FriendBaseInfo friendBaseInfo = mFriendListAdapter.getItem(position);
            mDetailLauncher.launch(friendBaseInfo);
        });
        mFriendListAdapter.addChildClickViewIds(R.id.mGoChatIv);
        // Fires only for views registered through addChildClickViewIds, here the chat icon. The
        // copied fields travel to ChatActivity, and the HX user id it returns removes the matching
        // profile.
        mFriendListAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            FriendBaseInfo friend = mFriendListAdapter.getItem(position);
            ChatObjInfo chatObj = new ChatObjInfo();
            chatObj.setAge(friend.getAge());
            chatObj.setAvatar(friend.getAvatar());
            chatObj.setHxUserId(friend.getHxUserName());
            chatObj.setNickName(friend.getNickname());
            chatObj.setCity(friend.getCity());
            chatObj.setState(friend.getState());
            chatObj.setCountry(friend.getCountry());
            chatObj.setRelationship(friend.getRelationship());
            chatObj.setSysUserId(friend.getId());
            chatObj.setGender(friend.getGender());
            mSendMsgLauncher.launch(chatObj);
        });
        // Stops the fling before checkPermission can show its dialog. This check, like
        // checkPermission, treats either fine or coarse location as enough.
        mFriendListAdapter.setListener(() -> {
            boolean locationGranted = ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!locationGranted) {
                mRlv.stopScroll();
                checkPermission();
            }
        });
    }

    @Override
    public void onPopularFriendLoadSuccess(List<FriendBaseInfo> baseInfoList, boolean isLoadMore) {
        // Both finish calls run whichever one was active, so one handler serves refresh and
        // load-more.
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        // An empty page during load-more leaves the current items untouched. An empty refresh
        // clears the list and shows the empty view.
        if (baseInfoList.isEmpty()) {
            if (!isLoadMore) {
                mFriendListAdapter.setList(null);
                showEmptyView();
            }
        } else {
            if (isLoadMore) {
                mFriendListAdapter.addData(baseInfoList);
            } else {
                // Refresh replaces the whole list, and load-more appends, so page results
                // accumulate until the next refresh.
                mFriendListAdapter.setNewInstance(baseInfoList);
            }
        }
    }

    private void showEmptyView() {
        // Inflated and wired only once, then set again as the adapter's empty view on each call,
        // so the listeners are never bound twice.
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.view_popular_empty, null);
            TextView mMatchNewFriendTv = emptyView.findViewById(R.id.mMatchNewFriendTv);
            TextView mChangeFilterTv = emptyView.findViewById(R.id.mChangeFilterTv);
            mChangeFilterTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // Only posts ShowFilterPageEvent; opening the filter page is left to whichever
                    // subscriber handles it.
                    EventBus.getDefault().post(new ShowFilterPageEvent());
                }
            });
            mMatchNewFriendTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // Turns on random mode before autoRefresh, so the resulting onRefresh calls
                    // getRandomFriend with isLoadMore false.
                    isRandomProfileType = true;
                    mSrl.autoRefresh();
                }
            });
        }
        mFriendListAdapter.setEmptyView(emptyView);
    }

    private void checkPermission() {
        // The discoverPage flag is set and saved before the dialog is shown. Later calls with the
        // permission still missing return early, so this prompt appears at most once per stored
        // record.
        PermissionReqRecord record = Hawk.get("KEY_PERMISSION_REQ_RECORD", PermissionReqRecord.getDefault());
        boolean locationGranted = ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!locationGranted) {
            if (!record.isDiscoverPage()) {
                record.setDiscoverPage(true);
                Hawk.put("KEY_PERMISSION_REQ_RECORD", record);
            } else {
                return;
            }

            // Not cancelable, so the user has to pick a button. Both buttons lead to a location
            // update, through the dispatcher or directly.
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_gps_permission) {
                @Override
                public void onBind(CustomDialog dialog, View v) {
                    TextView okTv = v.findViewById(R.id.mOkTv);
                    TextView maybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);
                    okTv.setOnClickListener((view) -> {
                        dialog.dismiss();
                        // If both location permissions are already held, the dispatcher calls
                        // requestLocationPermission directly. Otherwise it requests them with code
                        // 12, and the answer comes back through onRequestPermissionsResult.
                        PopularFragmentPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(PopularFragment.this);

                    });
                    maybeLaterTv.setOnClickListener(view -> {
                        dialog.dismiss();
                        mPresenter.updateLocation();
                    });
                }
            }).setCancelable(false).setMaskColor(getResources().getColor(R.color.C_8C262626)).setEnterAnimDuration(100).setExitAnimDuration(100);
        }
    }

    //请求定位权限
    public void requestLocationPermission() {
        // The dispatcher calls this when both permissions are held or have just been granted.
        mPresenter.updateLocation();
    }

    //权限被拒绝，但可再次请求
    public void onLocationPermissionDenied() {
        // Reached on a denial that can still be asked again; the location update runs anyway,
        // without the permission.
        mPresenter.updateLocation();
    }

    //权限被拒绝，且不可再次请求
    public void onLocationPermissionNeverDenied() {
        Context context = getContext();
        // Without a context the permission check cannot run, so the update happens directly.
        if (context == null) {
            mPresenter.updateLocation();
            return;
        }
        // Unlike the checks above, this one requires both fine and coarse location; if either is
        // missing, the settings dialog is shown instead of updating.
        boolean locationGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!locationGranted) {
            showDeniedDialog();
        } else {
            mPresenter.updateLocation();
        }
    }

    /**
     * Set when the user leaves for the app settings page. onResume clears it once and then asks
     * for a location update.
     */
    private boolean isGoSettingPageOpenPermission = false;

    public void showDeniedDialog() {
        TextInfo okInfo = new TextInfo();
        TextInfo cancelInfo = new TextInfo();
        okInfo.setFontColor(ColorUtils.getColor(R.color.C_974DFF));
        cancelInfo.setFontColor(ColorUtils.getColor(R.color.C_BFBFBF));
        MessageDialog.build().setTitle("Location Service Disabled").setMessage("In order to meet and search people nearby you need to enable your location.").setOkButton("Go Settings").setCancelButton("cancel").setOkTextInfo(okInfo).setCancelTextInfo(cancelInfo).setCancelButtonClickListener((dialog, v) -> {
            // The cancel button still updates location, so the flow never ends without an update
            // request.
            mPresenter.updateLocation();
            return false;
        }).setOkButtonClickListener((dialog, v) -> {
            isGoSettingPageOpenPermission = true;
            PermissionUtils.launchAppDetailsSettings();
            return false;
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dispatcher handles only request code 12 and ignores any other code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // delegate the permission handling to the dispatcher
        PopularFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onPopularFriendLoadFailed(int code, boolean isLoadMore) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        // Any code other than 101 or 404 only stops the spinners.
        switch (code) {
            case 101:
                // For 101 with an empty list, a non-empty presenter cache is shown. If there is no
                // cache, the dialog and empty view appear. For 101 with items on screen, the
                // dialog is shown and the current items are cached, so a later 101 on an empty
                // adapter can restore them.
                if (mFriendListAdapter.getData().isEmpty()) {
                    List<FriendBaseInfo> cacheList = mPresenter.getCachedPopularFriendData();
                    if (cacheList == null || cacheList.isEmpty()) {
                        showCountLimitDialog();
                        showEmptyView();
                    } else {
                        mFriendListAdapter.setList(cacheList);
                    }
                } else {
                    showCountLimitDialog();
                    mPresenter.cachePopularFriendData(mFriendListAdapter.getData());
                }
                break;
            case 404:
                // The error view offers a retry that calls autoRefresh, which reloads in the
                // current mode.
                showNetworkErrorView();
                break;
        }
    }

    @Override
    public void onRandomFriendLoadFailed(int code, boolean isLoadMore) {
        // Random-mode failures get exactly the same handling as filtered ones.
        onPopularFriendLoadFailed(code, isLoadMore);
    }

    @Override
    public void onRandomFriendLoadSuccess(List<FriendBaseInfo> baseInfoList, boolean isLoadMore) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        // Random mode stays on until a filtered reload resets it, so later refreshes and
        // load-mores keep using getRandomFriend.
        isRandomProfileType = true;
        // No empty-list check here, so an empty random page just leaves an empty list, or an
        // unchanged one on load-more.
        if (isLoadMore) {
            mFriendListAdapter.addData(baseInfoList);
        } else {
            mFriendListAdapter.setList(baseInfoList);
        }
    }

    private void showCountLimitDialog() {
        // Cancelable. The membership button opens mVIPLauncher and then dismisses the dialog, and
        // the close icon only dismisses it.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_count_limit) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView vipGuideTv = v.findViewById(R.id.mVipGuideTv);
                ImageView closeIv = v.findViewById(R.id.mCloseIv);
                vipGuideTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        mVIPLauncher.launch(0);
                        dialog.dismiss();
                    }
                });
                closeIv.setOnClickListener(view -> dialog.dismiss());
            }
        }).setCancelable(true).setEnterAnimDuration(300).setExitAnimDuration(300).setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Starts false, so the first load uses the parent's filter. Only refreshDataByNewFilter and
     * onResume set it back to false.
     */
    private boolean isRandomProfileType = false;

    private void showNetworkErrorView() {
        // Inflated only once, like the empty view, and set as the adapter's empty view, replacing
        // whatever was there.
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

    @Override
    public void loadData() {
        // Goes through autoRefresh, so the first load shows the refresh animation and runs
        // onRefresh in the current mode.
        mSrl.autoRefresh();
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_popular;
    }

    @Override
    public DiscoverPresenter initPresenter() {
        return new DiscoverPresenter();
    }

    public void refreshDataByNewFilter() {
        // Leaves random mode before refreshing, so onRefresh asks for filtered friends.
        isRandomProfileType = false;
        mSrl.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles the return from the settings page opened by showDeniedDialog.
        if (isGoSettingPageOpenPermission) {
            isGoSettingPageOpenPermission = false;
            mPresenter.updateLocation();
        }
        DiscoverFragment discoverFragment = (DiscoverFragment) getParentFragment();
        // A pending filter reload runs only while nothing is loading. If a refresh or load-more is
        // active, delayRefresh stays true until a later resume. It calls the presenter directly,
        // so no refresh animation plays.
        if (delayRefresh && discoverFragment != null) {
            if (!mSrl.isRefreshing() && !mSrl.isLoading()) {
                delayRefresh = false;
                isRandomProfileType = false;
                mPresenter.getPopularFriend(discoverFragment.getFilterParams(), false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterChangedEvent(FilterChangedEvent event) {
        // Events for page index 1 are ignored, and so are events before isLoadData is true.
        // Otherwise the reload waits for onResume.
        if (event.getCurrentPageIndex() == 1) {
            return;
        }
        if (!isLoadData) {
            return;
        }
        delayRefresh = true;
    }

    private boolean delayRefresh;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends placeholder profile data built from the list item. The result is the user id from the
     * returned intent, or -1 when the result is not OK, there is no intent, or the extra is
     * missing.
     */
    private final ActivityResultLauncher<FriendBaseInfo> mDetailLauncher = registerForActivityResult(new ActivityResultContract<FriendBaseInfo, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, FriendBaseInfo input) {
            Intent intent = new Intent(requireContext(), DetailActivity.class);
            intent.putExtra("KEY_PLACEHOLDER_DATA", new ProfilePlaceholderData(input.getNickname(), input.getAge(), input.getGender(), input.getRelationship(), input.getCountry(), input.getState(), input.getCity(), input.getId(), input.getAvatar()));
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getIntExtra("KEY_USER_ID", -1);
            }
            return -1;
        }
    }, integer -> {
        // Removes the first item whose id matches, and shows the empty view if that leaves the
        // list empty. Returning right after the removal stops the loop over the list it just
        // changed.
        if (integer != -1) {
            for (FriendBaseInfo f : mFriendListAdapter.getData()
            ) {
                if (f.getId() == integer.intValue()) {
                    mFriendListAdapter.remove(f);
                    if (mFriendListAdapter.getData().isEmpty()) {
                        showEmptyView();
                    }
                    return;
                }
            }

        }
    });

    /**
     * The input value is ignored; the intent always carries feature index 4. An OK result maps to
     * 1, and any other result maps to 0.
     */
    private final ActivityResultLauncher<Integer> mVIPLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            Intent intent = new Intent(requireContext(), DialogMembershipActivity.class);
            intent.putExtra("FEATURE_INDEX_KEY", 4);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK) {
                return 1;
            }
            return 0;
        }
    }, integer -> {
        if (integer == 1) {
        }
    });

    /**
     * Passes ChatObjInfo to ChatActivity. An OK result yields the HX_USER_ID string, and anything
     * else yields null.
     */
    private final ActivityResultLauncher<ChatObjInfo> mSendMsgLauncher = registerForActivityResult(new ActivityResultContract<ChatObjInfo, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ChatObjInfo input) {
            Intent intent = new Intent(requireContext(), ChatActivity.class);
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
    }, s -> {
        // A null or empty id means no removal. Otherwise only the first profile with that HX user
        // name is removed, and the break ends the loop over the changed list.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        for (FriendBaseInfo f : mFriendListAdapter.getData()
        ) {
            if (f.getHxUserName().equals(s)) {
                mFriendListAdapter.remove(f);
                break;
            }
        }
    });
}
