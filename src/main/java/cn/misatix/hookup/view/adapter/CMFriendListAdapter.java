/*
 * Binds each Discover.DiscoverUser into the item_friend row: a name-and-age line, two badges, and
 * an avatar loaded with Glide.
 */
package cn.misatix.hookup.view.adapter;

import android.widget.ImageView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.net.response.Discover;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/** The CM home lists' users, in the plain friend list's item. */
public class CMFriendListAdapter extends BaseQuickAdapter<Discover.DiscoverUser, BaseViewHolder> {

    public CMFriendListAdapter(List<Discover.DiscoverUser> data) {
        super(R.layout.item_friend, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Discover.DiscoverUser item) {
        // Joins nickname and age with a comma and two spaces; for example, age 24 gives
        // "<nickname>,  24".
        holder.setText(R.id.mNicknameTv, item.getNickname() + ",  " + item.getAge());
        // The badges show only for VIP or verified users.
        holder.setVisible(R.id.mVipIv, item.isVip());
        holder.setVisible(R.id.mVerifiedIv, item.isVerified());
        ImageView iv = holder.getView(R.id.mPhotoIv);
        // The query suffix asks the image host for a filled resize to width 167 and height 253
        // instead of the full avatar. The default profile picture shows while loading and when the
        // load fails.
        Glide.with(getContext())
                .load(item.getAvatarUrl() + "?x-oss-process=image/resize,m_fill,h_253,w_167")
                .placeholder(R.drawable.ic_profile_def)
                .error(R.drawable.ic_profile_def)
                .into(iv);
    }
}
