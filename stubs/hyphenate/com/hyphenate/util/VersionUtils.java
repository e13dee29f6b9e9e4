// Stand-in for the Hyphenate SDK's VersionUtils: whether the app targets Android 10 (Q) or later.
package com.hyphenate.util;

import android.content.Context;
import android.os.Build;

public class VersionUtils {
    public static boolean isTargetQ(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }
}
