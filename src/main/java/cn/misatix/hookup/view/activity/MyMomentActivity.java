/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, fetching pages through
 * PostPresenter and rendering them with MomentAdapter. initView wires the refresh layout, the
 * create-post button, and item and like clicks. The presenter answers through
 * onMyPostListLoadSuccess, likePostSuccess and likePostFailed. A refresh calls getMyPost(false)
 * and replaces the list, while load-more calls getMyPost(true) and appends to it. The empty view
 * and the network error view are each inflated once and then reused as the adapter's empty view.
 */
package cn.misatix.hookup.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.presenter.PostPresenter;
import cn.misatix.hookup.presenter.contact.PostContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.adapter.MomentAdapter;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.noober.background.drawable.DrawableCreator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

public class MyMomentActivity extends BaseMvpActivity<PostContact.View, PostPresenter> implements PostContact.View {

    private SmartRefreshLayout mSrl;
    private MomentAdapter mMomentAdapter;
    private View emptyView;
    private View networkErrorView;
    /**
     * The launcher is registered as a field initializer, so it exists before the activity starts,
     * which the Activity Result API requires. The Integer input is ignored. parseResult maps
     * RESULT_OK to 1 and every other code, including a cancel, to 0.
     */
    private final ActivityResultLauncher<Integer> mCreatePostLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            return new Intent(MyMomentActivity.this, CreatePostActivity.class);
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode != Activity.RESULT_OK) {
                return 0;
            }
            return 1;
        }
    }, result -> {
        // Only a successful create reloads the first page, so the new post shows up without a
        // manual pull.
        if (result == 1) {
            //create post success
            mPresenter.getMyPost(false);
        }
    });

    @Override
    public void initView(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.mMomentRlv);
        ImageView backIv = findViewById(R.id.mBackIv);
        mSrl = findViewById(R.id.mSrl);
        ConstraintLayout titleBarCl = findViewById(R.id.mTitleBarCl);
        TextView titleTv = findViewById(R.id.mTitleTv);
        ImageView rightIv = findViewById(R.id.mRightIv);
        // This is the same view as mSrl, looked up again by the same id.
        SmartRefreshLayout srl = findViewById(R.id.mSrl);
        titleTv.setText(getString(R.string.moments));
        // The status bar height is added to the existing top padding so the title row sits below
        // the status bar. For example, 16 px of padding with a 63 px status bar becomes 79 px.
        titleBarCl.setPadding(0, titleBarCl.getPaddingTop() + BarUtils.getStatusBarHeight(), 0, titleBarCl.getPaddingBottom());
        initCreatePostButtonUIStyle(rightIv);

        // The initial data load comes from here: after a 300 ms delay the layout fires onRefresh,
        // which calls getMyPost(false).
        srl.autoRefresh(300);
        srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getMyPost(true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getMyPost(false);

            }
        });

        // The adapter starts with no data and receives the current user's id from UserUtil.
        mMomentAdapter = new MomentAdapter(null, UserUtil.getInstance().latestUserDetail().getId());
        // With no item animator, notifyItemChanged after a like redraws the row in place without
        // the default change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(mMomentAdapter);

        rightIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The 0 passed here is ignored by createIntent.
                mCreatePostLauncher.launch(0);
            }
        });

        mMomentAdapter.setOnItemClickListener((adapter, view, position) -> {
            Post.PostEntity post = mMomentAdapter.getItem(position);
            Intent intent = new Intent(this, PostDetailActivity.class);
            // The whole clicked post is handed to PostDetailActivity under "EXT_KEY_POST".
            intent.putExtra("EXT_KEY_POST", post);
            startActivity(intent);
        });
        mMomentAdapter.setHideSayHi(true);
        mMomentAdapter.setHideMore(true);
        // Child clicks are delivered only for these two ids, and the listener below checks for the
        // same pair.
        mMomentAdapter.addChildClickViewIds(R.id.mLikeLl, R.id.mLikeCb);
        mMomentAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Post.PostEntity post = mMomentAdapter.getItem(position);
            if (view.getId() == R.id.mLikeCb || view.getId() == R.id.mLikeLl) {
                mPresenter.likePost(post);
            }
        });

        backIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
    }

    private void initCreatePostButtonUIStyle(ImageView mRightIv) {
        mRightIv.setVisibility(View.VISIBLE);
        mRightIv.setImageResource(R.drawable.ic_camera);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(SizeUtils.dp2px(60), SizeUtils.dp2px(36));
        params.topToTop = R.id.mTitleBarCl;
        params.bottomToBottom = R.id.mTitleBarCl;
        params.rightToRight = R.id.mTitleBarCl;
        params.setMarginEnd(SizeUtils.dp2px(20));
        mRightIv.setLayoutParams(params);

        mRightIv.setBackground(new DrawableCreator.Builder()
                .setRipple(true, getColor(R.color.C_FFFFFF))
                .setSolidColor(getColor(R.color.C_FF7500))
                .setCornersRadius(SizeUtils.dp2px(8))
                .build());
        mRightIv.setPadding(SizeUtils.dp2px(20), 0, SizeUtils.dp2px(20), 0);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_my_moment;
    }

    @Override
    public PostPresenter initPresenter() {
        return new PostPresenter();
    }

    @Override
    public void onMyPostListLoadSuccess(List<Post.PostEntity> postEntities, boolean isMore) {
        mSrl.finishLoadMore();
        mSrl.finishRefresh();
        // An empty page shows the empty view only when the adapter holds nothing. An empty
        // load-more page therefore leaves the current list as it is.
        if (postEntities.isEmpty()) {
            if (mMomentAdapter.getData().isEmpty()) {
                showEmptyView();
            }
        } else {
            if (isMore) {
                mMomentAdapter.addData(postEntities);
            } else {
                mMomentAdapter.setList(postEntities);
            }
        }
    }

    private void showEmptyView() {
        // The view is inflated once with no parent and reused on later calls.
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.view_empty_posts, null);
        }
        mMomentAdapter.setEmptyView(emptyView);
    }

    @Override
    public void likePostSuccess(Post.PostEntity post) {
        List<Post.PostEntity> data = mMomentAdapter.getData();
        // A linear search by post id redraws the first matching row. If the post is no longer in
        // the list, nothing is refreshed.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == post.getId()) {
                mMomentAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void likePostFailed(int errorCode, Post.PostEntity post) {
        // Only error code 404 swaps in the network error view. Every other code is ignored here.
        if (errorCode == 404) {
            showNetworkErrorView();
        }
    }

    private void showNetworkErrorView() {
        if (networkErrorView == null) {
            networkErrorView = getLayoutInflater().inflate(R.layout.view_network_error, null);
            TextView retryTv = networkErrorView.findViewById(R.id.mRetryTv);
            retryTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // Retry starts a refresh, which goes through onRefresh to getMyPost(false).
                    mSrl.autoRefresh();
                }
            });
        }
        mMomentAdapter.setEmptyView(networkErrorView);
    }
}
