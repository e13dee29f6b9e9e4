/*
 * Shows another user's profile: a header filled from the UserDetailPreview passed in the launching
 * intent, above a paged list of that user's posts loaded through CMUserDetailModel. initObserver
 * uses the adapter, refresh layout, header view and preview that initView sets, so it must run
 * after initView. initObserver then asks the model for fresh user info and the first page of
 * posts. The model's observable post list feeds the adapter through a change callback, while
 * LiveData results update the badges, stop the spinners, add an empty placeholder, redraw a liked
 * post or close the screen after a report.
 */
package cn.misatix.hookup.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvvmActivity;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.bean.UserDetailPreview;
import cn.misatix.hookup.net.request.UserReportReq;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.adapter.CMMomentAdapter;
import cn.misatix.hookup.view.widget.DynamicChangeCallback;
import cn.misatix.hookup.viewmodel.CMUserDetailModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.orhanobut.hawk.Hawk;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class CMUserDetailActivity extends BaseMvvmActivity<CMUserDetailModel> {


    /**
     * Intent extra key for the Parcelable UserDetailPreview; if it is absent the screen finishes
     * at once.
     */
    public static final String EXT_KEY_PREVIEW_DATA = "EXT_KEY_PREVIEW_DATA";
    public static final String EXT_KEY_USER_ID = "EXT_KEY_USER_ID";
    private UserDetailPreview userDetailPreview;
    private CMMomentAdapter cmMomentAdapter;
    /**
     * Kept as a field because the empty-data observer reads its measured height to size the
     * placeholder.
     */
    private View headView;

    private ImageView mVipIv;

    private ImageView mVerifyIv;
    private SmartRefreshLayout mSrl;
    private LinearLayout mSayHiLl;
    private ConstraintLayout mRootCl;

    @SuppressLint("SetTextI18n")
    @Override
    public void initView(Bundle savedInstanceState) {
        mSrl = findViewById(R.id.mSrl);
        RecyclerView mRlv = findViewById(R.id.mRlv);
        mSayHiLl = findViewById(R.id.mSayHiLl);
        mRootCl = findViewById(R.id.mRootCl);
        Intent intent = getIntent();
        // Each early return after finish() stops the setup below from using a missing intent or
        // preview.
        if (intent == null) {
            finish();
            return;
        }

        userDetailPreview = intent.getParcelableExtra(EXT_KEY_PREVIEW_DATA);
        if (userDetailPreview == null) {
            finish();
            return;
        }

        // Read from Hawk storage with a null default; its user id is dereferenced when the adapter
        // is built, so login info must already be stored before this screen opens.
        LoginInfo loginInfo = Hawk.get("CM_KEY_LOGIN_INFO", null);

        // Both directions are keyed by the previewed user's id: load-more passes true to fetch the
        // next page, refresh passes false to reload from the start.
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mViewModel.getPost(userDetailPreview.getId(), true);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mViewModel.getPost(userDetailPreview.getId(), false);
            }
        });

        // Inflated without a parent; it only joins the list through addHeaderView below.
        headView = LayoutInflater.from(this).inflate(R.layout.view_user_detail_head, null);

        ImageView mUserHeadIv = headView.findViewById(R.id.mUserHeadIv);
        ImageView mMoreIv = headView.findViewById(R.id.mMoreIv);
        TextView mNickNameTv = headView.findViewById(R.id.mNickNameTv);
        mVipIv = headView.findViewById(R.id.mVipIv);
        TextView mAgeTv = headView.findViewById(R.id.mAgeTv);
        mVerifyIv = headView.findViewById(R.id.mVerifyIv);

        ImageView mBackIv = headView.findViewById(R.id.mBackIv);


        // The adapter is built on the model's own mPost list, so posts the model adds become
        // visible through the callback registered in initObserver.
        cmMomentAdapter = new CMMomentAdapter(mViewModel.mPost, loginInfo.getUserId());

        mRlv.setAdapter(cmMomentAdapter);
        cmMomentAdapter.addHeaderView(headView);

        // With no item animator, notifyItemChanged after a like redraws the row in place without a
        // change animation.
        mRlv.setItemAnimator(null);

        mMoreIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showPostMoreDialog();
            }
        });

        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });


        // The header is filled from the preview immediately; the friend-info observer later
        // overrides the VIP and verify badges with fresh data.
        Glide.with(this).load(userDetailPreview.getAvatar())
                .transform(new CenterCrop()).into(mUserHeadIv);
        mNickNameTv.setText(userDetailPreview.getNickname());
        mVipIv.setVisibility(userDetailPreview.isVip() ? View.VISIBLE : View.GONE);
        mVerifyIv.setVisibility(userDetailPreview.isVerify() ? View.VISIBLE : View.GONE);
        // Concatenating with "" turns the int age into text, because setText(int) would treat the
        // number as a string resource id.
        mAgeTv.setText("" + userDetailPreview.getAge());

        // The chat screen is identified by the user's HX id; the nickname is passed along for
        // display.
        mSayHiLl.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Intent intent = new Intent(CMUserDetailActivity.this,
                        CMChatActivity.class);
                intent.putExtra("EXT_KEY_NICKNAME", userDetailPreview.getNickname());
                intent.putExtra("EXT_KEY_HX_USER_ID", userDetailPreview.getHxUserId());
                startActivity(intent);
            }
        });

        // Per-post more and say-hi controls are hidden because this screen has its own more button
        // in the header and a say-hi bar for the single user shown.
        cmMomentAdapter.setHideMore(true);
        cmMomentAdapter.setHideSayHi(true);
        cmMomentAdapter.addChildClickViewIds(
                R.id.mContentTv,
                R.id.mLikeLl,
                R.id.mLikeCb,
                R.id.mCommentTv,
                R.id.mPhotoIv1,
                R.id.mPhotoIv2,
                R.id.mPhotoIv3,
                R.id.mPhotoIv4,
                R.id.mPhotoIv5,
                R.id.mPhotoIv6);
        // Content or comment text opens post detail, the like row or checkbox sends a like through
        // the model, and a photo opens the full-screen preview.
        cmMomentAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            Post.PostEntity item = cmMomentAdapter.getItem(position);
            if (id == R.id.mContentTv ||
                    id == R.id.mCommentTv) {

                Intent intent1 = new Intent(this,
                        PostDetailActivity.class);
                intent1.putExtra("EXT_KEY_POST", item);
                startActivity(intent1);

            } else if (id == R.id.mLikeLl || id == R.id.mLikeCb) {
                mViewModel.like(item);
            } else if (id == R.id.mPhotoIv1 ||
                    id == R.id.mPhotoIv2 ||
                    id == R.id.mPhotoIv3 ||
                    id == R.id.mPhotoIv4 ||
                    id == R.id.mPhotoIv5 ||
                    id == R.id.mPhotoIv6
            ) {

                // Each photo view carries its index as a String tag, parsed here to pick which
                // photo the preview opens on; a non-numeric tag would throw NumberFormatException.
                int index = Integer.parseInt((String) view.getTag());
                Intent intent1 = new Intent(CMUserDetailActivity.this,
                        CMBigPhotoPreviewActivity.class);
                // The post's picture list is copied into an ArrayList so it can be put as an
                // intent extra.
                intent1.putExtra("MULTI_BIG_IMAGE_KEY", new ArrayList<>(item.getPic()));
                intent1.putExtra("PREVIEW_INDEX", index);
                startActivity(intent1);

            }

        });

        // A tap elsewhere on a post also opens its detail.
        cmMomentAdapter.setOnItemClickListener((adapter, view, position) -> {
            Post.PostEntity item = cmMomentAdapter.getItem(position);
            Intent intent1 = new Intent(this,
                    PostDetailActivity.class);
            intent1.putExtra("EXT_KEY_POST", item);
            startActivity(intent1);
        });
    }


    /**
     * Bottom dialog with report-user and block; the report-content row is hidden. Both send a
     * UserReportReq for this user to the same path and differ only in the last argument, 1 for
     * report and 0 for block. A true reportResult then finishes the activity.
     */
    private void showPostMoreDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_block) {
            @Override
            public void onBind(CustomDialog dialog, View v) {

                TextView mReportContentTv = v.findViewById(R.id.mReportContentTv);
                TextView mReportUserTv = v.findViewById(R.id.mReportUserTv);
                TextView mBlockTv = v.findViewById(R.id.mBlockTv);
                TextView mCancel = v.findViewById(R.id.mCancel);
                mReportContentTv.setVisibility(View.GONE);
                mReportUserTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        UserReportReq userReportReq = new UserReportReq(
                                userDetailPreview.getId(),
                                "vest/reportAuditUser",
                                1);
                        mViewModel.report(userReportReq);
                    }
                });
                mBlockTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        UserReportReq userReportReq = new UserReportReq(
                                userDetailPreview.getId(),
                                "vest/reportAuditUser",
                                0);
                        mViewModel.report(userReportReq);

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
    public void initObserver() {
        super.initObserver();
        // A successful report or block closes the profile, since there is nothing more to do here.
        mViewModel.reportResult.observe(this, aBoolean -> {
            if (aBoolean) {
                finish();
            }
        });

        mViewModel.friendInfoResult.observe(this, cmFriendInfo -> {

            // Fresh friend info overrides the preview's badges: verified only when status is 2,
            // VIP only when the flag is 1.
            mVerifyIv.setVisibility(cmFriendInfo.getVerifyStatus() == 2 ? View.VISIBLE : View.GONE);
            mVipIv.setVisibility(cmFriendInfo.getIsVip() == 1 ? View.VISIBLE : View.GONE);
        });

        // Registered before the first getPost call so the first page's insertions reach the
        // adapter and refresh layout.
        mViewModel.mPost.addOnListChangedCallback(
                new DynamicChangeCallback<Post.PostEntity>(cmMomentAdapter, mSrl));
        mViewModel.getUserInfo(userDetailPreview.getId());
        // Ending both refresh and load-more covers whichever of the two was in progress.
        mViewModel.isLoading.observe(this, aBoolean -> {
            if (!aBoolean) {
                mSrl.finishRefresh();
                mSrl.finishLoadMore();
            }
        });

        mViewModel.emptyData.observe(this, empty -> {
            if (empty) {
                LinearLayout mEmptyView = (LinearLayout)
                        LayoutInflater.from(this).inflate(R.layout.view_empty_posts, null);
                // Heights are read when the callback fires; if the header is not laid out yet it
                // reads 0 and the placeholder takes all the space above the bar. Example: bar top
                // 1800 px and header 600 px give a 1200 px tall view.
                int headHeight = headView.getHeight();
                int bottom = mSayHiLl.getTop() - headHeight;
                // The empty view fills the space between the header and the say-hi bar
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        bottom);
                layoutParams.bottomToTop = R.id.mSayHiLl;
                mRootCl.addView(mEmptyView, layoutParams);
                // No posts exist, so paging is turned off.
                mSrl.setEnableLoadMore(false);
            }
        });
        // The liked post is matched by id, and the row is offset by the header count, so data
        // index 0 becomes adapter position 1 with one header.
        mViewModel.likeResult.observe(this, postEntity -> {

            List<Post.PostEntity> data = cmMomentAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId() == postEntity.getId()) {
                    cmMomentAdapter.notifyItemChanged(i + cmMomentAdapter.getHeaderLayoutCount());
                    break;
                }
            }
        });


        // Initial load; false means start from the first page as a refresh does.
        mViewModel.getPost(userDetailPreview.getId(), false);

    }

    /**
     * Scoped to this activity, so the model and its post list survive configuration changes.
     */
    @Override
    public CMUserDetailModel initViewModel() {
        return new ViewModelProvider(this).get(CMUserDetailModel.class);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_user_detail;
    }
}
