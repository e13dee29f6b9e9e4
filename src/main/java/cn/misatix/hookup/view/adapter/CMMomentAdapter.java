/*
 * Binds posts into one of seven layouts chosen by each item's type. Every row shows the creator's
 * avatar and nickname, the time, like and comment counts, the like state and the text. The type
 * then decides how many photo views are filled, from none for type 0 up to six for type 6. Two
 * flags set through the setters, together with the viewer's user id from the constructor, decide
 * whether the say-hi and more controls appear.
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

public class CMMomentAdapter extends BaseMultiItemQuickAdapter<Post.PostEntity, BaseViewHolder> {

    /**
     * Photo corner radius: 8dp turned into pixels once in the constructor.
     */
    private final int corner;
    /**
     * Id of the viewing user. A post whose creator id equals it never shows the say-hi or more
     * controls, whatever the flags say.
     */
    private final int myUserId;

    /**
     * Read only inside convert. The setter does not notify the adapter, so rows already on screen
     * keep their old visibility until they are bound again.
     */
    private boolean hideMore;

    /**
     * Follows the same rule as hideMore, but for the say-hi control.
     */
    private boolean hideSayHi;

    public boolean isHideMore() {
        return hideMore;
    }

    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
    }

    public boolean isHideSayHi() {
        return hideSayHi;
    }

    public void setHideSayHi(boolean hideSayHi) {
        this.hideSayHi = hideSayHi;
    }

    public CMMomentAdapter(List<Post.PostEntity> data, int myUserId) {
        super(data);
        this.myUserId = myUserId;
        this.corner = SizeUtils.dp2px(8);

        // Type n is the layout whose photo views convert fills with n pictures; types 0 to 6 map
        // to item_post_0 to item_post_6.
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
        // The avatar URL always gets the resize query appended, while the post photos further down
        // are loaded without it.
        CircleImageView mCiv = helper.getView(R.id.mCiv);
        Glide.with(getContext())
                .load(item.getCreator().getAvatarUrl() + "?x-oss-process=image/resize,m_fill,h_88,w_88")
                .into(mCiv);

        helper.setText(R.id.NicknameTv, item.getCreator().getNickname());
        helper.setText(R.id.mCreateTimeTv, item.getFormatCreateTime());
        // String concatenation turns the numeric counts into text for setText.
        helper.setText(R.id.mLikeCountTv, item.getLikeCount() + "");
        helper.setText(R.id.mCommentTv, item.getCommentCount() + "");


        CheckBox mLikeCb = helper.getView(R.id.mLikeCb);
        // Only the exact string "yes" checks the box. Any other value, such as "no" or "YES",
        // leaves it unchecked, which also clears a check left over from a reused row.
        mLikeCb.setChecked(item.getIsLike().equals("yes"));

        helper.setText(R.id.mContentTv, item.getContent());
        // Hidden when the viewer wrote the post or hideSayHi is set. For example, myUserId 7 with
        // creatorId 7 hides it even when hideSayHi is false, while creatorId 9 with hideSayHi
        // false shows it.
        helper.setVisible(R.id.mSayHiTv, !(myUserId == item.getCreatorId() || hideSayHi));
        // Uses the same test with hideMore, so the viewer's own posts never show the more control.
        helper.setVisible(R.id.mMoreIv, !(myUserId == item.getCreatorId() || hideMore));

        // Type n fills the photo views mPhotoIv1 to mPhotoIvn with getPic() entries 0 to n-1, so
        // the picture collection must hold at least n entries. A type outside 0 to 6 matches no
        // case and binds no photos.
        switch (item.getItemType()) {
            // Type 0 has no photo views; only the shared fields above are bound.
            case 0:
                break;
            case 1: {
                CornerImageView mPhotoIv1 = helper.getView(R.id.mPhotoIv1);
                // The corner radius is applied on each bind, with the same value for every photo
                // view.
                mPhotoIv1.setRoundCorner(corner);
                // Photo URLs are loaded exactly as stored, with no resize query.
                Glide.with(getContext())
                        .load(item.getPic().get(0))
                        .into(mPhotoIv1);
                break;
            }
            case 2: {
                CornerImageView mPhotoIv1 = helper.getView(R.id.mPhotoIv1);
                CornerImageView mPhotoIv2 = helper.getView(R.id.mPhotoIv2);
                mPhotoIv1.setRoundCorner(corner);
                mPhotoIv2.setRoundCorner(corner);
                Glide.with(getContext())
                        .load(item.getPic().get(0))
                        .into(mPhotoIv1);
                Glide.with(getContext())
                        .load(item.getPic().get(1))
                        .into(mPhotoIv2);
                break;
            }
            case 3: {
                CornerImageView mPhotoIv1 = helper.getView(R.id.mPhotoIv1);
                CornerImageView mPhotoIv2 = helper.getView(R.id.mPhotoIv2);
                CornerImageView mPhotoIv3 = helper.getView(R.id.mPhotoIv3);
                mPhotoIv1.setRoundCorner(corner);
                mPhotoIv2.setRoundCorner(corner);
                mPhotoIv3.setRoundCorner(corner);
                Glide.with(getContext())
                        .load(item.getPic().get(0))
                        .into(mPhotoIv1);
                Glide.with(getContext())
                        .load(item.getPic().get(1))
                        .into(mPhotoIv2);
                Glide.with(getContext())
                        .load(item.getPic().get(2))
                        .into(mPhotoIv3);
                break;
            }
            case 4: {
                CornerImageView mPhotoIv1 = helper.getView(R.id.mPhotoIv1);
                CornerImageView mPhotoIv2 = helper.getView(R.id.mPhotoIv2);
                CornerImageView mPhotoIv3 = helper.getView(R.id.mPhotoIv3);
                CornerImageView mPhotoIv4 = helper.getView(R.id.mPhotoIv4);
                mPhotoIv1.setRoundCorner(corner);
                mPhotoIv2.setRoundCorner(corner);
                mPhotoIv3.setRoundCorner(corner);
                mPhotoIv4.setRoundCorner(corner);
                Glide.with(getContext())
                        .load(item.getPic().get(0))
                        .into(mPhotoIv1);
                Glide.with(getContext())
                        .load(item.getPic().get(1))
                        .into(mPhotoIv2);
                Glide.with(getContext())
                        .load(item.getPic().get(2))
                        .into(mPhotoIv3);
                Glide.with(getContext())
                        .load(item.getPic().get(3))
                        .into(mPhotoIv4);
                break;
            }

            // Cases 5 and 6 repeat the pattern of case 4 with one and two more views. Adding a
            // type means registering its layout in the constructor and adding a matching case
            // here.
            case 5: {
                CornerImageView mPhotoIv1 = helper.getView(R.id.mPhotoIv1);
                CornerImageView mPhotoIv2 = helper.getView(R.id.mPhotoIv2);
                CornerImageView mPhotoIv3 = helper.getView(R.id.mPhotoIv3);
                CornerImageView mPhotoIv4 = helper.getView(R.id.mPhotoIv4);
                CornerImageView mPhotoIv5 = helper.getView(R.id.mPhotoIv5);
                mPhotoIv1.setRoundCorner(corner);
                mPhotoIv2.setRoundCorner(corner);
                mPhotoIv3.setRoundCorner(corner);
                mPhotoIv4.setRoundCorner(corner);
                mPhotoIv5.setRoundCorner(corner);
                Glide.with(getContext())
                        .load(item.getPic().get(0))
                        .into(mPhotoIv1);
                Glide.with(getContext())
                        .load(item.getPic().get(1))
                        .into(mPhotoIv2);
                Glide.with(getContext())
                        .load(item.getPic().get(2))
                        .into(mPhotoIv3);
                Glide.with(getContext())
                        .load(item.getPic().get(3))
                        .into(mPhotoIv4);
                Glide.with(getContext())
                        .load(item.getPic().get(4))
                        .into(mPhotoIv5);
                break;
            }
            case 6: {
                CornerImageView mPhotoIv1 = helper.getView(R.id.mPhotoIv1);
                CornerImageView mPhotoIv2 = helper.getView(R.id.mPhotoIv2);
                CornerImageView mPhotoIv3 = helper.getView(R.id.mPhotoIv3);
                CornerImageView mPhotoIv4 = helper.getView(R.id.mPhotoIv4);
                CornerImageView mPhotoIv5 = helper.getView(R.id.mPhotoIv5);
                CornerImageView mPhotoIv6 = helper.getView(R.id.mPhotoIv6);
                mPhotoIv1.setRoundCorner(corner);
                mPhotoIv2.setRoundCorner(corner);
                mPhotoIv3.setRoundCorner(corner);
                mPhotoIv4.setRoundCorner(corner);
                mPhotoIv5.setRoundCorner(corner);
                mPhotoIv6.setRoundCorner(corner);
                Glide.with(getContext())
                        .load(item.getPic().get(0))
                        .into(mPhotoIv1);
                Glide.with(getContext())
                        .load(item.getPic().get(1))
                        .into(mPhotoIv2);
                Glide.with(getContext())
                        .load(item.getPic().get(2))
                        .into(mPhotoIv3);
                Glide.with(getContext())
                        .load(item.getPic().get(3))
                        .into(mPhotoIv4);
                Glide.with(getContext())
                        .load(item.getPic().get(4))
                        .into(mPhotoIv5);
                Glide.with(getContext())
                        .load(item.getPic().get(5))
                        .into(mPhotoIv6);
                break;
            }
        }


    }
}
