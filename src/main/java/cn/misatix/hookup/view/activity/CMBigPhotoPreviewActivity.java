/*
 * Overrides one hook of the inherited preview screen: the photo list it is given becomes a
 * BigPhotoAdapter, and everything else stays as the parent sets it up.
 */
package cn.misatix.hookup.view.activity;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.view.adapter.BigPhotoAdapter;

import java.util.ArrayList;

/**
 * CM photo viewer: MultiBigPicPreviewActivity with zoomable pages.
 */
public class CMBigPhotoPreviewActivity extends MultiBigPicPreviewActivity {

    @Override
    protected RecyclerView.Adapter<?> adapter(ArrayList<String> photos) {
        return new BigPhotoAdapter(photos);
    }
}
