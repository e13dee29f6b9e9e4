/*
 * Shows a post's comments in a paged list and lets the user open a commenter's profile, or report
 * or block them. initView reads the post id into the one shared CommentListReq, wires the list,
 * and sets load-more to ask the presenter for the next page. The presenter answers through
 * onPostCommentListLoadSuccess or onPostCommentListLoadFailed, which stop both indicators and then
 * fill the adapter or show an empty or retry view. The report flows go from a bottom dialog to an
 * optional reason dialog and end in mPresenter.report.
 */
package cn.misatix.hookup.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseLazyMvpFragment;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.net.request.AbstractReportReq;
import cn.misatix.hookup.net.request.CommentListReq;
import cn.misatix.hookup.net.request.CommentReportReq;
import cn.misatix.hookup.net.request.UserReportReq;
import cn.misatix.hookup.net.response.PostComment;
import cn.misatix.hookup.presenter.PostPresenter;
import cn.misatix.hookup.presenter.contact.PostContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.DetailActivity;
import cn.misatix.hookup.view.activity.PostDetailActivity;
import cn.misatix.hookup.view.adapter.PostCommentAdapter;
import cn.misatix.hookup.view.widget.WrapContentLinearLayoutManager;

import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * Shows the comments of one post. Pull-to-refresh is switched off: the list grows by load-more
 * at the bottom and is reloaded from page 1 after a comment is sent.
 */
public class CommentListFragment extends BaseLazyMvpFragment<PostContact.View, PostPresenter> implements PostContact.View {

    /**
     * Argument key read once in initView; a missing key leaves mPostId at 0.
     */
    public static final String EXT_KEY_POST_ID = "EXT_KEY_POST_ID";
    private SmartRefreshLayout mSrl;
    private PostCommentAdapter mCommentAdapter;
    private View emptyView;
    private View networkErrorView;
    /**
     * A value of 0 means no post id was given, and load-more then does nothing.
     */
    private int mPostId;

