/*
 * Binds user profiles into banner pages and, for non-VIP viewers, can turn the last page into a
 * VIP guide. getViewType decides each page's type. getLayoutId maps types 1 and 2 to the two guide
 * layouts and anything else to the profile layout, and bindData fills only profile pages. isVIP,
 * fixed at construction, controls whether photos are blurred and whether a guide page is used,
 * while vipGuideImageType picks which guide.
 */
package cn.misatix.hookup.view.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.misatix.hookup.R;
import cn.misatix.hookup.net.response.InteractiveDetail;
import cn.misatix.hookup.view.widget.CornerImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.noober.background.drawable.DrawableCreator;
import com.orhanobut.hawk.Hawk;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class InteractiveAdapter extends BaseBannerAdapter<InteractiveDetail.UserInfo> {

    /**
     * The background for the info area is built only for non-VIP viewers and is otherwise left
     * null. bindData applies it only in the non-VIP case.
     */
    private Drawable drawable;
    private boolean isVIP;

    /**
     * The default -1 maps to the profile layout, so the last page stays a profile until a guide
     * type is set.
     */
    private int vipGuideImageType = -1;

    public InteractiveAdapter(boolean isVIP) {
        this.isVIP = isVIP;
        if (!isVIP) {
            drawable = new DrawableCreator.Builder().setGradientColor(Utils.getApp().getColor(R.color.C_00000000)
                    , Utils.getApp().getColor(R.color.C_00000000)
                    , Utils.getApp().getColor(R.color.C_00000000)).build();
        }
    }

    public void setVipGuideImageType(int vipGuideImageType) {
        this.vipGuideImageType = vipGuideImageType;
    }

    @Override
    protected void bindData(BaseViewHolder<InteractiveDetail.UserInfo> holder, InteractiveDetail.UserInfo data, int position, int pageSize) {
        //默认布局
        if (getViewType(position) != 1 && getViewType(position) != 2) {
            CornerImageView mIv = holder.findViewById(R.id.mPhotoIv);
            ConstraintLayout mUserBaseInfoCl = holder.findViewById(R.id.mUserBaseInfoCl);
            TextView mNameTv = holder.findViewById(R.id.mNameTv);
            ImageView mVerifyIv = holder.findViewById(R.id.mVerifyIv);
            ImageView mVipIv = holder.findViewById(R.id.mVipIv);
            TextView mLocationTv = holder.findViewById(R.id.mLocationTv);
            TextView mAgeTv = holder.findViewById(R.id.mAgeTv);
            TextView mStatesTv = holder.findViewById(R.id.mStatesTv);

            mIv.setRoundCorner(SizeUtils.dp2px(10));

            InteractiveDetail.UserInfo.UserDetail userDetail = data.getUserDetail();
            String avatar = userDetail.getAvatar();
            String publicPhotoUrl = userDetail.getPublicPhotoUrl();
            // Falls back to the public photo URL when the avatar is empty.
            avatar = StringUtils.isEmpty(avatar) ? publicPhotoUrl : avatar;
            if (isVIP) {
                Glide.with(holder.itemView.getContext())
                        .load(avatar + "?x-oss-process=image/resize,m_fill,h_480,w_300")
                        .placeholder(R.drawable.ic_profile_def)
                        .error(R.drawable.ic_profile_def)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(mIv);
            } else {
                // Non-VIP viewers get the same image blurred with BlurTransformation, using radius
                // 20 and sampling 10.
                Glide.with(holder.itemView.getContext()).load(avatar + "?x-oss-process=image/resize,m_fill,h_480,w_300")
                        .placeholder(R.drawable.ic_profile_def)
                        .error(R.drawable.ic_profile_def)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(20, 10))).into(mIv);
            }

            holder.setText(R.id.mNameTv, userDetail.getNickname());
            holder.setText(R.id.mAgeTv, userDetail.getAge() + "");
            mAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(userDetail.getGender() == 1 ? R.drawable.ic_detail_gender_male :
                    R.drawable.ic_detail_gender_female, 0, 0, 0);

            //关系(1：单身，2：离婚，3：分居，4：已婚单身(开放式婚姻)，5：丧偶，6：开放式关系)
            switch (userDetail.getRelationship()) {
                case 1:
                    mStatesTv.setText("Single");
                    break;
                case 2:
                    mStatesTv.setText("Divorced");
                    break;
                case 3:
                    mStatesTv.setText("Separated");
                    break;
                case 4:
                    mStatesTv.setText("Married but looking");
                    break;
                case 5:
                    mStatesTv.setText("Widowed");
                    break;
                case 6:
                    mStatesTv.setText("In an open relationship");
                    break;
            }

            holder.setText(R.id.mLocationTv, userDetail.formatLocation());

            //1 未认证 2已认证
            mVerifyIv.setVisibility(userDetail.getIsVerify() == 2 ? View.VISIBLE : View.GONE);

            // Prefers a server time stored in Hawk under KEY_SERVER_TIME and falls back to the
            // device clock when none is stored.
            long mCurrentTime = Hawk.get("KEY_SERVER_TIME", System.currentTimeMillis());

            // vipEndTime is in seconds and is scaled to milliseconds before the comparison; for
            // example, 1,700,000,000 becomes 1,700,000,000,000. The badge shows only while that
            // value is later than the current time.
            mVipIv.setVisibility(userDetail.getVipEndTime() * 1000L > mCurrentTime ? View.VISIBLE : View.GONE);

            if (!isVIP) {
                mUserBaseInfoCl.setBackground(drawable);
            }
        }

    }

    @Override
    protected int getViewType(int position) {
        if (isVIP) return super.getViewType(position);
        int itemCount = getItemCount();
        // A single page always keeps the normal type, so a non-VIP viewer with one user never sees
        // only a guide.
        if (itemCount == 1) return super.getViewType(position);

        // For non-VIP viewers with two or more pages, the last page takes vipGuideImageType. For
        // example, with 5 items, position 4 gets the guide type.
        if (position == itemCount - 1) {
            return vipGuideImageType;
        }
        return super.getViewType(position);
    }

    @Override
    public int getLayoutId(int viewType) {
        if (viewType == 1) return R.layout.view_vip_guide_like_me;
        if (viewType == 2) return R.layout.view_vip_guide_kiss_me;
        return R.layout.item_interactive;
    }
}
