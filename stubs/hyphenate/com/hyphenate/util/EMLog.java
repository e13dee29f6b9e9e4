// Stand-in for the Hyphenate SDK's EMLog: hands on to android.util.Log.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
    public static volatile boolean debugMode;

    public static void d(String tag, String msg) {
        if (debugMode) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
