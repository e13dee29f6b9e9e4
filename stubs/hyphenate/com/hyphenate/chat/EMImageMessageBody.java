// Stand-in for the Hyphenate SDK's EMImageMessageBody: the relay's URL serves as the thumbnail too.
package com.hyphenate.chat;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.hyphenate.util.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EMImageMessageBody extends EMFileMessageBody {
    private int width, height;

    public EMImageMessageBody(Uri imageUri) {
        super(imageUri);
        if (imageUri != null) {
            // 0 (a content URI): the kit measures the image itself
            BitmapFactory.Options o = ImageUtils.getBitmapOptions(getLocalUrl());
            width = Math.max(0, o.outWidth);
            height = Math.max(0, o.outHeight);
        }
    }

    public String getThumbnailUrl() {
        return remoteUrl;
    }

    public Uri thumbnailLocalUri() {
        return localUri;
    }

    /**
     * Fixed here, as the thumbnail is the file itself; the SDK reports the thumbnail's own
     * download state.
     */
    public EMDownloadStatus thumbnailDownloadStatus() {
        return EMDownloadStatus.SUCCESSED;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("width", width).put("height", height);
    }

    @Override
    void read(JSONObject o) {
        super.read(o);
        width = o.optInt("width");
        height = o.optInt("height");
    }

    @Override
    public String toString() {
        return "image: " + fileName + ", localurl: " + localUri + ", remoteurl: " + remoteUrl;
    }
}
