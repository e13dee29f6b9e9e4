// Stand-in for the Hyphenate SDK's EMNormalFileMessageBody (the app's chat offers no files; the kit's rows read these).
package com.hyphenate.chat;

import android.net.Uri;

public class EMNormalFileMessageBody extends EMFileMessageBody {
    EMNormalFileMessageBody(Uri fileUri) {
        super(fileUri);
    }

    public long getFileSize() {
        return fileSize;
    }
}
