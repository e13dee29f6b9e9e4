/*
 * Renders a selectable country list and keeps at most one country checked through setItemChecked.
 * The checked flag lives on each Country item. lastCheckedPosition remembers which index was set,
 * so the previous choice can be cleared and returned by getCheckedItem.
 */
package cn.misatix.hookup.view.adapter;

import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.database.entity.Country;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 国家列表的adapter
 */

public class CountryAdapter extends BaseQuickAdapter<Country, BaseViewHolder> {

    /**
     * -1 means nothing has been selected through setItemChecked; flags set on items by other code
     * are not tracked here.
     */
    private int lastCheckedPosition = -1;

    public CountryAdapter(List<Country> data) {
        super(R.layout.item_location, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Country item) {
        CheckBox mCb = helper.getView(R.id.mCb);
        TextView mNameTv = helper.getView(R.id.mNameTv);
        // The checked row gets C_010101 text at 17dp and other rows get C_737373 at 14dp. Both
        // branches set size and colour, so recycled rows never keep the old style.
        if (item.isChecked()) {
            helper.setTextColor(R.id.mNameTv, ContextCompat.getColor(getContext(), R.color.C_010101));
            mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        } else {
            helper.setTextColor(R.id.mNameTv, ContextCompat.getColor(getContext(), R.color.C_737373));
            mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        helper.setText(R.id.mNameTv, item.getName());
        mCb.setChecked(item.isChecked());
    }

    public void setItemChecked(int position) {
        // Selecting the position that is already checked skips the uncheck, so that row stays
        // checked and is only refreshed.
        if (lastCheckedPosition != -1 && lastCheckedPosition != position) {
            Country country = getItem(lastCheckedPosition);
            country.setChecked(false);
            notifyItemChanged(lastCheckedPosition);
        }
        Country country = getItem(position);
        country.setChecked(true);
        lastCheckedPosition = position;
        notifyItemChanged(position);
    }

    @Nullable
    public Country getCheckedItem() {
        if (lastCheckedPosition == -1) return null;
        return getItem(lastCheckedPosition);
    }
}
