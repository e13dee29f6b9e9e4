// Stand-in for the Hyphenate SDK's EMVideoMessageBody (the app's chat offers no video; the kit's rows read these).
package com.hyphenate.chat;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class EMVideoMessageBody extends EMFileMessageBody {
    private int duration;
    private final Uri thumbUri;

    EMVideoMessageBody(Uri videoUri, String thumbPath, int duration) {
        super(videoUri);
        this.duration = duration;
        thumbUri = thumbPath == null ? null : Uri.parse(thumbPath);
    }

    public int getDuration() {
        return duration;
    }

    public long getVideoFileLength() {
        return fileSize;
    }

    public Uri getLocalThumbUri() {
        return thumbUri;
    }

    /**
     * No thumbnail goes to the relay here, so the URL is empty and the size 0, where the SDK gives
     * the uploaded thumbnail's.
     */
    public String getThumbnailUrl() {
        return "";
    }

    public int getThumbnailWidth() {
        return 0;
    }

    public int getThumbnailHeight() {
        return 0;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return EMDownloadStatus.SUCCESSED;
    }

    @Override
    void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("duration", duration);
    }

    @Override
    void read(JSONObject o) {
        super.read(o);
        duration = o.optInt("duration");
    }
}
