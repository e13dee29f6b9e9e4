/*
 * Shows each user preview as a rounded-corner photo plus nickname text, using the
 * item_top_exposure layout and a corner radius computed once per adapter.
 */
package cn.misatix.hookup.view.adapter;

import cn.misatix.hookup.R;
import cn.misatix.hookup.bean.UserDetailPreview;
import cn.misatix.hookup.view.widget.CornerImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CMExposureAdapter extends BaseQuickAdapter<UserDetailPreview, BaseViewHolder> {
    /**
     * The 8dp radius is converted to pixels once and reused for every bound row.
     */
    private final int corner = SizeUtils.dp2px(8);

    public CMExposureAdapter(List<UserDetailPreview> data) {
        super(R.layout.item_top_exposure, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetailPreview item) {
        CornerImageView mPhotoCiv = helper.getView(R.id.mPhotoCiv);
        mPhotoCiv.setRoundCorner(corner);
        // The resize query is appended to the avatar string with no check on its form, unlike
        // BigPhotoAdapter, which adds it only to http addresses.
        Glide.with(getContext())
                .load(item.getAvatar() + "?x-oss-process=image/resize,m_fill,h_253,w_167")
                .into(mPhotoCiv);

        helper.setText(R.id.mNicknameTv, item.getNickname());
    }
}
