/*
 * Supplies a practically endless list of full-width image rows that cycle through three fixed
 * drawables. If the RecyclerView has no layout manager, it gets a vertical LinearLayoutManager.
 * Each row is a bare ImageView built in code, so no layout file or extra view types are involved.
 */
package cn.misatix.hookup.view.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;

/**
 * Endless column of the built-in guide pictures behind the login form; the pictures repeat in
 * order.
 */
public class AutoScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The pictures repeat in this order; position p shows IMAGES[p % 3].
     */
    private static final int[] IMAGES = {R.drawable.ic_welcome_1, R.drawable.ic_welcome_2, R.drawable.ic_welcome_3};
    private final Context mContext;

    public AutoScrollAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        // Full width with wrap-content height plus adjustViewBounds lets each row's height follow
        // the picture's aspect ratio.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    /**
     * For example, position 4 gives 4 % 3 = 1, the second picture.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(IMAGES[position % IMAGES.length]);
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE rows make the list practically endless, and the modulo in
        // onBindViewHolder keeps every position inside the three-picture array.
        return Integer.MAX_VALUE;
    }
}
