package cn.misatix.hookup.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseLazyMvpFragment;
import cn.misatix.hookup.bean.JustBaseHxInfo;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.HxUserInfo;
import cn.misatix.hookup.event.BlockEvent;
import cn.misatix.hookup.event.ChatStatusChangeEvent;
import cn.misatix.hookup.event.ReadMsgEvent;
import cn.misatix.hookup.event.RefreshConversationListEvent;
import cn.misatix.hookup.net.response.NotificationCountResp;
import cn.misatix.hookup.presenter.ConversationPresenter;
import cn.misatix.hookup.presenter.contact.ConversationContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.KissActivity;
import cn.misatix.hookup.view.activity.LikeActivity;
import cn.misatix.hookup.view.activity.NotificationActivity;
import cn.misatix.hookup.view.activity.SuperLikeActivity;
import cn.misatix.hookup.view.activity.TeamActivity;
import cn.misatix.hookup.view.activity.VisitorsActivity;
import cn.misatix.hookup.view.adapter.ConversationAdapter;
import cn.misatix.hookup.view.adapter.ConversationSearchAdapter;
import cn.misatix.hookup.view.widget.CompatAlertDialog;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.orhanobut.hawk.Hawk;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Conversations tab: entries to the interaction screens (with their unread counts from the shared
 * NotificationCountResp), the notification and team rows, a search box over the loaded
 * conversations, and the chat list itself.
 */
