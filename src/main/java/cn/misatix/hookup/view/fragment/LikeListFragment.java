/*
 * Shows the users who liked one post, as a list of likes in a lazily loaded MVP fragment. The post
 * id comes from the fragment arguments and goes into one request object that every fetch reuses.
 * loadData asks the presenter for the first page, and load-more asks for later pages. Each result
 * is appended to the adapter. When the adapter holds nothing, an empty view or a retry view takes
 * the list's place. Tapping another user's entry opens that user's detail screen.
 */
package cn.misatix.hookup.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseLazyMvpFragment;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.net.request.CommentListReq;
import cn.misatix.hookup.net.response.PostLike;
import cn.misatix.hookup.presenter.PostPresenter;
import cn.misatix.hookup.presenter.contact.PostContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.DetailActivity;
import cn.misatix.hookup.view.activity.PostDetailActivity;
import cn.misatix.hookup.view.adapter.CMPostLikeAdapter;
import cn.misatix.hookup.view.widget.WrapContentLinearLayoutManager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

public class LikeListFragment extends BaseLazyMvpFragment<PostContact.View, PostPresenter> implements PostContact.View {

    public static final String EXT_KEY_POST_ID = "EXT_KEY_POST_ID";

    private CMPostLikeAdapter mLikeAdapter;

    private SmartRefreshLayout mSrl;

    private int mPostId;

    private View emptyView;
    private View networkErrorView;

    /**
     * Shared by the first load, load-more and the retry button, so the post id set in initView
     * reaches all three.
     */
    private final CommentListReq cmLikeListReq = new CommentListReq();


    @Override
    public void initView(View view, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Defaults to 0 when the key is absent, and the load-more listener treats 0 as having
            // no post to fetch.
            mPostId = arguments.getInt(EXT_KEY_POST_ID, 0);
            cmLikeListReq.setPostId(mPostId);
        }

        mSrl = view.findViewById(R.id.mSrl);
        RecyclerView mRlv = view.findViewById(R.id.mRlv);
        mLikeAdapter = new CMPostLikeAdapter(null);
        mRlv.setLayoutManager(new WrapContentLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        mRlv.setAdapter(mLikeAdapter);
        //关闭动画
        mRlv.setItemAnimator(null);

        // Pull-to-refresh is off, so rows are only ever appended by load-more and never reloaded
        // in place.
        mSrl.setEnableRefresh(false);
        mSrl.setOnLoadMoreListener(refreshLayout -> {
            // With no post id, both indicators are closed so the footer spinner does not hang
            // without a request.
            if (mPostId == 0) {
                mSrl.finishLoadMore();
                mSrl.finishRefresh();
                return;
            }
            mPresenter.getPostLikeList(cmLikeListReq, true);
        });

        mLikeAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            PostLike.Rows item = mLikeAdapter.getItem(position);
            // Compares the logged-in user's id with the liker's id, so tapping one's own like does
            // nothing.
            if (UserUtil.getInstance().latestLoginInfo().getUserId() == item.getUserId()) {
                // Own like entry: nothing to open
            } else {
                // Returns once the fragment has no host activity, since requireContext below would
                // throw when detached.
                if ((PostDetailActivity) getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(requireContext(), DetailActivity.class);
                intent.putExtra("KEY_PLACEHOLDER_DATA", new ProfilePlaceholderData(item.getUser().getNickname(), item.getUser().getAge(),
                        item.getUser().getGender(), item.getUser().getRelationship(), item.getUser().getCountryId(), item.getUser().getStateId(),
                        item.getUser().getCityId(), item.getUser().getId(), item.getUser().getAvatarUrl()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void loadData() {
        // Passes false for the first page; the load-more listener passes true for the following
        // pages.
        mPresenter.getPostLikeList(cmLikeListReq, false);
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_recycle_view_cm;
    }

    @Override
    public PostPresenter initPresenter() {
        return new PostPresenter();
    }


    @Override
    public void onPostLikeListLoadSuccess(PostLike list) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        List<PostLike.Rows> rows = list.getRows();
        // An empty page shows the empty view only if nothing was loaded before, so an empty later
        // page keeps the rows already shown.
        if (rows.isEmpty()) {
            if (mLikeAdapter.getData().isEmpty()) {
                showEmptyView();
            }
        } else {
            mLikeAdapter.addData(rows);
        }
    }

    @Override
    public void onPostCommentListLoadFailed(int code) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();

        if (code == 404) {
            if (mLikeAdapter.getData().isEmpty()) {
                showNetworkErrorView();
            }
        }
    }

    private void showEmptyView() {
        // Inflated once and cached; the adapter shows it in place of the list while its data is
        // empty.
        if (null == emptyView) {
            emptyView = getLayoutInflater().inflate(R.layout.view_empty, null);
        }
        mLikeAdapter.setEmptyView(emptyView);
    }

    private void showNetworkErrorView() {
        if (null == networkErrorView) {
            networkErrorView = getLayoutInflater().inflate(R.layout.view_comment_list_network_error, null);
            TextView mRetryTv = networkErrorView.findViewById(R.id.mRetryTv);
            mRetryTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // Retry repeats the first-page request with the same shared request object.
                    mPresenter.getPostLikeList(cmLikeListReq, false);
                }
            });
        }
        mLikeAdapter.setEmptyView(networkErrorView);
    }
}
