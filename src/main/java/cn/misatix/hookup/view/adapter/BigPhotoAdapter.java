/*
 * Binds each string in the list to a zoomable PhotoView and loads it with a cross-fade, adjusting
 * the address only when it is a web URL.
 */
package cn.misatix.hookup.view.adapter;

import cn.misatix.hookup.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class BigPhotoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public BigPhotoAdapter(List<String> data) {
        super(R.layout.item_big_photo, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String photo) {
        PhotoView mPhotoIv = helper.getView(R.id.mPhotoIv);

        // Any string starting with "http" (which includes "https") gets the fixed resize query
        // appended. Anything else, such as a local file path, is loaded unchanged.
        boolean isNetUrl = photo.startsWith("http");
        String imgUrl = isNetUrl ? photo + "?x-oss-process=image/resize,m_fill,h_674,w_562" : photo;

        Glide.with(getContext()).load(imgUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mPhotoIv);
    }
}
