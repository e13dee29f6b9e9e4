// Stand-in for the Hyphenate SDK's PathUtil: folders for the chat's images, voices and videos in the app's files dir.
package com.hyphenate.util;

import com.hyphenate.chat.EMClient;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    private static File dir(String name) {
        File f = new File(EMClient.getInstance().getContext().getFilesDir(), "hyphenate/" + name);
        f.mkdirs();
        return f;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    public File getVideoPath() {
        return dir("video");
    }
}