public class ConversationFragment extends BaseLazyMvpFragment<ConversationContact.View, ConversationPresenter>
        implements ConversationContact.View {

    private SmartRefreshLayout mSrl;
    private RecyclerView mSearchRlv;
    private EditText mSearchEt;
    private TextView mLikeCountTv;
    private TextView mSuperLikeCountTv;
    private TextView mKissCountTv;
    private TextView mVisitorsCountTv;
    private TextView mNotificationCountTv;
    private TextView mNotificationContentTv;
    private TextView mTeamCountTv;
    private final ConversationAdapter mConversationAdapter = new ConversationAdapter(null);
    private final ConversationSearchAdapter mSearchAdapter = new ConversationSearchAdapter(null);

    /**
     * ChatActivity hands back HX_USER_ID when the partner was deleted (locked or blocked), so the
     * conversation goes too.
     */
    private final ActivityResultLauncher<String> mChatLauncher = registerForActivityResult(new ActivityResultContract<String, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, String hxUserId) {
            HxUserInfo info = DB.getInstance().getAppDB().hxUserInfoDao().getHxUserInfo(hxUserId);
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra(ChatActivity.CHAT_BASE_KEY, new JustBaseHxInfo(info == null ? "" : info.hxAvatar,
                    info == null ? hxUserId : info.hxNickName, hxUserId));
            intent.putExtra(ChatActivity.KEY_FINISH_REFRESH_LIST, true);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            return resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra(ChatActivity.HX_USER_ID) : null;
        }
    }, hxUserId -> {
        if (!TextUtils.isEmpty(hxUserId)) deleteConversation(hxUserId);
    });

    private final ActivityResultLauncher<Integer> mNotificationLauncher = registerForActivityResult(new ActivityResultContract<Integer, NotificationCountResp.LastNotify>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            return new Intent(context, NotificationActivity.class);
        }

        @Override
        public NotificationCountResp.LastNotify parseResult(int resultCode, @Nullable Intent intent) {
            return resultCode == Activity.RESULT_OK && intent != null ? intent.getParcelableExtra(NotificationActivity.EXT_KEY_LAST_NOTIFICATION) : null;
        }
    }, lastNotify -> {
        NotificationCountResp all = HookupApp.getInstance().getAllNotification();
        if (all != null) all.setNotify(lastNotify);
    });

    @Override
    protected int contentView() {
        return R.layout.fragment_conversation;
    }

    @Override
    public ConversationPresenter initPresenter() {
        return new ConversationPresenter();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        mSrl = view.findViewById(R.id.mSrl);
        RecyclerView mConversationRlv = view.findViewById(R.id.mConversationRlv);
        mSearchRlv = view.findViewById(R.id.mSearchRlv);
        mSearchEt = view.findViewById(R.id.mSearchEt);
        mLikeCountTv = view.findViewById(R.id.mLikeCountTv);
        mSuperLikeCountTv = view.findViewById(R.id.mSuperLikeCountTv);
        mKissCountTv = view.findViewById(R.id.mKissCountTv);
        mVisitorsCountTv = view.findViewById(R.id.mVisitorsCountTv);
        mNotificationCountTv = view.findViewById(R.id.mNotificationCountTv);
        mNotificationContentTv = view.findViewById(R.id.mNotificationContentTv);
        mTeamCountTv = view.findViewById(R.id.mTeamCountTv);
        TextView mTeamContentTv = view.findViewById(R.id.mTeamContentTv);
        mTeamContentTv.setText(getString(R.string.team_msg_1, AppUtils.getAppName()));

        mConversationRlv.setAdapter(mConversationAdapter);
        mSearchRlv.setAdapter(mSearchAdapter);
        mSrl.setEnableLoadMore(false);
        mSrl.setOnRefreshListener(refreshLayout -> mPresenter.getAllConversation());
        mConversationAdapter.setOnItemClickListener((adapter, v, position) ->
                mChatLauncher.launch(mConversationAdapter.getItem(position).conversationId()));
        mSearchAdapter.setOnItemClickListener((adapter, v, position) ->
                mChatLauncher.launch(mSearchAdapter.getItem(position).conversationId()));
        mConversationAdapter.setOnItemLongClickListener((adapter, v, position) -> {
            String hxUserId = mConversationAdapter.getItem(position).conversationId();
            CompatAlertDialog.fixShow(new AlertDialog.Builder(requireContext())
                    .setCancelable(true)
                    .setMessage("Delete this conversation?")
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                        dialog.dismiss();
                        deleteConversation(hxUserId);
                    }).create());
            return true;
        });

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });

        view.findViewById(R.id.mLikeFl).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Intent intent = new Intent(requireContext(), LikeActivity.class);
                intent.putExtra(LikeActivity.UN_READ_MSG_COUNT_KEY, HookupApp.getInstance().getAllNotification());
                startActivity(intent);
            }
        });
        view.findViewById(R.id.mSuperLikeFl).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Intent intent = new Intent(requireContext(), SuperLikeActivity.class);
                intent.putExtra(SuperLikeActivity.UN_READ_MSG_COUNT_KEY, HookupApp.getInstance().getAllNotification());
                startActivity(intent);
            }
        });
        view.findViewById(R.id.mKissFl).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                startActivity(new Intent(requireContext(), KissActivity.class));
            }
        });
        view.findViewById(R.id.mVisitorsFl).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                startActivity(new Intent(requireContext(), VisitorsActivity.class));
            }
        });
        view.findViewById(R.id.mNotificationLl).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                mNotificationLauncher.launch(0);
            }
        });
        view.findViewById(R.id.mTeamLl).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The team messages count as read once opened; MainPresenter reads this map per user.
                Map<Integer, Boolean> showTeamMap = Hawk.get("KEY_MAP_IS_SHOW_TEAM_NOTIFICATION", new HashMap<>());
                showTeamMap.put(UserUtil.getInstance().latestUserDetail().getId(), true);
                Hawk.put("KEY_MAP_IS_SHOW_TEAM_NOTIFICATION", showTeamMap);
                NotificationCountResp all = HookupApp.getInstance().getAllNotification();
                if (all != null) all.setTeamNum(0);
                startActivity(new Intent(requireContext(), TeamActivity.class));
            }
        });
    }

    @Override
    public void loadData() {
        refreshEntries(HookupApp.getInstance().getAllNotification());
        mPresenter.getAllConversation();
        mPresenter.checkNotificationStatus();
    }

    @Override
    public void onResume() {
        boolean loaded = isLoadData;
        super.onResume();
        // Each return to the tab reloads the list, so new messages and read states show.
        if (loaded) mPresenter.getAllConversation();
    }

    /**
     * Back first closes an open search; false lets MainActivity handle the press.
     */
    public boolean onBackPressed() {
        if (mSearchEt == null || mSearchEt.getText().length() == 0) {
            return false;
        }
        mSearchEt.setText("");
        return true;
    }

    private void search(String key) {
        if (key.isEmpty()) {
            mSearchRlv.setVisibility(View.GONE);
            mSrl.setVisibility(View.VISIBLE);
            return;
        }
        List<EMConversation> result = new ArrayList<>();
        for (EMConversation conversation : mConversationAdapter.getData()) {
            HxUserInfo info = DB.getInstance().getAppDB().hxUserInfoDao().getHxUserInfo(conversation.conversationId());
            String name = info == null || info.hxNickName == null ? conversation.conversationId() : info.hxNickName;
            if (name.toLowerCase().contains(key.toLowerCase())) {
                result.add(conversation);
            }
        }
        mSearchAdapter.setList(result);
        mSearchRlv.setVisibility(View.VISIBLE);
        mSrl.setVisibility(View.GONE);
    }

    private void deleteConversation(String hxUserId) {
        int position = indexOf(hxUserId);
        if (position >= 0) mPresenter.deleteConversation(hxUserId, position);
    }

    private int indexOf(String hxUserId) {
        List<EMConversation> data = mConversationAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).conversationId().equals(hxUserId)) return i;
        }
        return -1;
    }

    private void refreshEntries(NotificationCountResp resp) {
        if (mLikeCountTv == null) return;
        setCount(mLikeCountTv, resp == null ? 0 : resp.getLikeEdNum() + resp.getMatchNum());
        setCount(mSuperLikeCountTv, resp == null ? 0 : resp.getSuperLikeEdNum());
        setCount(mKissCountTv, resp == null ? 0 : resp.getKissEdNum());
        setCount(mVisitorsCountTv, resp == null ? 0 : resp.getVisitorsEdNum());
        setCount(mNotificationCountTv, resp == null ? 0 : resp.getNotifyNum());
        setCount(mTeamCountTv, resp == null ? 0 : resp.getTeamNum());
        NotificationCountResp.LastNotify notify = resp == null ? null : resp.getNotify();
        mNotificationContentTv.setText(notify == null ? "" : TextUtils.isEmpty(notify.getNickname()) ? notify.getContent() : notify.getNickname() + ": " + notify.getContent());
    }

    private void setCount(TextView countTv, int count) {
        countTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        countTv.setText(count > 99 ? "99+" : "" + count);
    }

    /**
     * The chat part of the shared unread total follows the SDK's count.
     */
    private void syncUnreadHxMsg() {
        NotificationCountResp all = HookupApp.getInstance().getAllNotification();
        if (all != null) all.setUnReadHxMsg(EMClient.getInstance().chatManager().getUnreadMessageCount());
    }

    @Override
    public void loadAllConversationSuccess(List<EMConversation> allConversations) {
        mSrl.finishRefresh();
        mConversationAdapter.setList(allConversations);
        if (mSearchEt.getText().length() > 0) search(mSearchEt.getText().toString().trim());
        syncUnreadHxMsg();
    }

    @Override
    public void loadAllConversationFailed() {
        mSrl.finishRefresh();
        mConversationAdapter.setList(null);
        syncUnreadHxMsg();
    }

    @Override
    public int existConversion() {
        return mConversationAdapter.getData().size();
    }

    @Override
    public void onDeleteConversationSuccess(String hxKey, int listPosition) {
        // The list may have reloaded while the SDK deleted, so the row is found again by its key.
        int position = indexOf(hxKey);
        if (position >= 0) mConversationAdapter.removeAt(position);
        if (mSearchEt.getText().length() > 0) search(mSearchEt.getText().toString().trim());
        syncUnreadHxMsg();
    }

    @Override
    public void onHxUserInfoFixSuccess() {
        mConversationAdapter.notifyDataSetChanged();
    }

    @Override
    public void showNotificationConfigDialog() {
        if (!isAdded()) return;
        CompatAlertDialog.fixShow(new AlertDialog.Builder(requireContext())
                .setCancelable(true)
                .setTitle(getString(R.string.notifications))
                .setMessage("Turn on notifications so you don't miss new messages and matches.")
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("Go Settings", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.launchAppDetailsSettings();
                }).create());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshConversationListEvent(RefreshConversationListEvent event) {
        mPresenter.getAllConversation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatStatusChangeEvent(ChatStatusChangeEvent event) {
        mConversationAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockEvent(BlockEvent event) {
        deleteConversation(event.getHxName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCountUpdateEvent(NotificationCountResp resp) {
        refreshEntries(resp);
    }

    /**
     * A list screen that loaded its items has marked them read on the server (types: 1
     * notifications, 2 liked me, 4 matched, 5 kissed me, 6 visitors, 7 super-liked me).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadMsgEvent(ReadMsgEvent event) {
        NotificationCountResp all = HookupApp.getInstance().getAllNotification();
        if (all == null) return;
        switch (event.getType()) {
            case 1:
                all.setNotifyNum(0);
                break;
            case 2:
                all.setLikeEdNum(0);
                break;
            case 4:
                all.setMatchNum(0);
                break;
            case 5:
                all.setKissEdNum(0);
                break;
            case 6:
                all.setVisitorsEdNum(0);
                break;
            case 7:
                all.setSuperLikeEdNum(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
