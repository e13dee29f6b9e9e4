/*
 * Binds State items to item_location rows, each showing a name and a checkbox, with darker and
 * larger text on a checked row. Single selection is tracked by remembering the last checked
 * position: setItemChecked unchecks the previous item and checks the new one, getCheckedItem reads
 * it back, and resetLastCheckedPosition forgets it.
 */
package cn.misatix.hookup.view.adapter;

import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.database.entity.State;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class StateAdapter extends BaseQuickAdapter<State, BaseViewHolder> {

    /**
     * A value of -1 means nothing has been chosen through setItemChecked; any other value is an
     * index into the current data list.
     */
    private int lastCheckedPosition = -1;

    public StateAdapter(@Nullable List<State> data) {
        super(R.layout.item_location, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, State item) {
        CheckBox checkBox = helper.getView(R.id.mCb);
        TextView nameTV = helper.getView(R.id.mNameTv);
        if (item.isChecked()) {
            helper.setTextColor(R.id.mNameTv, ContextCompat.getColor(getContext(), R.color.C_010101));
            nameTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        } else {
            helper.setTextColor(R.id.mNameTv, ContextCompat.getColor(getContext(), R.color.C_737373));
            nameTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        helper.setText(R.id.mNameTv, item.getName());
        checkBox.setChecked(item.isChecked());
    }

    public void setItemChecked(int position) {
        // Choosing the same position again skips the unchecking, so that item stays checked and is
        // only redrawn.
        if (lastCheckedPosition != -1 && lastCheckedPosition != position) {
            State lastState = getItem(lastCheckedPosition);
            lastState.setChecked(false);
            notifyItemChanged(lastCheckedPosition);
        }
        State currentState = getItem(position);
        currentState.setChecked(true);
        lastCheckedPosition = position;
        notifyItemChanged(position);
    }

    public State getCheckedItem() {
        if (lastCheckedPosition == -1)
            return null;
        return getItem(lastCheckedPosition);
    }

    /**
     * Only the index is cleared; an item whose flag is still true keeps its checked look until the
     * data is changed.
     */
    public void resetLastCheckedPosition() {
        lastCheckedPosition = -1;
    }
}
