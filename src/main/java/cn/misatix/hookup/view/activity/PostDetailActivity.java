/*
 * Shows a single post passed in through the intent and lets the viewer comment on it, browse its
 * comments and likes, open its pictures, visit or chat with its creator, and report or block.
 * contentView reads the post and picks a layout by picture count, so it must run before initView,
 * which reads mPost throughout and binds every view and listener. Comments go out through the
 * presenter's sendComment, and the onCommentPostSuccess callback then refreshes the comment page.
 * The two dialog methods chain: the more button opens the action sheet, and the content report
 * action opens the reason picker that completes and sends the request.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.net.request.AbstractReportReq;
import cn.misatix.hookup.net.request.PostReportReq;
import cn.misatix.hookup.net.request.UserReportReq;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.presenter.PostPresenter;
import cn.misatix.hookup.presenter.contact.PostContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.adapter.ViewPager2FragmentAdapter;
import cn.misatix.hookup.view.fragment.CommentListFragment;
import cn.misatix.hookup.view.fragment.LikeListFragment;
import cn.misatix.hookup.view.widget.CornerImageView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.orhanobut.hawk.Hawk;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PostDetailActivity extends BaseMvpActivity<PostContact.View, PostPresenter> implements PostContact.View {
    /**
     * Intent extra key under which callers put the Post.PostEntity parcelable; contentView reads
     * it and finishes the screen when it is absent.
     */
    public static final String EXT_KEY_POST = "EXT_KEY_POST";

    /**
     * Pager pages in fixed order: index 0 is the comment list and index 1 the like list. The radio
     * group listener, the setCurrentItem calls and the cast in onCommentPostSuccess all depend on
     * this order.
     */
    private List<Fragment> fragments;
    private ViewPager2 mCommentAndLikeVp2;
    /**
     * Loaded in contentView and then read by initView and by every click handler and dialog, so
     * all of them assume contentView found a post.
     */
    private Post.PostEntity mPost;
    private RadioButton mCommentRb;

    @Override
    protected int contentView() {
        // Besides returning the layout id this method loads mPost, which initView needs. When the
        // intent or the extra is missing it calls finish but still returns a real layout id,
        // because a layout must be returned either way.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return R.layout.activity_post_detail_type_0_cm;
        }
        mPost = intent.getParcelableExtra(EXT_KEY_POST);
        if (mPost == null) {
            finish();
            return R.layout.activity_post_detail_type_0_cm;
        }

        // The layout depends on the number of pictures in the post
        switch (mPost.getPic().size()) {
            case 0:
                return R.layout.activity_post_detail_type_0_cm;
            case 1:
                return R.layout.activity_post_detail_type_1_cm;
            case 2:
                return R.layout.activity_post_detail_type_2_cm;
            case 3:
                return R.layout.activity_post_detail_type_3_cm;
            case 4:
                return R.layout.activity_post_detail_type_4_cm;
            case 5:
                return R.layout.activity_post_detail_type_5_cm;
            case 6:
                return R.layout.activity_post_detail_type_6_cm;
            // Counts above 6 fall here and get the picture-less layout, so such posts are shown
            // without images.
            default:
                return R.layout.activity_post_detail_type_0_cm;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        CircleImageView mCiv = findViewById(R.id.mCiv);
        TextView nicknameTv = findViewById(R.id.NicknameTv);
        ConstraintLayout mUserInfoCl = findViewById(R.id.mUserInfoCl);
        TextView mTimeTv = findViewById(R.id.mTimeTv);
        ImageView mRightIv = findViewById(R.id.mRightIv);
        ImageView mBackIv = findViewById(R.id.mBackIv);
        TextView mContentTv = findViewById(R.id.mContentTv);
        TextView mTitleTv = findViewById(R.id.mTitleTv);
        RadioGroup mTypeRg = findViewById(R.id.mTypeRg);
        mCommentRb = findViewById(R.id.mCommentRb);
        RadioButton mLikeRb = findViewById(R.id.mLikeRb);
        ConstraintLayout mInputAreaCl = findViewById(R.id.mInputAreaCl);
        mCommentAndLikeVp2 = findViewById(R.id.mCommentAndLikeVp2);
        EditText mContentEt = findViewById(R.id.mContentEt);
        TextView mSendTv = findViewById(R.id.mSendTv);
        ImageView mChatTv = findViewById(R.id.mChatTv);
        CoordinatorLayout mRootCl = findViewById(R.id.mRootCl);
        AppBarLayout mTopHeadAbl = findViewById(R.id.mTopHeadAbl);

        // Adds the status bar height to the root's existing top padding so content starts below
        // the bar. Side paddings are set to 0. Example: top padding 16px plus a 72px status bar
        // gives 88px.
        int statusBarHeight = BarUtils.getStatusBarHeight();
        mRootCl.setPadding(0, mRootCl.getPaddingTop() + statusBarHeight, 0, mRootCl.getPaddingBottom());

        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });

        // The more button is hidden on the viewer's own posts, so the report and block sheet
        // cannot target oneself. INVISIBLE keeps its space in the header, unlike the GONE used for
        // the chat button.
        mRightIv.setVisibility(isMyself() ? View.INVISIBLE : View.VISIBLE);
        mRightIv.setImageResource(R.drawable.ic_post_detail_more);
        mRightIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showPostMoreDialog(mPost);
            }
        });

        // Swiping is off, so the page changes only through the radio group or
        // onCommentPostSuccess, keeping the checked button and the visible page in step.
        mCommentAndLikeVp2.setUserInputEnabled(false);

        // The avatar URL gets a resize query appended before loading; if the load fails the
        // default avatar drawable is shown instead.
        Glide.with(this)
                .load(mPost.getCreator().getAvatarUrl() + "?x-oss-process=image/resize,m_fill,h_678,w_375")
                .error(R.drawable.ic_def_avatar)
                .into(mCiv);
        mTitleTv.setText(getString(R.string.detail));
        nicknameTv.setText(mPost.getCreator().getNickname());
        mTimeTv.setText(mPost.getFormatCreateTime());
        mContentTv.setText(mPost.getContent());

        // The cases mirror the switch in contentView, so each case only looks up photo views the
        // chosen layout contains and only reads list indices 0 to n-1. If the two switches drift
        // apart, findViewById may return null or get may go out of range.
        switch (mPost.getPic().size()) {
            case 1: {
                CornerImageView mPhotoIv1 = findViewById(R.id.mPhotoIv1);
                Glide.with(this).load(mPost.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv1);
            }
            break;

            case 2: {
                CornerImageView mPhotoIv = findViewById(R.id.mPhotoIv1);
                Glide.with(this).load(mPost.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv2);
                Glide.with(this).load(mPost.getPic().get(1) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
            }
            break;
            case 3: {
                CornerImageView mPhotoIv = findViewById(R.id.mPhotoIv1);
                Glide.with(this).load(mPost.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv2);
                Glide.with(this).load(mPost.getPic().get(1) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv3);
                Glide.with(this).load(mPost.getPic().get(2) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
            }
            break;

            case 4: {
                CornerImageView mPhotoIv = findViewById(R.id.mPhotoIv1);
                Glide.with(this).load(mPost.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv2);
                Glide.with(this).load(mPost.getPic().get(1) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv3);
                Glide.with(this).load(mPost.getPic().get(2) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv4);
                Glide.with(this).load(mPost.getPic().get(3) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
            }
            break;

            case 5: {
                CornerImageView mPhotoIv = findViewById(R.id.mPhotoIv1);
                Glide.with(this).load(mPost.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv2);
                Glide.with(this).load(mPost.getPic().get(1) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv3);
                Glide.with(this).load(mPost.getPic().get(2) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv4);
                Glide.with(this).load(mPost.getPic().get(3) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv5);
                Glide.with(this).load(mPost.getPic().get(4) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
            }
            break;

            case 6: {
                CornerImageView mPhotoIv = findViewById(R.id.mPhotoIv1);
                Glide.with(this).load(mPost.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv2);
                Glide.with(this).load(mPost.getPic().get(1) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv3);
                Glide.with(this).load(mPost.getPic().get(2) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv4);
                Glide.with(this).load(mPost.getPic().get(3) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv5);
                Glide.with(this).load(mPost.getPic().get(4) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
                mPhotoIv = findViewById(R.id.mPhotoIv6);
                Glide.with(this).load(mPost.getPic().get(5) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(mPhotoIv);
            }
            break;
            default:
                break;
        }

        // All six possible photo views are collected. IDs absent from the current layout come back
        // null and are skipped, so one loop serves every layout, including the picture-less one.
        List<CornerImageView> mPhotoIvList = new ArrayList<>();
        mPhotoIvList.add(findViewById(R.id.mPhotoIv1));
        mPhotoIvList.add(findViewById(R.id.mPhotoIv2));
        mPhotoIvList.add(findViewById(R.id.mPhotoIv3));
        mPhotoIvList.add(findViewById(R.id.mPhotoIv4));
        mPhotoIvList.add(findViewById(R.id.mPhotoIv5));
        mPhotoIvList.add(findViewById(R.id.mPhotoIv6));
        for (CornerImageView imageView : mPhotoIvList) {
            if (imageView == null) continue;
            imageView.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // The picture index is read from the view's tag, which must be a numeric
                    // String. A missing or non-numeric tag throws when tapped. The preview
                    // receives a copy of the whole URL list plus this start index.
                    int position = Integer.parseInt((String) v.getTag());
                    Intent intent = new Intent(PostDetailActivity.this, CMBigPhotoPreviewActivity.class);
                    intent.putExtra("MULTI_BIG_IMAGE_KEY", new ArrayList<>(mPost.getPic()));
                    intent.putExtra("PREVIEW_INDEX", position);
                    startActivity(intent);
                }
            });
        }

        // Maps the checked button to the pager page, using the order of the fragments list:
        // comments at 0, likes at 1.
        mTypeRg.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.mCommentRb) {
                mCommentAndLikeVp2.setCurrentItem(0);
            } else if (checkedId == R.id.mLikeRb) {
                mCommentAndLikeVp2.setCurrentItem(1);
            }
        });

        // Both tab labels format counts taken from the passed-in post. Nothing in this class
        // updates them after a comment is sent.
        mCommentRb.setText(getString(R.string.comment, mPost.getCommentCount()));
        mLikeRb.setText(getString(R.string.like, mPost.getLikeCount()));

        fragments = new ArrayList<>();
        // One Bundle is shared as arguments by both fragments; it carries only the post id that
        // each list is loaded for.
        Bundle bundle = new Bundle();
        bundle.putInt("EXT_KEY_POST_ID", mPost.getId());
        CommentListFragment commentListFragment = new CommentListFragment();
        LikeListFragment likeListFragment = new LikeListFragment();
        commentListFragment.setArguments(bundle);
        likeListFragment.setArguments(bundle);
        fragments.add(commentListFragment);
        fragments.add(likeListFragment);
        ViewPager2FragmentAdapter fragmentAdapter = new ViewPager2FragmentAdapter(getSupportFragmentManager(), getLifecycle(), fragments);
        mCommentAndLikeVp2.setAdapter(fragmentAdapter);

        // Keep the input area above the soft keyboard and collapse the header while it is shown
        KeyboardUtils.registerSoftInputChangedListener(this, height -> {
            // Lifts the input area by the keyboard height through its bottom margin. When the
            // keyboard closes the height is 0, which resets the margin.
            CoordinatorLayout.LayoutParams layoutSize = (CoordinatorLayout.LayoutParams) mInputAreaCl.getLayoutParams();
            layoutSize.setMargins(0, 0, 0, height);
            mInputAreaCl.setLayoutParams(layoutSize);

            // Acts only when the app bar uses AppBarLayout.Behavior. An offset of minus the root's
            // height pushes the header fully out of view while the keyboard is open, and an offset
            // of 0 brings it back expanded.
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) mTopHeadAbl.getLayoutParams()).getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                if (height <= 0) {
                    appBarLayoutBehavior.setTopAndBottomOffset(0);
                } else {
                    appBarLayoutBehavior.setTopAndBottomOffset(-mRootCl.getHeight());
                }
            }
        });

        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Send is enabled only for non-empty text. isEmpty checks length only, so text
                // made only of spaces still enables it.
                String content = mContentEt.getText().toString();
                mSendTv.setEnabled(!TextUtils.isEmpty(content));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mSendTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Hides the keyboard, clears the field and hands the text and post id to the
                // presenter. Clearing the field runs the watcher above, which disables send again
                // until new text is typed; success comes back through onCommentPostSuccess.
                KeyboardUtils.hideSoftInput(PostDetailActivity.this);
                String content = mContentEt.getText().toString();
                mContentEt.setText("");
                mPresenter.sendComment(content, mPost.getId());
            }
        });

        mUserInfoCl.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Tapping one's own header does nothing. Otherwise the creator's fields are packed
                // into ProfilePlaceholderData and passed to DetailActivity.
                if (isMyself()) return;
                Intent intent = new Intent(PostDetailActivity.this, DetailActivity.class);
                intent.putExtra("KEY_PLACEHOLDER_DATA", new ProfilePlaceholderData(
                        mPost.getCreator().getNickname(),
                        mPost.getCreator().getAge(),
                        mPost.getCreator().getGender(),
                        mPost.getCreator().getRelationship(),
                        mPost.getCreator().getCountryId(),
                        mPost.getCreator().getStateId(),
                        mPost.getCreator().getCityId(),
                        mPost.getCreator().getId(),
                        mPost.getCreator().getAvatarUrl()));
                startActivity(intent);
            }
        });

        mChatTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Chat is refused for one's own post as well as hidden below. The ChatObjInfo
                // copies the creator's profile fields plus both the system user id and the HX user
                // id. CLEAR_TOP makes an existing ChatActivity in the task close the activities
                // above it instead of a second copy being stacked.
                if (isMyself()) return;
                ChatObjInfo chatObjInfo = new ChatObjInfo();
                chatObjInfo.setAge(mPost.getCreator().getAge());
                chatObjInfo.setAvatar(mPost.getCreator().getAvatarUrl());
                chatObjInfo.setCity(mPost.getCreator().getCityId());
                chatObjInfo.setCountry(mPost.getCreator().getCountryId());
                chatObjInfo.setState(mPost.getCreator().getStateId());
                chatObjInfo.setGender(mPost.getCreator().getGender());
                chatObjInfo.setRelationship(mPost.getCreator().getRelationship());
                chatObjInfo.setSysUserId(mPost.getCreator().getId());
                chatObjInfo.setNickName(mPost.getCreator().getNickname());
                chatObjInfo.setHxUserId(mPost.getCreator().getHxUserId());
                Intent intent = new Intent(PostDetailActivity.this, ChatActivity.class);
                intent.putExtra("CHAT_OBJ_KEY", chatObjInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        mChatTv.setVisibility(isMyself() ? View.GONE : View.VISIBLE);
    }

    @Override
    public PostPresenter initPresenter() {
        return new PostPresenter();
    }

    @Override
    public void onCommentPostSuccess() {
        ((CommentListFragment) fragments.get(0)).refreshCommentList();
        mCommentAndLikeVp2.setCurrentItem(0);
        mCommentRb.setChecked(true);
    }

    private boolean isMyself() {
        // Compares the post's creator id with the user id in the login info stored in Hawk under
        // KEY_LOGIN_INFO. getUserId is called on the result directly, so a saved login is a
        // precondition for every caller, including initView.
        int creatorId = mPost.getCreatorId();
        LoginInfo loginInfo = Hawk.get("KEY_LOGIN_INFO", null);
        return loginInfo.getUserId() == creatorId;
    }

    private void showPostMoreDialog(Post.PostEntity post) {
        // Bottom action sheet. Reporting content builds a post request and defers sending to the
        // reason picker. Reporting the user and blocking send a user request at once; the two
        // differ only in the last constructor argument, 1 versus 0. Cancel, a tap outside or back
        // just close the sheet.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_block) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView mReportContentTv = v.findViewById(R.id.mReportContentTv);
                TextView mReportUserTv = v.findViewById(R.id.mReportUserTv);
                TextView mBlockTv = v.findViewById(R.id.mBlockTv);
                TextView mCancel = v.findViewById(R.id.mCancel);

                mReportContentTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        // The third argument starts as -1. showReportReasonDialog sets the chosen
                        // reason on this same object before it is sent, and cancelling there sends
                        // nothing.
                        PostReportReq req = new PostReportReq(post.getId(), "vest/reportAuditPosts", -1);
                        showReportReasonDialog(req);
                    }
                });

                mReportUserTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        UserReportReq req = new UserReportReq(post.getCreatorId(), "vest/reportAuditUser", 1);
                        mPresenter.report(req);
                    }
                });

                mBlockTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        UserReportReq req = new UserReportReq(post.getCreatorId(), "vest/reportAuditUser", 0);
                        mPresenter.report(req);
                    }
                });

                mCancel.setOnClickListener(view -> {
                    dialog.dismiss();
                });
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Each option dismisses the picker, writes its own reason code, 1 to 5 in button order, into
     * the given request, and sends it through the presenter. The request is changed in place
     * rather than copied. Styling matches the action sheet: bottom aligned, 200 ms enter and exit
     * animations and the same mask color.
     */
    private void showReportReasonDialog(AbstractReportReq req) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_reason) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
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

                // Cancel only dismisses, so the pending post report started in the action sheet is
                // dropped.
                mCancel.setOnClickListener(view -> {
                    dialog.dismiss();
                });
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }
}
