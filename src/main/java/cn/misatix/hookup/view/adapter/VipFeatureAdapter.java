/*
 * Feeds VIP feature pages to a banner view, where every page uses the item_vip_feature layout and
 * bindData fills its image, title and subtitle from one VipFeature.
 */
package cn.misatix.hookup.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.bean.VipFeature;

import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class VipFeatureAdapter extends BaseBannerAdapter<VipFeature> {

    @Override
    protected void bindData(BaseViewHolder<VipFeature> holder, VipFeature data, int position, int pageSize) {
        ImageView featureIv = holder.findViewById(R.id.mFeatureIv);
        TextView featureTitleTv = holder.findViewById(R.id.mFeatureTitleTv);
        TextView featureSubtitleTv = holder.findViewById(R.id.mFeatureSubTitle);
        featureIv.setImageResource(data.getFeatureDrawable());
        featureTitleTv.setText(data.getFeatureTitle());
        featureSubtitleTv.setText(data.getFeatureSubTitle());
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_vip_feature;
    }
}
