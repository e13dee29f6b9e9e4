// Stand-in for the Hyphenate SDK's EMFileMessageBody: the file goes to the relay before its message, and a received
// one is fetched from its URL into the SDK's folder (PathUtil) on demand.
package com.hyphenate.chat;

import android.net.Uri;

import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMFileHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus { DOWNLOADING, SUCCESSED, FAILED, PENDING }

    String fileName = "";
    Uri localUri;
    String remoteUrl = "";
    long fileSize;
    volatile EMDownloadStatus downloadStatus = EMDownloadStatus.SUCCESSED;

    EMFileMessageBody(Uri localUri) {
        this.localUri = localUri;
        if (localUri != null) {
            fileName = EMFileHelper.getInstance().getFilename(localUri);
            fileSize = new File(EMFileHelper.getInstance().getFilePath(localUri)).length();
        }
    }

    public String getFileName() {
        return fileName;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public String getLocalUrl() {
        return localUri == null ? "" : EMFileHelper.getInstance().getFilePath(localUri);
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    void upload() throws HyphenateException {
        if (remoteUrl.isEmpty()) remoteUrl = EMClient.getInstance().upload(localUri, fileName);
    }

    /** Fetches the file into dir unless it is there; true when it is there. */
    boolean download(File dir) {
        if (localUri != null && new File(getLocalUrl()).isFile()) return true;
        downloadStatus = EMDownloadStatus.DOWNLOADING;
        File f = new File(dir, Uri.parse(remoteUrl).getLastPathSegment());
        try {
            EMClient.download(remoteUrl, f);
            localUri = Uri.fromFile(f);
            downloadStatus = EMDownloadStatus.SUCCESSED;
            return true;
        } catch (IOException e) {
            downloadStatus = EMDownloadStatus.FAILED;
            return false;
        }
    }

    @Override
    void write(JSONObject o) throws JSONException {
        o.put("url", remoteUrl).put("name", fileName).put("size", fileSize);
    }

    @Override
    void read(JSONObject o) {
        remoteUrl = o.optString("url");
        fileName = o.optString("name");
        fileSize = o.optLong("size");
        downloadStatus = EMDownloadStatus.PENDING;
    }
}
