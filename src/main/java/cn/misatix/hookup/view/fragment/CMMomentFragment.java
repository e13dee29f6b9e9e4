/*
 * Shows a pull-to-refresh, paged feed of posts with a header strip of exposure users above it, and
 * binds both lists to observable lists held by the view model. Taps on a post are routed by child
 * view id to one of these actions: like, open chat, open the creator's detail, open post detail,
 * preview photos, or a bottom sheet for reporting and blocking whose choices build report requests
 * and pass them to the view model. Creating a post goes through an activity-result launcher, and a
 * successful result reloads the first page. initObserver and loadData use mSrl and the two
 * adapters that initView creates, so they depend on initView having run first.
 */
package cn.misatix.hookup.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseLazyMvvmFragment;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.bean.UserDetailPreview;
import cn.misatix.hookup.net.request.AbstractReportReq;
import cn.misatix.hookup.net.request.PostReportReq;
import cn.misatix.hookup.net.request.UserReportReq;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.CMBigPhotoPreviewActivity;
import cn.misatix.hookup.view.activity.CMChatActivity;
import cn.misatix.hookup.view.activity.CMMainActivity;
import cn.misatix.hookup.view.activity.CMUserDetailActivity;
import cn.misatix.hookup.view.activity.CreatePostActivity;
import cn.misatix.hookup.view.activity.PostDetailActivity;
import cn.misatix.hookup.view.adapter.CMExposureAdapter;
import cn.misatix.hookup.view.adapter.CMMomentAdapter;
import cn.misatix.hookup.view.widget.DynamicChangeCallback;
import cn.misatix.hookup.viewmodel.CMMomentViewModel;

