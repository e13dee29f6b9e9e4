/*
 * Binds feed posts into rows whose layout depends on the post's item type, which the constructor
 * maps to seven layouts for types 0 to 6. Each row gets the creator's avatar, nickname, time, like
 * and comment counts, like state and text. Rows also get "say hi" and "more" controls, shown only
 * on other users' posts unless the two hide flags suppress them. Pictures are then loaded into as
 * many rounded image views as the type says. The item type and the length of the picture list must
 * agree, because each case reads picture indices 0 to type-1.
 */
package cn.misatix.hookup.view.adapter;

import android.widget.CheckBox;

import cn.misatix.hookup.R;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.view.widget.CornerImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MomentAdapter extends BaseMultiItemQuickAdapter<Post.PostEntity, BaseViewHolder> {
    /**
     * Corner radius in pixels, computed once and applied to every picture view.
     */
    private final int corner;
    /**
     * Id of the current user, compared with each post's creator id to decide whether the per-post
     * controls apply.
     */
    private final int myUserId;

    public boolean isHideMore() {
        return hideMore;
    }

    /**
     * The flag is read only inside convert, so rows already bound keep their old visibility until
     * they are bound again.
     */
    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
    }

    public boolean isHideSayHi() {
        return hideSayHi;
    }

    /**
     * Like hideMore, this only affects rows bound after the change.
     */
    public void setHideSayHi(boolean hideSayHi) {
        this.hideSayHi = hideSayHi;
    }

    private boolean hideMore;
    private boolean hideSayHi;

    /**
     * The caller supplies the current user's id; this adapter never looks it up itself.
     */
    public MomentAdapter(List<Post.PostEntity> data, int userId) {
        super(data);
        this.myUserId = userId;
        // 8dp is converted once for the current screen density, for example 16px at a density of
        // 2.
        corner = SizeUtils.dp2px(8);
        // item type = number of pictures in the post
        addItemType(0, R.layout.item_post_0);
        addItemType(1, R.layout.item_post_1);
        addItemType(2, R.layout.item_post_2);
        addItemType(3, R.layout.item_post_3);
        addItemType(4, R.layout.item_post_4);
        addItemType(5, R.layout.item_post_5);
        addItemType(6, R.layout.item_post_6);
    }

    @Override
    protected void convert(BaseViewHolder helper, Post.PostEntity item) {
        // Avatar and text fields are filled for every item type, including type 0, which has no
        // picture case below.
        CircleImageView head = helper.getView(R.id.mCiv);
        // The avatar URL gets a resize query requesting an 88x88 fill crop; no placeholder or
        // error image is set here.
        Glide.with(getContext())
                .load(item.getCreator().getAvatarUrl() + "?x-oss-process=image/resize,m_fill,h_88,w_88")
                .into(head);
        helper.setText(R.id.NicknameTv, item.getCreator().getNickname());
        helper.setText(R.id.mCreateTimeTv, item.getFormatCreateTime());
        helper.setText(R.id.mLikeCountTv, item.getLikeCount() + "");
        helper.setText(R.id.mCommentTv, item.getCommentCount() + "");
        CheckBox likeCb = helper.getView(R.id.mLikeCb);
        // equals is called on getIsLike, so that value must be non-null; any value other than
        // exactly "yes" leaves the box unchecked.
        likeCb.setChecked(item.getIsLike().equals("yes"));

        helper.setText(R.id.mContentTv, item.getContent());
        // The greeting control is hidden on the user's own posts regardless of the flag; the flag
        // can only hide it further on others' posts.
        helper.setVisible(R.id.mSayHiTv, myUserId != item.getCreatorId() && !hideSayHi);
        // The more-options icon follows the same rule as the greeting, governed by hideMore
        // instead.
        helper.setVisible(R.id.mMoreIv, myUserId != item.getCreatorId() && !hideMore);
        // No case handles type 0, so a text-only post only gets the shared fields above. A type
        // without a case here skips picture loading entirely.
        switch (item.getItemType()) {
            // Each case fetches the picture views its layout declares, rounds them, and loads
            // picture i into view i+1 with a 200x200 fill resize.
            case 1: {
                CornerImageView photoIv1 = helper.getView(R.id.mPhotoIv1);
                photoIv1.setRoundCorner(corner);
                Glide.with(getContext()).load(item.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv1);
                break;
            }
            // From here on, every view in a case must exist in the layout registered for that
            // type, or getView will fail to find it.
            case 2: {
                CornerImageView photoIv1 = helper.getView(R.id.mPhotoIv1);
                CornerImageView photoIv2 = helper.getView(R.id.mPhotoIv2);
                photoIv1.setRoundCorner(corner);
                photoIv2.setRoundCorner(corner);
                Glide.with(getContext()).load(item.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv1);
                Glide.with(getContext()).load(item.getPic().get(1) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv2);
                break;
            }
            case 3: {
                CornerImageView photoIv1 = helper.getView(R.id.mPhotoIv1);
                CornerImageView photoIv2 = helper.getView(R.id.mPhotoIv2);
                CornerImageView photoIv3 = helper.getView(R.id.mPhotoIv3);
                photoIv1.setRoundCorner(corner);
                photoIv2.setRoundCorner(corner);
                photoIv3.setRoundCorner(corner);
                Glide.with(getContext()).load(item.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv1);
                Glide.with(getContext()).load(item.getPic().get(1) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv2);
                Glide.with(getContext()).load(item.getPic().get(2) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv3);
                break;
            }
            case 4: {
                CornerImageView photoIv1 = helper.getView(R.id.mPhotoIv1);
                CornerImageView photoIv2 = helper.getView(R.id.mPhotoIv2);
                CornerImageView photoIv3 = helper.getView(R.id.mPhotoIv3);
                CornerImageView photoIv4 = helper.getView(R.id.mPhotoIv4);
                photoIv1.setRoundCorner(corner);
                photoIv2.setRoundCorner(corner);
                photoIv3.setRoundCorner(corner);
                photoIv4.setRoundCorner(corner);
                Glide.with(getContext()).load(item.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv1);
                Glide.with(getContext()).load(item.getPic().get(1) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv2);
                Glide.with(getContext()).load(item.getPic().get(2) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv3);
                Glide.with(getContext()).load(item.getPic().get(3) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv4);
                break;
            }
            case 5: {
                CornerImageView photoIv1 = helper.getView(R.id.mPhotoIv1);
                CornerImageView photoIv2 = helper.getView(R.id.mPhotoIv2);
                CornerImageView photoIv3 = helper.getView(R.id.mPhotoIv3);
                CornerImageView photoIv4 = helper.getView(R.id.mPhotoIv4);
                CornerImageView photoIv5 = helper.getView(R.id.mPhotoIv5);
                photoIv1.setRoundCorner(corner);
                photoIv2.setRoundCorner(corner);
                photoIv3.setRoundCorner(corner);
                photoIv4.setRoundCorner(corner);
                photoIv5.setRoundCorner(corner);
                Glide.with(getContext()).load(item.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv1);
                Glide.with(getContext()).load(item.getPic().get(1) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv2);
                Glide.with(getContext()).load(item.getPic().get(2) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv3);
                Glide.with(getContext()).load(item.getPic().get(3) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv4);
                Glide.with(getContext()).load(item.getPic().get(4) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv5);
                break;
            }
            // Six is the highest type registered, so a post with more pictures has no layout and
            // no case.
            case 6: {
                CornerImageView photoIv1 = helper.getView(R.id.mPhotoIv1);
                CornerImageView photoIv2 = helper.getView(R.id.mPhotoIv2);
                CornerImageView photoIv3 = helper.getView(R.id.mPhotoIv3);
                CornerImageView photoIv4 = helper.getView(R.id.mPhotoIv4);
                CornerImageView photoIv5 = helper.getView(R.id.mPhotoIv5);
                CornerImageView photoIv6 = helper.getView(R.id.mPhotoIv6);
                photoIv1.setRoundCorner(corner);
                photoIv2.setRoundCorner(corner);
                photoIv3.setRoundCorner(corner);
                photoIv4.setRoundCorner(corner);
                photoIv5.setRoundCorner(corner);
                photoIv6.setRoundCorner(corner);
                Glide.with(getContext()).load(item.getPic().get(0) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv1);
                Glide.with(getContext()).load(item.getPic().get(1) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv2);
                Glide.with(getContext()).load(item.getPic().get(2) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv3);
                Glide.with(getContext()).load(item.getPic().get(3) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv4);
                Glide.with(getContext()).load(item.getPic().get(4) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv5);
                Glide.with(getContext()).load(item.getPic().get(5) + "?x-oss-process=image/resize,m_fill,h_200,w_200").into(photoIv6);
                break;
            }
        }
    }

}
