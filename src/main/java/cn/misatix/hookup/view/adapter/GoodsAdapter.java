/*
 * Shows purchasable goods as selectable price cards and highlights those whose checked flag is
 * set. checkGoods sets that flag on the data items by product id and rebinds all rows. convert
 * reads the flag to choose colours, background and whether the label shows.
 */
package cn.misatix.hookup.view.adapter;

import android.text.TextUtils;

import cn.misatix.hookup.R;
import cn.misatix.hookup.net.response.Goods;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class GoodsAdapter extends BaseQuickAdapter<Goods.GoodsDetail, BaseViewHolder> {

    public GoodsAdapter(List<Goods.GoodsDetail> data) {
        super(R.layout.item_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Goods.GoodsDetail item) {
        holder.setText(R.id.mGoodsTitleTv, item.getLabel());
        // A count of exactly 1 uses the singular num_month string. Any other count, including 0,
        // uses num_months, and both are formatted with the count.
        holder.setText(R.id.mNumTv, item.getGoodsNum() == 1 ? getContext().getString(R.string.num_month, item.getGoodsNum())
                : getContext().getString(R.string.num_months, item.getGoodsNum()));
        holder.setText(R.id.mRealPriceTv, item.getRealPrice() + "");
        holder.setText(R.id.mSaveTv, item.getPriceDetail());

        if (item.isChecked()) {
            // The label title shows only on a checked card, and only when the label is non-empty.
            holder.setVisible(R.id.mGoodsTitleTv, !TextUtils.isEmpty(item.getLabel()));
            holder.setTextColor(R.id.mNumTv, getContext().getColor(R.color.C_FD4F29));
            holder.setTextColor(R.id.mUnitTv, getContext().getColor(R.color.C_FD4F29));
            holder.setTextColor(R.id.mRealPriceTv, getContext().getColor(R.color.C_FD4F29));
            holder.setBackgroundResource(R.id.mGoodsContentCl, R.drawable.shape_checked_goods_bg);
        } else {
            holder.setVisible(R.id.mGoodsTitleTv, false);
            holder.setTextColor(R.id.mNumTv, getContext().getColor(R.color.C_010101));
            holder.setTextColor(R.id.mUnitTv, getContext().getColor(R.color.C_010101));
            holder.setTextColor(R.id.mRealPriceTv, getContext().getColor(R.color.C_010101));
            holder.setBackgroundResource(R.id.mGoodsContentCl, R.drawable.shape_normal_goods_bg);
        }
    }


    /**
     * 遍历所有选中后刷新Adapter
     */
    public void checkGoods(String productId) {
        for (Goods.GoodsDetail goodsDetail : getData()) {
            // Every item is reassigned, so only items matching productId stay checked and all
            // others are cleared. An id that matches nothing leaves no item checked.
            goodsDetail.setChecked(goodsDetail.getProductId().equals(productId));
        }
        // A full refresh is used because any number of rows may have changed.
        notifyDataSetChanged();
    }

}
