/*
 * Opens a single-image gallery picker over whichever activity ActivityUtils reports as top at the
 * moment of the call. The library's two outcomes are folded into one Callback: a pick arrives as
 * its list and a cancel as an empty list, so callers only test isEmpty. Thumbnails and previews
 * inside the picker are drawn by the nested GlideEngine. The denial dialog is built by the caller
 * before the picker opens and is only shown if access is refused.
 */
package cn.misatix.hookup.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;

import cn.misatix.hookup.view.widget.CompatAlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one image from the gallery with PictureSelector, from the top activity. PictureSelector
 * asks for the storage permission itself; when it is refused, the caller's dialog is shown.
 */
public class CompatPicPicker {

    /**
     * One shared instance; the class keeps no per-call state, so any screen can start the picker
     * through it.
     */
    private static final CompatPicPicker INSTANCE = new CompatPicPicker();

    public static CompatPicPicker getInstance() {
        return INSTANCE;
    }

    public interface Callback {
        /**
         * The picked items; empty when the pick was cancelled.
         */
        void onResult(List<LocalMedia> result);
    }

    public void pickSinglePicByGallery(Callback callback, AlertDialog permissionDeniedDialog) {
        // The top activity is resolved when this runs, so the picker opens over whatever screen is
        // in front then, not necessarily the caller's.
        PictureSelector.create(ActivityUtils.getTopActivity())
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(new GlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setMaxSelectNum(1)
                .isDisplayCamera(false)
                .setPermissionDeniedListener((fragment, permissions, requestCode, call) -> {
                    // The caller's dialog goes through CompatAlertDialog.fixShow rather than being
                    // shown directly.
                    CompatAlertDialog.fixShow(permissionDeniedDialog);
                    // Reports the permission request back to the picker as not granted once the
                    // dialog is up.
                    call.onCall(false);
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The library's list is passed straight through; with SINGLE mode and a
                        // maximum of 1 it holds at most one item.
                        callback.onResult(result);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel becomes an empty list instead of null, so callbacks can read
                        // item 0 after an isEmpty check without a null test.
                        callback.onResult(new ArrayList<>());
                    }
                });
    }

    /**
     * Adapts the picker's image engine to Glide; every load goes through Glide.with(context), so
     * requests follow that context's lifecycle.
     */
    private static class GlideEngine implements ImageEngine {

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            // Scales to the bounds the picker asks for, so large originals are not loaded at full
            // size.
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
        }

        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            // Album covers are center-cropped to fill their cell.
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            // Grid cells are center-cropped the same way as album covers.
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void pauseRequests(Context context) {
            // Lets the picker suspend and later restart pending Glide loads for this context.
            Glide.with(context).pauseRequests();
        }

        @Override
        public void resumeRequests(Context context) {
            Glide.with(context).resumeRequests();
        }
    }
}
