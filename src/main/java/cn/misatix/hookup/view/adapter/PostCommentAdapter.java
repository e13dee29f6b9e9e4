/*
 * Binds post comments into rows with a rounded avatar, nickname, formatted creation time and
 * content. A "more" icon appears only on comments written by someone other than the logged-in
 * user, whose id is captured once when the adapter is created.
 */
package cn.misatix.hookup.view.adapter;

import android.widget.ImageView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.net.response.PostComment;
import cn.misatix.hookup.utils.DateFormatUtil;
import cn.misatix.hookup.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class PostCommentAdapter extends BaseQuickAdapter<PostComment.Rows, BaseViewHolder> {
    private final int userId;

    public PostCommentAdapter(List<PostComment.Rows> data) {
        super(R.layout.item_post_comment, data);
        // Read once here, so a later change of login is not reflected until a new adapter is
        // built. latestLoginInfo() must return a non-null value at construction time.
        userId = UserUtil.getInstance().latestLoginInfo().getUserId();
    }

    @Override
    protected void convert(BaseViewHolder helper, PostComment.Rows item) {
        ImageView avatarCiv = helper.getView(R.id.mAvatarCov);
        // CenterCrop runs before RoundedCorners, so the 8px radius (Glide measures it in pixels)
        // is cut on the already-cropped square.
        Glide.with(getContext())
                .load(item.getUser().getAvatarUrl())
                .transform(new CenterCrop(), new RoundedCorners(8))
                .error(R.drawable.ic_def_avatar)
                .into(avatarCiv);
        helper.setText(R.id.mNicknameTv, item.getUser().getNickname());
        helper.setText(R.id.mCreateTimeTv, DateFormatUtil.getInstance().formatDate(item.getCreateTime()));
        helper.setText(R.id.mContentTv, item.getContent());
        // The more-options icon is hidden on the user's own comments.
        helper.setVisible(R.id.mMoreIv, userId != item.getUserId());
    }
}
