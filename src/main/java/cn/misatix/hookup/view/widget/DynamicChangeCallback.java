/*
 * Forwards changes of a data binding ObservableList to a BaseQuickAdapter as matching item
 * notifications. After each change it ends the refresh and load-more indicators of an optional
 * SmartRefreshLayout. Positions are shifted by the adapter's header count because list indexes
 * don't count header rows, while adapter positions do.
 */
package cn.misatix.hookup.view.widget;

import androidx.databinding.ObservableList;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class DynamicChangeCallback<T> extends ObservableList.OnListChangedCallback<ObservableList<T>> {
    private final BaseQuickAdapter adapter;
    /**
     * Stays null when the one-argument constructor is used and no setter is called;
     * finishRefreshAndLoadMore then does nothing.
     */
    private SmartRefreshLayout smartRefreshLayout;

    public DynamicChangeCallback(BaseQuickAdapter adapter){
        this.adapter = adapter;
    }

    public DynamicChangeCallback(BaseQuickAdapter adapter, SmartRefreshLayout smartRefreshLayout){
        this.adapter = adapter;
        this.smartRefreshLayout = smartRefreshLayout;
    }

    public void setSmartRefreshLayout(SmartRefreshLayout smartRefreshLayout){
        this.smartRefreshLayout = smartRefreshLayout;
    }

    @Override
    public void onChanged(ObservableList<T> sender) {
        adapter.notifyDataSetChanged();
        finishRefreshAndLoadMore();
    }

    @Override
    public void onItemRangeChanged(ObservableList<T> sender, int positionStart, int itemCount) {
        // Example: with one header, a change at list index 0 is notified at adapter position 1.
        adapter.notifyItemRangeChanged(positionStart + adapter.getHeaderLayoutCount(), itemCount);
        finishRefreshAndLoadMore();
    }

    @Override
    public void onItemRangeInserted(ObservableList<T> sender, int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart + adapter.getHeaderLayoutCount(), itemCount);
        finishRefreshAndLoadMore();
    }

    @Override
    public void onItemRangeMoved(ObservableList<T> sender, int fromPosition, int toPosition, int itemCount) {
        // A single moved item maps to notifyItemMoved. A block move has no single-call match here,
        // so the whole list is refreshed.
        if (itemCount == 1) {
            adapter.notifyItemMoved(fromPosition + adapter.getHeaderLayoutCount(), toPosition + adapter.getHeaderLayoutCount());
        } else {
            adapter.notifyDataSetChanged();
        }
        finishRefreshAndLoadMore();
    }

    @Override
    public void onItemRangeRemoved(ObservableList<T> sender, int positionStart, int itemCount) {
        adapter.notifyItemRangeRemoved(positionStart + adapter.getHeaderLayoutCount(), itemCount);
        finishRefreshAndLoadMore();
    }

    private void finishRefreshAndLoadMore() {
        // Both calls run on every change, so whichever of refresh or load-more is active gets
        // closed.
        if (smartRefreshLayout == null) return;
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }
}
