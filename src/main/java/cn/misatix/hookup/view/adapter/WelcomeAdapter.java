/*
 * Shows welcome guide pages, where each item is an image resource ID loaded into the page's single
 * ImageView.
 */
package cn.misatix.hookup.view.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.misatix.hookup.R;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class WelcomeAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public WelcomeAdapter(@Nullable List<Integer> images) {
        super(R.layout.item_welcome_guide, images);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        ImageView iv = helper.getView(R.id.mIv);
        // Glide treats the Integer as a drawable resource ID rather than a URL or file.
        Glide.with(getContext()).load(item).into(iv);
    }
}
