/*
 * Shows one category of discover users in a refreshable list inside a lazily loaded tab. The
 * integer type, kept in the arguments, picks which of the view model's observable lists the
 * adapter shows and which list change callback is registered. Pull-to-refresh, load-more and the
 * first lazy load all call getFriend with that type. The list callback and the isLoading observer
 * both end the refresh and load-more indicators. Tapping a row opens the user's detail screen, and
 * tapping its chat icon opens a chat with that user.
 */
package cn.misatix.hookup.view.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseLazyMvvmFragment;
import cn.misatix.hookup.bean.UserDetailPreview;
import cn.misatix.hookup.net.response.Discover;
import cn.misatix.hookup.view.activity.CMChatActivity;
import cn.misatix.hookup.view.activity.CMMainActivity;
import cn.misatix.hookup.view.activity.CMUserDetailActivity;
import cn.misatix.hookup.view.adapter.CMFriendListAdapter;
import cn.misatix.hookup.view.widget.DynamicChangeCallback;
import cn.misatix.hookup.view.widget.ItemDecoration;
import cn.misatix.hookup.viewmodel.CMCoreViewModel;

import com.blankj.utilcode.util.SizeUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class CMTypeFragment extends BaseLazyMvvmFragment<CMCoreViewModel> {
    private SmartRefreshLayout mSrl;
    /**
     * Category code read from the arguments in initView: 1, 2 and 3 pick the new, popular and
     * verified lists, and any other value gives the handpicked list to the adapter.
     */
    private int type;
    private CMFriendListAdapter friendListAdapter;

    /**
     * The system restores the fragment through this constructor; the type comes back from the
     * arguments that the other one sets.
     */
    public CMTypeFragment() {
    }

    /**
     * Puts the type into the arguments rather than a field, so it survives recreation through the
     * no-argument constructor.
     */
    public CMTypeFragment(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    protected int contentView() {
        return R.layout.cm_fragment_meet_multi_type;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // requireArguments throws if no arguments were set. getInt returns 0 when the key is
        // absent, which maps to the handpicked list in the adapter.
        type = requireArguments().getInt("type");
        mSrl = view.findViewById(R.id.mSrl);
        RecyclerView mRlv = view.findViewById(R.id.mRlv);
        // Converts 10 dp to pixels, e.g. 30 px on a 3x density screen.
        mRlv.addItemDecoration(new ItemDecoration((int) SizeUtils.dp2px(10)));

        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh passes false, while load-more and loadData pass true.
                mViewModel.getFriend(type, false);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mViewModel.getFriend(type, true);
            }

        });

        friendListAdapter = new CMFriendListAdapter(type == 1 ? mViewModel.mNewFriendList : type == 2 ? mViewModel.mPopularFriendList
                : type == 3 ? mViewModel.mVerifiedFriendList : mViewModel.mHandpickFriendList);
        mRlv.setAdapter(friendListAdapter);
        // With no animator, the item notifications sent by DynamicChangeCallback redraw rows
        // without animation.
        mRlv.setItemAnimator(null);

        friendListAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // getActivity returns null once the fragment is detached, and the click is then
            // ignored. The cast assumes the host is CMMainActivity.
            CMMainActivity activity = (CMMainActivity) getActivity();
            if (null == activity) return;
            Discover.DiscoverUser user = friendListAdapter.getItem(position);
            Intent intent = new Intent(activity, CMUserDetailActivity.class);
            intent.putExtra("EXT_KEY_PREVIEW_DATA", new UserDetailPreview(user.getNickname(), user.getAge(), user.getId(),
                    user.isVerified(), user.isVip(), user.getAvatarUrl(), user.getHxUserId()));
            startActivity(intent);
        });

        // Only views registered here reach the child click listener, so the switch has the chat
        // icon as its only case.
        friendListAdapter.addChildClickViewIds(R.id.mGoChatIv);
        friendListAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            switch (view1.getId()) {
                case R.id.mGoChatIv:
                    CMMainActivity activity = (CMMainActivity) getActivity();
                    if (null == activity) return;
                    Intent intent = new Intent(activity, CMChatActivity.class);
                    intent.putExtra("EXT_KEY_NICKNAME", friendListAdapter.getItem(position).getNickname());
                    intent.putExtra("EXT_KEY_HX_USER_ID", friendListAdapter.getItem(position).getHxUserId());
                    startActivity(intent);
                    break;
            }
        });

    }

    @Override
    public CMCoreViewModel initViewModel() {
        // The provider is scoped to this fragment, so each tab gets its own CMCoreViewModel and
        // its own lists.
        return new ViewModelProvider(this).get(CMCoreViewModel.class);
    }

    @Override
    public void initObserver() {
        // Reads type, friendListAdapter and mSrl, which initView sets, so it relies on initView
        // having run first.
        super.initObserver();

        // Only types 1 to 4 get a callback; other values register none.
        switch (type) {
            case 1:
                mViewModel.mNewFriendList.addOnListChangedCallback(new DynamicChangeCallback<>(friendListAdapter, mSrl));
                break;
            case 2:
                mViewModel.mPopularFriendList.addOnListChangedCallback(new DynamicChangeCallback<>(friendListAdapter, mSrl));
                break;
            case 3:
                mViewModel.mVerifiedFriendList.addOnListChangedCallback(new DynamicChangeCallback<>(friendListAdapter, mSrl));
                break;
            case 4:
                mViewModel.mHandpickFriendList.addOnListChangedCallback(new DynamicChangeCallback<>(friendListAdapter, mSrl));
                break;
        }

        mViewModel.isLoading.observe(this, aBoolean -> {
            // Both indicators are ended when loading stops, whichever one started it.
            if (!aBoolean) {
                mSrl.finishRefresh();
                mSrl.finishLoadMore();
            }
        });

        mViewModel.emptyData.observe(this, aBoolean -> {
            // A false value leaves the adapter's empty view as it is.
            if (aBoolean) {
                friendListAdapter.setEmptyView(R.layout.view_empty);
            }
        });
    }

    @Override
    public void loadData() {
        mViewModel.getFriend(type, true);
    }
}
