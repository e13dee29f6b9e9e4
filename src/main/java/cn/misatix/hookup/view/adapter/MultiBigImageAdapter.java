/*
 * Shows full-size images one per row in a zoomable PhotoView, cross-fading each image in over a
 * shared placeholder that also stands in on error.
 */
package cn.misatix.hookup.view.adapter;

import cn.misatix.hookup.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class MultiBigImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public MultiBigImageAdapter(List<String> data) {
        super(R.layout.item_multi_big_image, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        PhotoView photoIv = helper.getView(R.id.mPhotoIv);
        // Only strings starting with "http" get the 562x674 resize query appended. Any other
        // string is passed to Glide unchanged.
        boolean startsHttp = item.startsWith("http");
        Glide.with(getContext())
                .load(startsHttp ? (item + "?x-oss-process=image/resize,m_fill,h_674,w_562"): item)
                .error(R.drawable.ic_big_image_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ic_big_image_placeholder)
                .into(photoIv);
    }
}
