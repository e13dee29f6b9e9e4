/*
 * Bundles one photo slot's three views (a photo view, an add view and a close view) with three
 * strings for the same picture: a local path, a URL and a full URL. It is a plain holder with
 * getters and setters and does no loading or view work itself.
 */
package cn.misatix.hookup.bean;

import android.widget.ImageView;

import cn.misatix.hookup.view.widget.CornerImageView;

public class PostPhoto {

    private String fullUrl;

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    /**
     * Three String parameters come in a row: localPath, url, fullUrl. Swapping them compiles
     * without error, so keep this order.
     */
    public PostPhoto(CornerImageView photoView, ImageView addView, ImageView closeView, String localPath, String url, String fullUrl) {
        this.photoView = photoView;
        this.addView = addView;
        this.closeView = closeView;
        this.localPath = localPath;
        this.url = url;
        this.fullUrl = fullUrl;
    }

    public CornerImageView getPhotoView() {
        return photoView;
    }

    public void setPhotoView(CornerImageView photoView) {
        this.photoView = photoView;
    }

    public ImageView getAddView() {
        return addView;
    }

    public void setAddView(ImageView addView) {
        this.addView = addView;
    }

    public ImageView getCloseView() {
        return closeView;
    }

    public void setCloseView(ImageView closeView) {
        this.closeView = closeView;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The holder keeps direct references to these views, so as long as an instance is reachable,
     * the views and the context they belong to stay in memory too.
     */
    private CornerImageView photoView;

    private ImageView addView;

    private ImageView closeView;

    /**
     * 本地路径
     */
    private String localPath;

    private String url;

    /**
     * Leaves every view and string null; callers fill them through the setters.
     */
    public PostPhoto() {

    }
}
