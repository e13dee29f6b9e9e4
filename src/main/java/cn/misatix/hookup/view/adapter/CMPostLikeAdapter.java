/*
 * Lists the users who liked a post. Each row loads the user's avatar and shows the nickname and
 * the row's formatted creation time.
 */
package cn.misatix.hookup.view.adapter;

import android.widget.ImageView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.net.response.PostLike;
import cn.misatix.hookup.utils.DateFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CMPostLikeAdapter extends BaseQuickAdapter<PostLike.Rows, BaseViewHolder> {

    public CMPostLikeAdapter(List<PostLike.Rows> data) {
        super(R.layout.item_post_like, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostLike.Rows item) {
        ImageView mAvatarCov = helper.getView(R.id.mAvatarCov);
        // CenterCrop runs before RoundedCorners, so the corners are cut from the already cropped
        // image. The radius of 8 is in pixels, and ic_def_avatar is shown when the load fails.
        Glide.with(getContext())
                .load(item.getUser().getAvatarUrl())
                .transform(new CenterCrop(), new RoundedCorners(8))
                .error(R.drawable.ic_def_avatar)
                .into(mAvatarCov);

        helper.setText(R.id.mNicknameTv, item.getUser().getNickname());
        // Formatting goes through the shared DateFormatUtil instance.
        helper.setText(R.id.mCreateTimeTv, DateFormatUtil.getInstance().formatDate(item.getCreateTime()));
    }
}
