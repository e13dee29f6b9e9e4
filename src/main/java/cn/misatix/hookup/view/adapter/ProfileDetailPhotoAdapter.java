/*
 * Feeds photo URLs to a banner pager that uses one page layout for every view type. When the
 * profile-completion guide is on, every page after the first is blurred and covered by a guide
 * overlay. The overlay's "add photos" text triggers the listener set through
 * setOnGuideBtnClickListener. The first page always loads unblurred without the overlay.
 */
package cn.misatix.hookup.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.misatix.hookup.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ProfileDetailPhotoAdapter extends BaseBannerAdapter<String> {
    /**
     * Attached again on every bind, so it must be set before pages bind; pages bound earlier keep
     * whatever listener was current then.
     */
    private View.OnClickListener listener;

    public boolean isCompleteProfileGuide() {
        return completeProfileGuide;
    }

    /**
     * Like the listener, the flag is only consulted in bindData, so pages already bound keep their
     * current blur until rebound.
     */
    public void setCompleteProfileGuide(boolean completeProfileGuide) {
        this.completeProfileGuide = completeProfileGuide;
    }
    private boolean completeProfileGuide;

    public ProfileDetailPhotoAdapter(boolean completeProfileGuide) {
        this.completeProfileGuide = completeProfileGuide;
    }

    @Override
    protected void bindData(BaseViewHolder<String> holder, String data, int position, int pageSize) {
        ImageView photoIv = holder.findViewById(R.id.mPhotoIv);
        LinearLayout completeGuideLl = holder.findViewById(R.id.mPublicPicCompleteGuideLl);
        TextView add = holder.findViewById(R.id.mAddPhotosTv);
        // Position 0 never takes this branch, so with the guide on, page 0 is clear and pages 1
        // onward are blurred. BlurTransformation uses radius 20 with a sampling factor of 10.
        if (completeProfileGuide && position > 0) {
            Glide.with(holder.itemView.getContext())
                    .load(data + "?x-oss-process=image/resize,m_fill,h_678,w_375")
                    .error(R.drawable.icon_detail_error)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20, 10)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(photoIv);
            completeGuideLl.setVisibility(View.VISIBLE);
        } else {
            Glide.with(holder.itemView.getContext())
            .load(data + "?x-oss-process=image/resize,m_fill,h_678,w_375")
            .error(R.drawable.icon_detail_error)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(photoIv);
            completeGuideLl.setVisibility(View.GONE);
        }
        // The button gets the listener even when the overlay is hidden; it only becomes reachable
        // when the overlay is visible.
        add.setOnClickListener(listener);
        // swallow clicks so they don't reach the banner page underneath
        completeGuideLl.setOnClickListener(v -> {
        });
    }

    public void setOnGuideBtnClickListener(View.OnClickListener l) {
        this.listener = l;
    }



    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_detail_photo;
    }
}
