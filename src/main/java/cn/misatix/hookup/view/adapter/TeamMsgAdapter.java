/*
 * Shows team message rows with a fixed logo as the avatar and the message text beside it; nothing
 * in the item chooses the image.
 */
package cn.misatix.hookup.view.adapter;

import androidx.annotation.Nullable;

import cn.misatix.hookup.R;
import cn.misatix.hookup.bean.TeamMsg;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TeamMsgAdapter extends BaseQuickAdapter<TeamMsg, BaseViewHolder> {

    public TeamMsgAdapter(@Nullable List<TeamMsg> data) {
        super(R.layout.item_team_notification, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TeamMsg item) {
        CircleImageView headIv = helper.getView(R.id.mTeamHeadCiv);
        // The logo is set on every bind so a recycled row never keeps an earlier image.
        headIv.setImageResource(R.drawable.ic_logo);
        helper.setText(R.id.mMsgTv, item.getMsg());
    }
}