import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.orhanobut.hawk.Hawk;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class CMMomentFragment extends BaseLazyMvvmFragment<CMMomentViewModel> {

    private SmartRefreshLayout mSrl;
    private ConstraintLayout topExposureCl;
    private CMExposureAdapter mTopExposureAdapter;
    private RecyclerView mExposureRlv;
    /**
     * The launcher is registered as a field initializer, during construction, because the activity
     * result API requires registration before the fragment is created. The Integer input is
     * ignored; parseResult turns RESULT_OK into 1 and every other result code, including a cancel,
     * into 0.
     */
    private final ActivityResultLauncher<Integer> mCreatePostLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer i) {
            return new Intent(requireActivity(),CreatePostActivity.class);
        }

        @Override
        public Integer parseResult(int i, @Nullable Intent intent) {
            if (i != Activity.RESULT_OK){
                return 0;
            }
            return 1;
        }
    }, integer -> {
        // Only a successful create reloads the feed, and it passes false, the same argument
        // onRefresh uses, so the feed restarts from the first page instead of appending.
        if (integer == 1){
            mViewModel.getPost(false);
        }
    });
    private CMMomentAdapter mMomentAdapter;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        RecyclerView momentRlv = view.findViewById(R.id.mMomentRlv);
        mSrl = view.findViewById(R.id.mSrl);
        ImageView postIv = view.findViewById(R.id.mPostIv);
        // The stored login info supplies the current user's id, which is handed to the adapter and
        // later compared with a post's creator id.
        LoginInfo info = Hawk.get("CM_KEY_LOGIN_INFO", null);
        // The adapter is built over mPost, the same list whose changes initObserver forwards to
        // this adapter.
        momentRlv.setAdapter(mMomentAdapter = new CMMomentAdapter(mViewModel.mPost,info.getUserId()));
        // With no item animator, the notifyItemChanged call made after a like redraws the row
        // without the default change animation.
        momentRlv.setItemAnimator(null);
        // Load-more asks for the next page with true, and refresh asks for the first page with
        // false.
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mViewModel.getPost(true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mViewModel.getPost(false);
            }
        });
        // This call must come after the adapter exists, because it adds the exposure strip as a
        // header of mMomentAdapter.
        initTopExposureView();

        postIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                mCreatePostLauncher.launch(0);
            }
        });

        // Only the ids registered here are delivered to the child click listener below, so any new
        // tappable view inside a row must be added to this list.
        mMomentAdapter.addChildClickViewIds(
                R.id.mContentTv,
                R.id.mLikeLl,
                R.id.mLikeCb,
                R.id.mCommentTv,
                R.id.mSayHiTv,
                R.id.mMoreIv,
                R.id.mUserInfoCl,
                R.id.mPhotoIv1,
                R.id.mPhotoIv2,
                R.id.mPhotoIv3,
                R.id.mPhotoIv4,
                R.id.mPhotoIv5,
                R.id.mPhotoIv6
                );

        mMomentAdapter.setOnItemChildClickListener((adapter, childView, position) -> {
            // The cast assumes the host is CMMainActivity; the null check ignores taps that arrive
            // while the fragment is detached.
            CMMainActivity cmMainActivity = (CMMainActivity) getActivity();
            if (cmMainActivity == null){
                return;
            }
            int id = childView.getId();
            Post.PostEntity item = mMomentAdapter.getItem(position);
            // The like row and its checkbox both send the like; the outcome comes back through
            // likeResult in initObserver, which redraws that row.
            if (id == R.id.mLikeLl || id == R.id.mLikeCb){
                mViewModel.like(item);
            }else if (id == R.id.mSayHiTv){
                Intent intent = new Intent(cmMainActivity, CMChatActivity.class);
                intent.putExtra("EXT_KEY_NICKNAME", item.getCreator().getNickname());
                intent.putExtra("EXT_KEY_HX_USER_ID",item.getCreator().getHxUserId());
                startActivity(intent);
            }else if (id == R.id.mMoreIv){
                showPostMoreDialog(item);
            }else if (id == R.id.mUserInfoCl){
                int creatorId = item.getCreatorId();
                // Tapping your own user info does nothing.
                if (info.getUserId() == creatorId){
                    return;
                }
                // The creator's fields are copied into a preview object, which is sent under the
                // same extra key that the exposure header uses for its user taps.
                UserDetailPreview userPreview = new UserDetailPreview();
                userPreview.setHxUserId(item.getCreator().getHxUserId());
                userPreview.setAge(item.getCreator().getAge());
                userPreview.setAvatar(item.getCreator().getAvatarUrl());
                userPreview.setNickname(item.getCreator().getNickname());
                userPreview.setId(item.getCreatorId());
                Intent intent = new Intent(cmMainActivity, CMUserDetailActivity.class);
                intent.putExtra("EXT_KEY_PREVIEW_DATA",userPreview);
                startActivity(intent);
            }else
            if (id == R.id.mContentTv || id == R.id.mCommentTv){
                Intent intent = new Intent(cmMainActivity, PostDetailActivity.class);
                intent.putExtra("EXT_KEY_POST",item);
                startActivity(intent);
            }else
            if (id == R.id.mPhotoIv1 || id == R.id.mPhotoIv2 || id == R.id.mPhotoIv3 || id == R.id.mPhotoIv4 || id == R.id.mPhotoIv5 || id == R.id.mPhotoIv6){
                // Each photo view's tag must hold its index as a String. A tag that is not a
                // String throws ClassCastException, and a non-numeric one throws
                // NumberFormatException. For example, a tag of "2" opens the preview at element 2
                // of the picture list.
                int index = Integer.parseInt((String) childView.getTag());
                Intent intent = new Intent(cmMainActivity,CMBigPhotoPreviewActivity.class);
                // Wrapping the list in a new ArrayList gives putExtra a concrete ArrayList, which
                // the List returned by getPic is not guaranteed to be.
                intent.putExtra("MULTI_BIG_IMAGE_KEY",new ArrayList<>(item.getPic()));
                intent.putExtra("PREVIEW_INDEX",index);
                startActivity(intent);
            }
        });

        // A tap on the row outside the registered child views opens post detail, the same screen
        // that content and comment taps open.
        mMomentAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            CMMainActivity cmMainActivity = (CMMainActivity) getActivity();
            if (cmMainActivity == null){
                return;
            }
            Intent intent = new Intent(cmMainActivity,PostDetailActivity.class);
            intent.putExtra("EXT_KEY_POST",mMomentAdapter.getItem(position));
            startActivity(intent);
        });
    }

    private void initTopExposureView() {
        // Because the view is inflated with a null parent, the layout_* attributes on its XML root
        // are not applied.
        topExposureCl = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_moment_top_exposure, null);
        mExposureRlv = topExposureCl.findViewById(R.id.mExposureRlv);
        // The strip's adapter is built over mExposureFriendList, and initObserver keeps it in step
        // with that list.
        mExposureRlv.setAdapter(mTopExposureAdapter = new CMExposureAdapter(mViewModel.mExposureFriendList));
        mExposureRlv.setItemAnimator(null);
        mMomentAdapter.addHeaderView(topExposureCl);
        mTopExposureAdapter.setOnItemClickListener((adapter, view, position) -> {
            CMMainActivity cmMainActivity = (CMMainActivity) getActivity();
            if (cmMainActivity == null){
                return;
            }
            UserDetailPreview item = mTopExposureAdapter.getItem(position);
            Intent intent = new Intent(cmMainActivity, CMUserDetailActivity.class);
            intent.putExtra("EXT_KEY_PREVIEW_DATA",item);
            startActivity(intent);
        });
    }

    /**
     * The bottom sheet has four choices, and each one dismisses the sheet before acting. Reporting
     * the content opens the reason picker. Reporting the user and blocking send their request at
     * once; those two requests differ only in the final constructor argument, 1 or 0.
     */
    private void showPostMoreDialog(Post.PostEntity post){
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_block) {
            @Override
            public void onBind(CustomDialog dialog, View v) {

                TextView mReportContentTv = v.findViewById(R.id.mReportContentTv);
                TextView mReportUserTv = v.findViewById(R.id.mReportUserTv);
                TextView mBlockTv = v.findViewById(R.id.mBlockTv);
                TextView mCancel = v.findViewById(R.id.mCancel);

                mReportContentTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        dialog.dismiss();
                        // This request is not sent here; showReportReasonDialog sets its reason
                        // and then sends it.
                        PostReportReq req = new PostReportReq(post.getId(),"vest/reportAuditPosts",-1);
                        showReportReasonDialog(req);
                    }
                });

                mReportUserTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        dialog.dismiss();
                        UserReportReq req = new UserReportReq(post.getCreatorId(),"vest/reportAuditUser",1);
                        mViewModel.report(req);
                    }
                });
                mBlockTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        dialog.dismiss();
                        UserReportReq req = new UserReportReq(post.getCreatorId(),"vest/reportAuditUser",0);
                        mViewModel.report(req);
                    }
                });
                mCancel.setOnClickListener(view -> dialog.dismiss());
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626,null));
    }

    /**
     * Every reason button mutates the same request object, setting its own reason code from 1 to
     * 5, and then passes it to report. Any button therefore overwrites the reason that was set in
     * the constructor.
     */
    private void showReportReasonDialog(AbstractReportReq req){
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
                    protected void onSingleClick(View view) {
                        dialog.dismiss();
                        req.setReason(1);
                        mViewModel.report(req);
                    }
                });
                mScamTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        dialog.dismiss();
                        req.setReason(2);
                        mViewModel.report(req);
                    }
                });
                mInappropriateContentTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        dialog.dismiss();
                        req.setReason(3);
                        mViewModel.report(req);
                    }
                });
                mRudeTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        dialog.dismiss();
                        req.setReason(4);
                        mViewModel.report(req);
                    }
                });
                mSensitiveTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View view) {
                        dialog.dismiss();
                        req.setReason(5);
                        mViewModel.report(req);
                    }
                });

                mCancel.setOnClickListener(view -> dialog.dismiss());
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626,null));
    }

    @Override
    public void loadData() {
        // autoRefresh fires the onRefresh listener, so the first page loads through getPost(false)
        // while the refresh header is shown. Exposure users are fetched separately.
        mSrl.autoRefresh();
        mViewModel.getExposureData();
    }

    @Override
    public void initObserver() {
        super.initObserver();
        // Changes to the observable lists are forwarded to their adapters; the feed passes mSrl,
        // and the header strip passes null because it has no refresh layout.
        mViewModel.mPost.addOnListChangedCallback(new DynamicChangeCallback<>(mMomentAdapter,mSrl));
        mViewModel.mExposureFriendList.addOnListChangedCallback(new DynamicChangeCallback<>(mTopExposureAdapter,null));
        mViewModel.isLoading.observe(this, b -> b.booleanValue());

        // The matching post is found by id, and the header count is added because adapter
        // positions include the header. For example, data index 3 with one header gives position
        // 4. Only the first match is redrawn.
        mViewModel.likeResult.observe(this,likeEntity -> {
            List<Post.PostEntity> data = mMomentAdapter.getData();
            for (int i = 0; i< data.size(); i++){
                Post.PostEntity postEntity = data.get(i);
                if (postEntity.getId() == likeEntity.getId()){
                    mMomentAdapter.notifyItemChanged(i + mMomentAdapter.getHeaderLayoutCount());
                    break;
                }
            }
        });

    }

    @Override
    public void networkError() {
        // The error view is shown only when the feed is empty, so a failed refresh or load-more
        // keeps the posts already on screen.
        if (!mViewModel.mPost.isEmpty()){
            return;
        }
        View errorView = LayoutInflater.from(requireActivity()).inflate(R.layout.view_network_error,null);
        TextView mRetryTv = errorView.findViewById(R.id.mRetryTv);
        mRetryTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Retry uses the same autoRefresh path as loadData.
                mSrl.autoRefresh();
            }
        });
        mMomentAdapter.setEmptyView(errorView);
    }

    @Override
    public CMMomentViewModel initViewModel() {
        // The view model is scoped to this fragment, so it is not shared with the host activity or
        // sibling fragments.
        return new ViewModelProvider(this).get(CMMomentViewModel.class);
    }

    @Override
    protected int contentView() {
        return R.layout.cm_fragment_moment;
    }
}
