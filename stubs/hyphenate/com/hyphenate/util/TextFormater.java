// Stand-in for the Hyphenate SDK's TextFormater: a byte count as B / KB / MB text.
package com.hyphenate.util;

import java.util.Locale;

public class TextFormater {
    public static String getDataSize(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.2fKB", size / 1024f);
        return String.format(Locale.US, "%.2fMB", size / 1048576f);
    }
}
