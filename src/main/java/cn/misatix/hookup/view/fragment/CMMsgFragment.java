/*
 * Shows the list of chat conversations below a fixed notification row and reloads it on
 * pull-to-refresh and on two EventBus events. The fragment registers with EventBus in initView and
 * unregisters in onDestroy. A tap on a conversation looks up the cached user info in the local
 * database by conversation id and opens the chat. A reload is triggered after a successful login
 * when the list is empty, and after a message is sent to a conversation that is not yet listed.
 */
package cn.misatix.hookup.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvvmFragment;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.HxUserInfo;
import cn.misatix.hookup.event.HxLoginSuccessEvent;
import cn.misatix.hookup.event.SendHxMsgEvent;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.CMChatActivity;
import cn.misatix.hookup.view.activity.CMMainActivity;
import cn.misatix.hookup.view.activity.NotificationActivity;
import cn.misatix.hookup.view.adapter.ConversationAdapter;
import cn.misatix.hookup.view.widget.DynamicChangeCallback;
import cn.misatix.hookup.viewmodel.CMMsgViewModel;

import com.blankj.utilcode.util.AppUtils;
import com.hyphenate.chat.EMConversation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class CMMsgFragment extends BaseMvvmFragment<CMMsgViewModel> {

    private ConversationAdapter mConversationAdapter;
    private SmartRefreshLayout mSrl;

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        // This registration is paired with the unregister call in onDestroy; events posted in
        // between are delivered on the main thread.
        EventBus.getDefault().register(this);

        mSrl = view.findViewById(R.id.mSrl);
        RecyclerView mConversationRlv = view.findViewById(R.id.mConversationRlv);

        // Only pull-to-refresh is enabled, and load-more is turned off below, so each load
        // replaces the whole conversation list.
        mSrl.setOnRefreshListener(refreshLayout -> mViewModel.loadHxConversation());

        mConversationRlv.setAdapter(mConversationAdapter = new ConversationAdapter(mViewModel.mHxConversationList));
        mSrl.setEnableLoadMore(false);
        // The first load starts here, as soon as the view is built.
        mViewModel.loadHxConversation();

        // The notification row is a header, not an item in mHxConversationList. Its text is
        // formatted with the app name.
        View topView = LayoutInflater.from(requireActivity()).inflate(R.layout.view_notification,null);
        mConversationAdapter.addHeaderView(topView);
        TextView mLastMsgTv = topView.findViewById(R.id.mLastMsgTv);
        mLastMsgTv.setText(getString(R.string.team_msg_1, AppUtils.getAppName()));
        topView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                CMMainActivity cmMainActivity = (CMMainActivity) getActivity();
                if (cmMainActivity == null) return;
                startActivity(new Intent(cmMainActivity, NotificationActivity.class));
            }
        });

        mConversationAdapter.setOnItemClickListener((adapter, view1, position) -> {
            CMMainActivity cmMainActivity = (CMMainActivity) getActivity();
            if (cmMainActivity == null){
                return;
            }
            EMConversation conversation = mConversationAdapter.getItem(position);
            // The conversation id is the lookup key; when no cached user info exists, the tap is
            // ignored.
            HxUserInfo hxUserInfo = DB.getInstance().getAppDB().hxUserInfoDao().getHxUserInfo(conversation.conversationId());
            if (hxUserInfo == null){
                return;
            }
            Intent intent = new Intent(cmMainActivity, CMChatActivity.class);
            intent.putExtra("EXT_KEY_NICKNAME",hxUserInfo.hxNickName);
            intent.putExtra("EXT_KEY_HX_USER_ID",conversation.conversationId());
            startActivity(intent);
        });

    }

    @Override
    public void initObserver() {
        super.initObserver();

        mViewModel.mHxConversationList.addOnListChangedCallback(new DynamicChangeCallback<>(mConversationAdapter,mSrl));

        mViewModel.isLoading.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A false value ends both the refresh and load-more indicators.
                if (!aBoolean){
                    mSrl.finishRefresh();
                    mSrl.finishLoadMore();
                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHxLoginSuccessEvent(HxLoginSuccessEvent event){
        // The reload happens only when the list is still empty, so a login after conversations are
        // already shown does not reload them.
        if (event.isSuccess() && mConversationAdapter.getData().isEmpty()){
            mViewModel.loadHxConversation();
        }
    }

    @Override
    public CMMsgViewModel initViewModel() {
        return new ViewModelProvider(this).get(CMMsgViewModel.class);
    }

    @Override
    protected int contentView() {
        return R.layout.cm_fragment_msg;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendHxMsgEvent(SendHxMsgEvent event){
        List<EMConversation> data = mConversationAdapter.getData();
        // The loop scans linearly for the sent message's conversation id. A reload happens only
        // when the id is absent, for example on the first message to a new contact; conversations
        // already listed are not reloaded here.
        boolean isNeedUpdate = true;
        for (EMConversation conversation : data){
            if (conversation.conversationId().equals(event.getConversationId())){
                isNeedUpdate = false;
                break;
            }
        }
        if (isNeedUpdate){
            mViewModel.loadHxConversation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this call, no further events reach the fragment.
        EventBus.getDefault().unregister(this);
    }
}
