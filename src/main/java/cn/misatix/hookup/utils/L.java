package cn.misatix.hookup.utils;

import android.util.Log;

import cn.misatix.hookup.BuildConfig;

/**
 * Debug log, written only in debug builds.
 */
public class L {

    public static void d(String msg) {
        if (BuildConfig.DEBUG) {
            Log.d("hookup", msg);
        }
    }
}
