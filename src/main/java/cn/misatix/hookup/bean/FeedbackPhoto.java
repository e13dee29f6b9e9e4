/*
 * Groups one attached feedback photo's file path with its rounded thumbnail view and the close
 * icon beside it. Code that shows, removes or uploads the photo can then reach all three from one
 * object. All three are set in the constructor and can be replaced through the setters.
 */
package cn.misatix.hookup.bean;

import android.widget.ImageView;

import cn.misatix.hookup.view.widget.CornerImageView;

public class FeedbackPhoto {

    public CornerImageView getPhotoImageView() {
        return photoImageView;
    }

    public void setPhotoImageView(CornerImageView photoImageView) {
        this.photoImageView = photoImageView;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public ImageView getCloseIv() {
        return closeIv;
    }

    public void setCloseIv(ImageView closeIv) {
        this.closeIv = closeIv;
    }

    public FeedbackPhoto(CornerImageView photoImageView, String photoPath, ImageView closeIv) {
        this.photoImageView = photoImageView;
        this.photoPath = photoPath;
        this.closeIv = closeIv;
    }

    private CornerImageView photoImageView;
    private String photoPath;
    private ImageView closeIv;
}
