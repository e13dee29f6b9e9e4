/*
 * Shows a paged, pull-to-refresh feed of posts and forwards loading, liking and reporting to
 * PostPresenter, which answers through the PostContact.View callbacks below. A refresh calls
 * getPost(false) and its result replaces the list; a load-more calls getPost(true) and its result
 * is appended. Three activity-result launchers open post creation, chat and the creator's profile.
 * On return they either reload the feed or remove a post whose creator the other screen reports
 * back. Row clicks are routed by view id to post detail, like, chat, photo preview or a bottom
 * report/block dialog. The launchers are registered as field initializers, so they exist before
 * the fragment is created, as the Activity Result API requires.
 */
package cn.misatix.hookup.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseLazyMvpFragment;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.net.request.AbstractReportReq;
import cn.misatix.hookup.net.request.PostReportReq;
import cn.misatix.hookup.net.request.UserReportReq;
import cn.misatix.hookup.presenter.PostPresenter;
import cn.misatix.hookup.presenter.contact.PostContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.CreatePostActivity;
import cn.misatix.hookup.view.activity.DetailActivity;
import cn.misatix.hookup.view.activity.MainActivity;
import cn.misatix.hookup.view.activity.MultiBigPicPreviewActivity;
import cn.misatix.hookup.view.activity.PostDetailActivity;
import cn.misatix.hookup.view.adapter.MomentAdapter;

