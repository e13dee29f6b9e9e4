/*
 * Computes each item's offsets from its span index and the layout manager's span count. It reads
 * both from GridLayoutManager or StaggeredGridLayoutManager, and treats any other layout manager
 * as a single column (span count 1, column 0).
 */
package cn.misatix.hookup.view.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even gaps of the given px between the cells of a grid (or the rows of a list); no gap at the
 * outer edges.
 */
public class DiscoverItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public DiscoverItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spanCount = 1;
        int column = 0;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager && lp instanceof GridLayoutManager.LayoutParams) {
            spanCount = ((GridLayoutManager) lm).getSpanCount();
            column = ((GridLayoutManager.LayoutParams) lp).getSpanIndex();
        } else if (lm instanceof StaggeredGridLayoutManager && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) lp).getSpanIndex();
        }
        // Left and right share out the space so that neighbours add up to mSpace. With mSpace 12
        // and 3 spans, columns get left/right 0/8, 4/4 and 8/0, so each inner gap is 8 + 4 = 12
        // and the outer edges get 0.
        outRect.left = mSpace * column / spanCount;
        outRect.right = mSpace - mSpace * (column + 1) / spanCount;
        // The first spanCount adapter positions form the top row and get no top offset. A view
        // with no adapter position (-1) also gets 0.
        outRect.top = parent.getChildAdapterPosition(view) < spanCount ? 0 : mSpace;
    }
}
