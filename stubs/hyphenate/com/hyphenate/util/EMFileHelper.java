// Stand-in for the Hyphenate SDK's EMFileHelper: names, paths and existence of file:// and content:// URIs.
package com.hyphenate.util;

import android.net.Uri;

import com.hyphenate.chat.EMClient;

import java.io.File;
import java.io.InputStream;

/**
 * URIs without a scheme, or with file:, are local paths; any other exists only if the content
 * resolver opens it.
 */
public class EMFileHelper {
    private static final EMFileHelper instance = new EMFileHelper();

    public static EMFileHelper getInstance() {
        return instance;
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || "file".equals(uri.getScheme());
    }

    public String getFilePath(Uri uri) {
        return isFile(uri) ? uri.getPath() : uri.toString();
    }

    public String getFilename(Uri uri) {
        return uri.getLastPathSegment();
    }

    public boolean isFileExist(Uri uri) {
        if (uri == null) return false;
        if (isFile(uri)) return new File(uri.getPath()).isFile();
        try (InputStream in = EMClient.getInstance().getContext().getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }
}