import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class MomentFragment extends BaseLazyMvpFragment<PostContact.View, PostPresenter> implements PostContact.View {
    /**
     * Both finishRefresh and finishLoadMore are called on it in the success and failure callbacks,
     * so the spinner stops whichever one was running.
     */
    private SmartRefreshLayout mSrl;
    private MomentAdapter mMomentAdapter;
    /**
     * Cached network-error view used as the adapter's empty view; set back to null on retry so the
     * next 404 inflates a fresh one.
     */
    private View networkView;
    /**
     * The Integer input is ignored and CreatePostActivity is always opened; parseResult turns
     * RESULT_OK into 1 and any other code into 0.
     */
    private final ActivityResultLauncher<Integer> mCreatePostLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            return new Intent(requireActivity(), CreatePostActivity.class);
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            return resultCode == Activity.RESULT_OK ? 1 : 0;
        }
    }, integer -> {
        // A result of 1 means the create screen returned RESULT_OK, so the feed is reloaded from
        // the first page and the list is replaced.
        if (integer == 1) {
            mPresenter.getPost(false);
        }
    });

    /**
     * Sends the ChatObjInfo under CHAT_OBJ_KEY; the result is the HX_USER_ID extra only when the
     * chat returns RESULT_OK with data, otherwise null.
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
        // Null or empty covers a cancelled chat, a missing intent and a missing extra alike; in
        // those cases nothing is removed.
        if (TextUtils.isEmpty(s)) {
            return;
        }

        // Only the first post whose creator has this hx id is removed, and other posts by the same
        // creator stay. The break also stops the for-each right after its list has changed.
        for (Post.PostEntity postEntity : mMomentAdapter.getData()) {
            // Assumes every post has a creator with a non-null hx id, because equals is called on
            // that value.
            if (postEntity.getCreator().getHxUserId().equals(s)) {
                mMomentAdapter.remove(postEntity);
                break;
            }
        }
    });
    /**
     * Opens DetailActivity with a ProfilePlaceholderData built from the post's creator fields plus
     * creatorId. parseResult yields the KEY_USER_ID extra on RESULT_OK with data, else -1, and -1
     * is also the default when the extra is absent.
     */
    private final ActivityResultLauncher<Post.PostEntity> mDetailLauncher = registerForActivityResult(new ActivityResultContract<Post.PostEntity, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Post.PostEntity input) {
            Intent intent = new Intent(requireContext(), DetailActivity.class);
            intent.putExtra("KEY_PLACEHOLDER_DATA", new ProfilePlaceholderData(
                    input.getCreator().getNickname(),
                    input.getCreator().getAge(),
                    input.getCreator().getGender(),
                    input.getCreator().getRelationship(),
                    input.getCreator().getCountryId(),
                    input.getCreator().getStateId(),
                    input.getCreator().getCityId(),
                    input.getCreatorId(),
                    input.getCreator().getAvatarUrl()
            ));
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
        // -1 is the sentinel for no removal. Any other id removes only the first matching row by
        // index. Example: creators [7, 9, 9] and result 9 remove index 1 and leave [7, 9].
        if (integer != -1) {
            List<Post.PostEntity> data = mMomentAdapter.getData();

            for (int i = 0; i < data.size(); i++) {
                Post.PostEntity postEntity = data.get(i);
                // integer is unboxed here, so this is a numeric comparison against the int creator
                // id, not a reference check.
                if (postEntity.getCreatorId() == integer) {
                    mMomentAdapter.removeAt(i);
                    break;
                }
            }
        }
    });

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        TextView titleTv = view.findViewById(R.id.mTitleTv);
        ImageView postIv = view.findViewById(R.id.mPostIv);
        mSrl = view.findViewById(R.id.mSrl);
        RecyclerView momentRlv = view.findViewById(R.id.mMomentRlv);

        // The adapter starts with no rows. The current user's id comes from the cached user
        // detail, which must already be present or this call fails.
        mMomentAdapter = new MomentAdapter(null, UserUtil.getInstance().latestUserDetail().getId());

        // Load-more asks for the next page and refresh asks for the first page; both spinners are
        // closed in onPostLoadSuccess or onPostLoadFailed.
        mSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getPost(true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mPresenter.getPost(false);
            }
        });

        momentRlv.setAdapter(mMomentAdapter);
        // With no item animator, notifyItemChanged in likePostSuccess redraws the row without a
        // change animation.
        momentRlv.setItemAnimator(null);

        postIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The launch argument is required by the contract type but never read.
                mCreatePostLauncher.launch(0);
            }
        });

        // Only these ids reach the child-click listener below; taps on any other part of a row go
        // to the item-click listener instead.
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

        mMomentAdapter.setOnItemChildClickListener((adapter, view1, i) -> {
            // The host is assumed to be MainActivity. getActivity is null once the fragment is
            // detached, so late clicks are dropped.
            MainActivity context = (MainActivity) getActivity();
            if (context == null) {
                return;
            }

            int id = view1.getId();
            Post.PostEntity postEntity = mMomentAdapter.getItem(i);
            // Tapping the text or the comment count opens the same PostDetailActivity as tapping
            // the row itself.
            if (id == R.id.mContentTv || id == R.id.mCommentTv) {
                Intent intent = new Intent(context, PostDetailActivity.class);
                intent.putExtra("EXT_KEY_POST", postEntity);
                startActivity(intent);
            } else if (id == R.id.mLikeLl || id == R.id.mLikeCb) {
                //喜欢
                mPresenter.likePost(postEntity);
            } else if (id == R.id.mSayHiTv) {
                //打招呼
                ChatObjInfo chatObjInfo = new ChatObjInfo();
                // Copies the creator's profile fields and both ids into the chat target; the chat
                // result later matches on the hx id set here.
                chatObjInfo.setAge(postEntity.getCreator().getAge());
                chatObjInfo.setAvatar(postEntity.getCreator().getAvatarUrl());
                chatObjInfo.setHxUserId(postEntity.getCreator().getHxUserId());
                chatObjInfo.setNickName(postEntity.getCreator().getNickname());
                chatObjInfo.setCity(postEntity.getCreator().getCityId());
                chatObjInfo.setState(postEntity.getCreator().getStateId());
                chatObjInfo.setCountry(postEntity.getCreator().getCountryId());
                chatObjInfo.setRelationship(postEntity.getCreator().getRelationship());
                chatObjInfo.setSysUserId(postEntity.getCreatorId());
                chatObjInfo.setGender(postEntity.getCreator().getGender());
                mSendMsgLauncher.launch(chatObjInfo);
            } else if (id == R.id.mMoreIv) {
                showPostMoreDialog(postEntity);
            } else if (id == R.id.mUserInfoCl) {
                int creatorId = postEntity.getCreatorId();
                // Tapping one's own user block does nothing. The logged-in user id is compared
                // with the post's creator id.
                if (UserUtil.getInstance().latestLoginInfo().getUserId() == creatorId) {
                    return;
                }
                mDetailLauncher.launch(postEntity);
            } else if (id == R.id.mPhotoIv1) {
                // Each photo view sends the post's full picture list as an ArrayList plus its own
                // position, 0 for mPhotoIv1 up to 5 for mPhotoIv6; for example, mPhotoIv3 opens
                // the preview at index 2.
                Intent intent = new Intent(context, MultiBigPicPreviewActivity.class);
                intent.putExtra("MULTI_BIG_IMAGE_KEY", new ArrayList<>(postEntity.getPic()));
                intent.putExtra("PREVIEW_INDEX", 0);
                startActivity(intent);
            } else if (id == R.id.mPhotoIv2) {
                Intent intent = new Intent(context, MultiBigPicPreviewActivity.class);
                intent.putExtra("MULTI_BIG_IMAGE_KEY", new ArrayList<>(postEntity.getPic()));
                intent.putExtra("PREVIEW_INDEX", 1);
                startActivity(intent);
            } else if (id == R.id.mPhotoIv3) {
                Intent intent = new Intent(context, MultiBigPicPreviewActivity.class);
                intent.putExtra("MULTI_BIG_IMAGE_KEY", new ArrayList<>(postEntity.getPic()));
                intent.putExtra("PREVIEW_INDEX", 2);
                startActivity(intent);
            } else if (id == R.id.mPhotoIv4) {
                Intent intent = new Intent(context, MultiBigPicPreviewActivity.class);
                intent.putExtra("MULTI_BIG_IMAGE_KEY", new ArrayList<>(postEntity.getPic()));
                intent.putExtra("PREVIEW_INDEX", 3);
                startActivity(intent);
            } else if (id == R.id.mPhotoIv5) {
                Intent intent = new Intent(context, MultiBigPicPreviewActivity.class);
                intent.putExtra("MULTI_BIG_IMAGE_KEY", new ArrayList<>(postEntity.getPic()));
                intent.putExtra("PREVIEW_INDEX", 4);
                startActivity(intent);
            } else if (id == R.id.mPhotoIv6) {
                Intent intent = new Intent(context, MultiBigPicPreviewActivity.class);
                intent.putExtra("MULTI_BIG_IMAGE_KEY", new ArrayList<>(postEntity.getPic()));
                intent.putExtra("PREVIEW_INDEX", 5);
                startActivity(intent);
            }
        });

        mMomentAdapter.setOnItemClickListener((adapter, view1, i) -> {
            // Same host check as the child clicks; a plain row tap opens the post detail for that
            // row.
            MainActivity context = (MainActivity) getActivity();
            if (context == null) {
                return;
            }
            Intent intent = new Intent(context, PostDetailActivity.class);
            intent.putExtra("EXT_KEY_POST", mMomentAdapter.getItem(i));
            startActivity(intent);
        });
    }

    @Override
    public PostPresenter initPresenter() {
        return new PostPresenter();
    }

    @Override
    public void loadData() {
        // autoRefresh shows the refresh header and fires onRefresh, which requests the first page.
        mSrl.autoRefresh();
    }

    @Override
    public void onPostLoadSuccess(List<Post.PostEntity> data, boolean isLoadMore) {
        // Both finish calls run before the empty check, so the spinner stops even when the page is
        // empty.
        mSrl.finishLoadMore();
        mSrl.finishRefresh();
        // An empty or null page keeps any rows already shown, for example when load-more reaches
        // the end. The empty view appears only when the list has no rows at all.
        if (data == null || data.isEmpty()) {
            if (mMomentAdapter.getData().isEmpty()) {
                showEmptyDataView();
            }
            return;
        }

        if (isLoadMore) {
            mMomentAdapter.addData(data);
        } else {
            // A refresh swaps in the new list, dropping every earlier page.
            mMomentAdapter.setNewInstance(data);
        }
    }

    @Override
    public void onPostLoadFailed(int statusCode, boolean isLoadMore) {
        // A failure only changes the screen when no rows are shown. Status 404 shows the retry
        // view and any other code shows the empty-posts view; existing rows stay as they are.
        if (mMomentAdapter.getData().isEmpty()) {
            if (statusCode == 404) {
                showNetworkErrorView();
            } else {
                showEmptyDataView();
            }
        }

        mSrl.finishLoadMore();
        mSrl.finishRefresh();
    }

    /**
     * The adapter shows this layout only while it has no rows.
     */
    private void showEmptyDataView() {
        mMomentAdapter.setEmptyView(R.layout.view_empty_posts);
    }

    private void showNetworkErrorView() {
        // The error view is inflated once and then reused until retry is tapped.
        if (networkView == null) {
            networkView = getLayoutInflater().inflate(R.layout.view_network_error, null, false);
            TextView retryTv = networkView.findViewById(R.id.mRetryTv);
            retryTv.setOnClickListener(view -> {
                // Retry refreshes from the first page and clears the cache; the old view stays in
                // place until the new result replaces it.
                mSrl.autoRefresh();
                networkView = null;
            });
        }

        mMomentAdapter.setEmptyView(networkView);
    }


    @Override
    protected int contentView() {
        return R.layout.fragment_moment;
    }

    @Override
    public void likePostSuccess(Post.PostEntity postEntity) {
        List<Post.PostEntity> data = mMomentAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == postEntity.getId()) {
                mMomentAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void showPostMoreDialog(Post.PostEntity postEntity) {
        // Bottom sheet with four actions. Reporting the post opens the reason picker. Reporting
        // the user shows a loading dialog and sends at once. Blocking sends the same user request
        // with the last argument 0 instead of 1 and no loading dialog.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_block) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView contentTv = v.findViewById(R.id.mReportContentTv);
                TextView userTv = v.findViewById(R.id.mReportUserTv);
                TextView blockTv = v.findViewById(R.id.mBlockTv);
                TextView cancelTv = v.findViewById(R.id.mCancel);

                contentTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        // Each action dismisses this sheet first, so at most one of them runs per
                        // opening.
                        dialog.dismiss();
                        // The last argument starts at -1; the reason picker then sets the reason
                        // before anything is sent.
                        PostReportReq req = new PostReportReq(postEntity.getId(), "vest/reportAuditPosts", -1);
                        showReportReasonDialog(req);
                    }
                });

                userTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        UserReportReq userReportReq = new UserReportReq(postEntity.getCreatorId(), "vest/reportAuditUser", 1);
                        showLoadingDialog(requireContext(), null);
                        mPresenter.report(userReportReq);
                    }
                });

                blockTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        UserReportReq userReportReq = new UserReportReq(postEntity.getCreatorId(), "vest/reportAuditUser", 0);
                        mPresenter.report(userReportReq);
                    }
                });

                // Cancel closes the sheet and sends nothing.
                cancelTv.setOnClickListener((tv) -> {
                    dialog.dismiss();
                });
            }
        }).setCancelable(true).setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    private void showReportReasonDialog(AbstractReportReq req) {
        // Each of the five options dismisses the picker, sets a reason from 1 to 5 on the same
        // request object and sends it. For example, tapping the scam option sets 2; cancel sends
        // nothing.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_reason) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView stolenPhotoTv = v.findViewById(R.id.mStolenPhotoTv);
                TextView scamTv = v.findViewById(R.id.mScamTv);
                TextView inappropriateContentTv = v.findViewById(R.id.mInappropriateContentTv);
                TextView rudeTv = v.findViewById(R.id.mRudeTv);
                TextView sensitiveTv = v.findViewById(R.id.mSensitiveTv);
                TextView cancelTv = v.findViewById(R.id.mCancel);

                stolenPhotoTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        // The request is changed in place, so it carries the reason chosen here
                        // when the presenter receives it.
                        req.setReason(1);
                        mPresenter.report(req);
                    }
                });

                scamTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        req.setReason(2);
                        mPresenter.report(req);
                    }
                });

                inappropriateContentTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        req.setReason(3);
                        mPresenter.report(req);
                    }
                });

                rudeTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        req.setReason(4);
                        mPresenter.report(req);
                    }
                });

                sensitiveTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        req.setReason(5);
                        mPresenter.report(req);
                    }
                });

                cancelTv.setOnClickListener((tv) -> {
                    dialog.dismiss();
                });
            }
        }).setCancelable(true).setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }
}
