/*
 * Shows a single-choice list of cities. Each City carries its own checked flag, which convert
 * turns into a checkbox state and a larger, darker label. lastCheckedPosition remembers which row
 * setItemChecked last selected, so the old row can be cleared and the selection read back.
 */
package cn.misatix.hookup.view.adapter;

import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.database.entity.City;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CityAdapter extends BaseQuickAdapter<City, BaseViewHolder> {
    /**
     * -1 means nothing is selected; getCheckedItem returns null in that case.
     */
    private int lastCheckedPosition = -1;

    public CityAdapter(List<City> cities) {
        super(R.layout.item_location, cities);
    }

    @Override
    protected void convert(BaseViewHolder helper, City item) {
        CheckBox mCb = helper.getView(R.id.mCb);
        TextView mNameTv = helper.getView(R.id.mNameTv);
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

    /**
     * Example: with row 2 selected, setItemChecked(5) unchecks and redraws row 2, then checks and
     * redraws row 5. Calling it again with 5 only sets row 5 again.
     */
    public void setItemChecked(int position) {
        // 取消旧位置的选中状态
        if (lastCheckedPosition != -1 && lastCheckedPosition != position) {
            getItem(lastCheckedPosition).setChecked(false);
            notifyItemChanged(lastCheckedPosition);
        }

        // 设置新位置的选中状态
        getItem(position).setChecked(true);
        lastCheckedPosition = position;
        notifyItemChanged(position);
    }

    public City getCheckedItem() {
        if (lastCheckedPosition == -1) {
            return null;
        }
        return getItem(lastCheckedPosition);
    }

    /**
     * Only clears the index: City flags keep their values and no row is redrawn. Call it when the
     * data list is replaced or the old position may point at a different city.
     */
    public void resetLastCheckedPosition() {
        lastCheckedPosition = -1;
    }
}
