/*
 * Renders system notification rows with an optional date header, an avatar, the message text and a
 * warning label. A notification without a sender gets a plain colour circle and its raw content,
 * while one with a sender loads a resized avatar and shows HTML-formatted content.
 */
package cn.misatix.hookup.view.adapter;

import android.text.Html;

import androidx.annotation.Nullable;

import cn.misatix.hookup.R;
import cn.misatix.hookup.net.response.SysNotificationResp;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SysNotificationAdapter extends BaseQuickAdapter<SysNotificationResp, BaseViewHolder> {

    /**
     * One formatter is shared by every row this adapter binds.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

    public SysNotificationAdapter(@Nullable List<SysNotificationResp> data) {
        super(R.layout.item_system_notification, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SysNotificationResp item) {
        CircleImageView headCiv = helper.getView(R.id.mHeadCIv);
        SysNotificationResp.FromUser fromUser = item.getFromUser();
        if (item.isShowTime()) {
            // createTime is in seconds and format expects milliseconds, so 1 becomes 1000.
            helper.setText(R.id.mTimeTv, simpleDateFormat.format(item.getCreateTime() * 1000L));
            helper.setGone(R.id.mTimeTv, false);
        } else {
            helper.setGone(R.id.mTimeTv, true);
        }
        if (fromUser == null) {
            Glide.with(getContext()).load(R.color.C_974DFF).into(headCiv);
            helper.setText(R.id.mContentTv, item.getContent());
        } else {
            // The query string requests an 88 by 88 fill-resized image, and the default avatar
            // covers both loading and failure.
            Glide.with(getContext()).load(fromUser.getAvatar() + "?x-oss-process=image/resize,m_fill,h_88,w_88").error(R.drawable.ic_def_avatar).placeholder(R.drawable.ic_def_avatar).into(headCiv);
            helper.setText(R.id.mContentTv, Html.fromHtml(item.getFormatContent()));
        }
        // The warning label is shown only when the type is 2 and the jump URL equals
        // user_identity_audit; every other row hides it.
        helper.setGone(R.id.mWarningTv, !(item.getType() == 2 && item.getJumpUrl().equals("user_identity_audit")));
    }
}
