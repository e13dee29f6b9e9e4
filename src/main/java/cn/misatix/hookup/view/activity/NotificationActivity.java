/*
 * Lists system notifications inside a MultiStateView with pull-to-refresh and load-more, paging
 * through NotificationPresenter. initView wires item clicks, retry, clear-all and back, then
 * starts the first load. Presenter callbacks fill the adapter and switch between the loading,
 * empty, error and content states, and they also show or hide the clear button. Tapping a
 * notification routes by its type to an in-app screen, an ACTION_VIEW intent or WebActivity. When
 * a profile opened from a notification returns a user id, that user's notifications are removed
 * and the presenter is told. finish returns a summary of the first remaining notification as the
 * result.
 */
package cn.misatix.hookup.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.event.ReadMsgEvent;
import cn.misatix.hookup.net.response.NotificationCountResp;
import cn.misatix.hookup.net.response.SysNotificationResp;
import cn.misatix.hookup.presenter.NotificationPresenter;
import cn.misatix.hookup.presenter.contact.NotificationContact;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.adapter.SysNotificationAdapter;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;
import com.kennyc.view.MultiStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class NotificationActivity extends BaseMvpActivity<NotificationContact.View, NotificationPresenter> implements NotificationContact.View {

    private final SysNotificationAdapter mSysNotificationAdapter = new SysNotificationAdapter(null);
    private MultiStateView mMultiStateView;
    private SmartRefreshLayout mSrl;
    private TextView mRightTv;
    /**
     * Holds the time of the last accepted item click, used for a one-second debounce. Because it
     * starts at 0, the first tap always passes.
     */
    private long mLastClickTime;
    /**
     * The result extra under which finish returns a LastNotify.
     */
    public static final String EXT_KEY_LAST_NOTIFICATION = "EXT_KEY_LAST_NOTIFICATION";
    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing DetailActivity in the task to the front and
     * clears any activities above it. parseResult yields the returned KEY_USER_ID only on
     * RESULT_OK with an intent, and -1 otherwise.
     */
    private final ActivityResultLauncher<ProfilePlaceholderData> mUserDetailLauncher = registerForActivityResult(new ActivityResultContract<ProfilePlaceholderData, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, ProfilePlaceholderData input) {
            Intent intent = new Intent(NotificationActivity.this, DetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_PLACEHOLDER_DATA", input);
            return intent;
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    return intent.getIntExtra("KEY_USER_ID", -1);
                }
            }
            return -1;
        }
    }, userId -> {
        // -1 means no user id came back, so there is nothing to remove.
        if (userId == -1) {
            return;
        }
        List<SysNotificationResp> mData = mSysNotificationAdapter.getData();
        if (mData.isEmpty()) {
            return;
        }
        // Matches are collected first and removed after the loop, so the list is never changed
        // while the loop walks it by index.
        List<SysNotificationResp> needDeleteData = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            SysNotificationResp notificationBean = mData.get(i);
            SysNotificationResp.FromUser fromUser = notificationBean.getFromUser();
            if (fromUser == null) {
                continue;
            }
            if (fromUser.getId() == userId) {
                needDeleteData.add(notificationBean);
            }
        }
        for (SysNotificationResp deleteResp : needDeleteData) {
            mSysNotificationAdapter.remove(deleteResp);
        }
        // If the removal emptied the list, emptyMsgSuccess is reused to show the EMPTY state and
        // hide the clear button, without calling the presenter's emptyMsg.
        if (mSysNotificationAdapter.getData().isEmpty()) {
            emptyMsgSuccess();
        }
        if (!needDeleteData.isEmpty()) {
            // Only the first removed notification's getFromUserId is reported to the presenter.
            mPresenter.hasBeenLocked(needDeleteData.get(0).getFromUserId());
        }
    });

    @Override
    public NotificationPresenter initPresenter() {
        return new NotificationPresenter();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ConstraintLayout titleBarCl = findViewById(R.id.mTitleBarCl);
        ImageView backIv = findViewById(R.id.mBackIv);
        TextView titleTv = findViewById(R.id.mTitleTv);
        mRightTv = findViewById(R.id.mRightTv);
        mMultiStateView = findViewById(R.id.mMultiStateView);
        mSrl = findViewById(R.id.mSrl);
        RecyclerView notificationRlv = findViewById(R.id.mNotificationRlv);
        titleBarCl.setPadding(0, titleBarCl.getPaddingTop() + BarUtils.getStatusBarHeight(), 0, titleBarCl.getPaddingBottom());
        TextView retryTv = findViewById(R.id.mRetryTv);
        titleTv.setText(getString(R.string.notifications));
        notificationRlv.setAdapter(mSysNotificationAdapter);

        mSysNotificationAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Taps less than 1000 ms apart are dropped. For example, taps at 5000 ms and 5600 ms
            // leave the second ignored, while a tap at 6100 ms is accepted.
            if (System.currentTimeMillis() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = System.currentTimeMillis();

            SysNotificationResp notificationBean = mSysNotificationAdapter.getItem(position);
            //跳转情况
            //APP 外跳转：直接跳转到链接地址
            //APP 内跳转：H5页面、组件（通过URL地址中的字段判断）
            switch (notificationBean.getType()) {
                // Type 2 goes to an in-app screen, 3 opens the URL outside the app and 4 opens it
                // in WebActivity. Any other type does nothing.
                case 2:
                    jumpInApp(notificationBean);
                    break;
                case 3:
                    jumpOutApp(notificationBean);
                    break;
                case 4:
                    jumpInAppByUrl(notificationBean);
                    break;
                default:
                    break;
            }
        });

        // Retry shows the loading state, then reloads the first page.
        retryTv.setOnClickListener(v -> {
            mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            mPresenter.loadSysMsg(false);
        });

        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mPresenter.loadSysMsg(true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPresenter.loadSysMsg(false);
            }
        });
        mRightTv.setOnClickListener(v -> {
            // The loading dialog is shown before the clear request. On success, emptyMsgSuccess
            // clears the list.
            showLoadingDialog(this, null);
            mPresenter.emptyMsg();
        });

        backIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });

        // The first page loads directly here rather than through the refresh layout, so no refresh
        // animation runs.
        mPresenter.loadSysMsg(false);
    }

    @Override
    public int statusBarColor() {
        return ContextCompat.getColor(this, R.color.C_EDEDED);
    }

    private void jumpInAppByUrl(SysNotificationResp notificationBean) {
        String jumpUrl = notificationBean.getJumpUrl();
        // A null or empty URL is ignored. Otherwise the URL is passed to WebActivity under "URL".
        if (StringUtils.isEmpty(jumpUrl)) {
            return;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("URL", jumpUrl);
        startActivity(intent);
    }

    private void jumpOutApp(SysNotificationResp notificationBean) {
        if (StringUtils.isEmpty(notificationBean.getJumpUrl())) {
            return;
        }
        // startActivity throws when no app can handle the URI. That failure is only logged, and
        // the tap does nothing.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(notificationBean.getJumpUrl()));
            startActivity(intent);
        } catch (Exception e) {
            L.d("jump failed");
        }

    }

    private void jumpInApp(SysNotificationResp notificationBean) {
        if (StringUtils.isEmpty(notificationBean.getJumpUrl())) {
            return;
        }
        // The jump URL is matched as a route key. Unknown keys are ignored.
        switch (notificationBean.getJumpUrl()) {
            case "user_profile":
                startActivity(new Intent(this, EditProfileActivity.class));
                break;
            case "user_public_photo":
                startActivity(new Intent(this, PublicPhotoActivity.class));
                break;
            case "user_info":
                // A missing sender aborts the jump. Otherwise the sender's fields are copied into
                // a ProfilePlaceholderData, which the launcher passes to DetailActivity.
                SysNotificationResp.FromUser fromUser = notificationBean.getFromUser();
                if (fromUser == null) {
                    return;
                }
                ProfilePlaceholderData profilePlaceholderData = new ProfilePlaceholderData();
                profilePlaceholderData.setUserId(fromUser.getId());
                profilePlaceholderData.setNickName(fromUser.getNickname());
                profilePlaceholderData.setHead(fromUser.getAvatar());
                profilePlaceholderData.setAge(fromUser.getAge());
                profilePlaceholderData.setCountry(fromUser.getCountryId());
                profilePlaceholderData.setState(fromUser.getStateId());
                profilePlaceholderData.setCity(fromUser.getCityId());
                profilePlaceholderData.setGender(fromUser.getGender());
                profilePlaceholderData.setStatus(fromUser.getRelationship());

                mUserDetailLauncher.launch(profilePlaceholderData);
                break;
            case "user_identity_audit":
                startActivity(new Intent(this, VerifySampleActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSysNotificationLoadSuccess(List<SysNotificationResp> resp, boolean isLoadMore) {
        // Both finish calls run whichever action started the load, so neither indicator is left
        // spinning.
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        // The EMPTY state is set only when no items are shown. An empty load-more page keeps the
        // current list.
        if (resp.isEmpty()) {
            if (mSysNotificationAdapter.getData().isEmpty()&&mSysNotificationAdapter.getData().isEmpty()) {
                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        } else {

            // Date headers are flagged before the page reaches the adapter, so rows are bound with
            // the flag already set.
            resetNotificationDate(resp);
            if (isLoadMore) {
                mSysNotificationAdapter.addData(resp);
            } else {
                mSysNotificationAdapter.setList(resp);
            }
            if (mMultiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            // Every non-empty page posts a ReadMsgEvent(1) on the default EventBus.
            EventBus.getDefault().post(new ReadMsgEvent(1));
        }
        // The clear button is visible only while items exist. Its text and color are reset on
        // every successful load.
        mRightTv.setVisibility(mSysNotificationAdapter.getData().isEmpty() ? View.GONE : View.VISIBLE);
        mRightTv.setText(R.string.empty);
        mRightTv.setTextColor(getColor(R.color.C_262626));
    }

    /**
     * Groups one page by local calendar day and sets showTime on the first item of each day,
     * keeping page order. For example, with A and B on one day and C on the next, A and C get the
     * flag and B does not. Grouping covers only this page, so a day split across two pages also
     * flags the first item of that day on the second page. The flag is only ever set to true,
     * never cleared.
     */
    private void resetNotificationDate(List<SysNotificationResp> resp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Map<String, List<SysNotificationResp>> map = new HashMap<>();
        for (SysNotificationResp notification : resp) {
            // createTime is in seconds. Multiplying by 1000L gives milliseconds as a long, so
            // large values cannot overflow an int.
            String format = dateFormat.format(notification.getCreateTime() * 1000L);
            List<SysNotificationResp> sysNotificationRespList = map.get(format);
            if (sysNotificationRespList == null) {
                sysNotificationRespList = new ArrayList<>();
                sysNotificationRespList.add(notification);
                map.put(format, sysNotificationRespList);
            } else {
                sysNotificationRespList.add(notification);
            }
        }

        Set<Map.Entry<String, List<SysNotificationResp>>> entries = map.entrySet();
        for (Map.Entry<String, List<SysNotificationResp>> entry : entries) {
            entry.getValue().get(0).setShowTime(true);
        }
    }

    @Override
    public void onSysNotificationLoadFailed(int errorCode) {
        mSrl.finishLoadMore();
        mSrl.finishRefresh();
        // An error shows the ERROR state only when nothing is listed. Items already shown stay on
        // screen.
        if (mSysNotificationAdapter.getData().isEmpty()) {
            mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
        }
    }

    @Override
    public void emptyMsgSuccess() {
        // Passing null clears the adapter's list.
        mSysNotificationAdapter.setList(null);
        if (mMultiStateView.getViewState() != MultiStateView.ViewState.EMPTY) {
            mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
        // INVISIBLE keeps the button's space in the title bar, unlike the GONE used when a load
        // finds nothing.
        mRightTv.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_notification;
    }

    /**
     * Any path that calls finish returns RESULT_OK. The LastNotify extra is added only when the
     * list is non-empty and its first item has a sender, taking that sender's nickname and the
     * item's content and creation time.
     */
    @Override
    public void finish() {
        List<SysNotificationResp> notificationBeanList = mSysNotificationAdapter.getData();
        Intent intent = new Intent();
        if (!notificationBeanList.isEmpty()) {
            SysNotificationResp sysNotificationResp = notificationBeanList.get(0);
            SysNotificationResp.FromUser fromUser = sysNotificationResp.getFromUser();
            if (fromUser != null) {
                NotificationCountResp.LastNotify lastNotify = new NotificationCountResp.LastNotify();
                lastNotify.setNickname(fromUser.getNickname());
                lastNotify.setContent(sysNotificationResp.getContent());
                lastNotify.setCreateTime(sysNotificationResp.getCreateTime());
                intent.putExtra(EXT_KEY_LAST_NOTIFICATION, lastNotify);
            }
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