    /**
     * The first load, load-more, retry and refreshCommentList all pass this one object, so the
     * post id and page live here between calls.
     */
    private final CommentListReq commentListReq = new CommentListReq();

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPostId = arguments.getInt(EXT_KEY_POST_ID, 0);
            commentListReq.setPostId(mPostId);
        }
        mSrl = view.findViewById(R.id.mSrl);
        RecyclerView mRlv = view.findViewById(R.id.mRlv);
        // Starts with no rows; rows arrive only through onPostCommentListLoadSuccess.
        mCommentAdapter = new PostCommentAdapter(null);
        mRlv.setLayoutManager(new WrapContentLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        mRlv.setAdapter(mCommentAdapter);
        // With no item animator, setList and addData redraw rows without change animations.
        mRlv.setItemAnimator(null);

        // Only load-more stays enabled, so finishRefresh calls elsewhere stop an indicator the
        // user cannot trigger by pulling.
        mSrl.setEnableRefresh(false);
        mSrl.setOnLoadMoreListener(refreshLayout -> {
            // Both indicators are stopped here because no request goes out, so no callback would
            // stop them.
            if (mPostId == 0) {
                mSrl.finishLoadMore();
                mSrl.finishRefresh();
                return;
            }
            // true is passed only from load-more; the first load, retry and refreshCommentList
            // pass false.
            mPresenter.getPostCommentList(commentListReq, true);
        });

        // The child click listener below fires only for views whose ids are registered here.
        mCommentAdapter.addChildClickViewIds(R.id.mMoreIv, R.id.mAvatarCov, R.id.mNicknameTv);
        mCommentAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            PostComment.Rows item = mCommentAdapter.getItem(position);
            if (view1.getId() == R.id.mMoreIv) {
                showCommentMoreDialog(item);
            } else if (view1.getId() == R.id.mAvatarCov || view1.getId() == R.id.mNicknameTv) {
                // Tapping your own avatar or nickname does nothing.
                if (UserUtil.getInstance().latestLoginInfo().getUserId() == item.getUserId()) {
                    return;
                }
                // The host is cast to PostDetailActivity and then only checked for null, so a
                // detached fragment returns without starting anything.
                PostDetailActivity activity = (PostDetailActivity) getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(requireContext(), DetailActivity.class);
                // The commenter's user fields are copied into a ProfilePlaceholderData and passed
                // to DetailActivity under KEY_PLACEHOLDER_DATA.
                ProfilePlaceholderData data = new ProfilePlaceholderData(
                        item.getUser().getNickname(),
                        item.getUser().getAge(),
                        item.getUser().getGender(),
                        item.getUser().getRelationship(),
                        item.getUser().getCountryId(),
                        item.getUser().getStateId(),
                        item.getUser().getCityId(),
                        item.getUser().getId(),
                        item.getUser().getAvatarUrl()
                );
                intent.putExtra("KEY_PLACEHOLDER_DATA", data);
                startActivity(intent);
            }
        });
    }

    /**
     * Both indicators are finished because either the first load or load-more may have started
     * this call. A non-empty first page replaces the rows shown, a next page is appended.
     */
    @Override
    public void onPostCommentListLoadSuccess(PostComment data) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        List<PostComment.Rows> list = data.getRows();
        // An empty page shows the empty view only when no rows are on screen. For example, an
        // empty page 2 with 20 rows shown leaves those 20 rows as they are.
        if (list.isEmpty()) {
            if (mCommentAdapter.getData().isEmpty()) {
                showEmptyView();
            }
        } else if (commentListReq.getPage() == 1) {
            mCommentAdapter.setList(list);
        } else {
            mCommentAdapter.addData(list);
        }
    }

    /**
     * The empty view is inflated on first need and then reused, so repeated empty results add no
     * new views.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.view_empty, null);
        }
        mCommentAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onPostCommentListLoadFailed(int code) {
        mSrl.finishRefresh();
        mSrl.finishLoadMore();
        // Only a 404 with nothing shown swaps in the retry view; other codes, or a failure with
        // rows on screen, only stop the indicators.
        if (code == 404 && mCommentAdapter.getData().isEmpty()) {
            showNetworkErrorView();
        }
    }

    /**
     * Like the empty view, this is inflated and wired once. Its retry button repeats the
     * first-load request with false.
     */
    private void showNetworkErrorView() {
        if (networkErrorView == null) {
            networkErrorView = getLayoutInflater().inflate(R.layout.view_comment_list_network_error, null);
            TextView mRetryTv = networkErrorView.findViewById(R.id.mRetryTv);
            mRetryTv.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    mPresenter.getPostCommentList(commentListReq, false);
                }
            });
        }
        mCommentAdapter.setEmptyView(networkErrorView);
    }

    /**
     * A bottom dialog with four actions. Report content opens the reason dialog first. Report user
     * and block call mPresenter.report at once, with third argument 1 and 0 respectively.
     */
    private void showCommentMoreDialog(PostComment.Rows rows) {
        // The show call returns the dialog, so the settings chained after it are applied to the
        // dialog already on screen.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_block) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mReportContentTv = v.findViewById(R.id.mReportContentTv);
                TextView mReportUserTv = v.findViewById(R.id.mReportUserTv);
                TextView mBlockTv = v.findViewById(R.id.mBlockTv);
                TextView mCancel = v.findViewById(R.id.mCancel);
                mReportContentTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        // 回复举报传-1
                        CommentReportReq req = new CommentReportReq(rows.getId(), "vest/reportAuditComment", -1);
                        // The comment report is not sent here; showReportReasonDialog sets its
                        // reason and then sends it.
                        showReportReasonDialog(req);
                    }
                });

                mReportUserTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        UserReportReq req = new UserReportReq(rows.getUserId(), "vest/reportAuditUser", 1);
                        mPresenter.report(req);
                    }
                });

                mBlockTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        UserReportReq req = new UserReportReq(rows.getUserId(), "vest/reportAuditUser", 0);
                        mPresenter.report(req);
                    }
                });

                mCancel.setOnClickListener(v1 -> dialog.dismiss());
            }
        })
                .setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * The reason picked (1 to 5, one per option) is set on the given request object itself, and
     * that object is then sent. Cancel sends nothing.
     */
    private void showReportReasonDialog(AbstractReportReq req) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_reason) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mStolenPhotoTv = v.findViewById(R.id.mStolenPhotoTv);
                TextView mScamTv = v.findViewById(R.id.mScamTv);
                TextView mInappropriateContentTv = v.findViewById(R.id.mInappropriateContentTv);
                TextView mRudeTv = v.findViewById(R.id.mRudeTv);
                TextView mSensitiveTv = v.findViewById(R.id.mSensitiveTv);
                TextView mCancel = v.findViewById(R.id.mCancel);

                mStolenPhotoTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        req.setReason(1);
                        mPresenter.report(req);
                    }
                });

                mScamTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        req.setReason(2);
                        mPresenter.report(req);
                    }
                });

                mInappropriateContentTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        req.setReason(3);
                        mPresenter.report(req);
                    }
                });

                mRudeTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        req.setReason(4);
                        mPresenter.report(req);
                    }
                });

                mSensitiveTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        req.setReason(5);
                        mPresenter.report(req);
                    }
                });

                mCancel.setOnClickListener(v1 -> dialog.dismiss());
            }
        })
                .setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    @Override
    protected int contentView() {
        // Layout holding the SmartRefreshLayout mSrl and the RecyclerView mRlv that initView looks
        // up.
        return R.layout.fragment_recycle_view_cm;
    }

    @Override
    public PostPresenter initPresenter() {
        // The base class keeps this presenter as mPresenter, which every request in this class
        // goes through.
        return new PostPresenter();
    }

    @Override
    public void loadData() {
        // Initial fetch; the base class decides when to call it.
        mPresenter.getPostCommentList(commentListReq, false);
    }

    /**
     * Reloads page 1; onPostCommentListLoadSuccess puts it in place of the rows shown.
     */
    public void refreshCommentList() {
        mPresenter.getPostCommentList(commentListReq, false);
    }
}
