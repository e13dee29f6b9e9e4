/*
 * Formats a remaining time for countdown displays; one shared, stateless instance does the
 * arithmetic.
 */
package cn.misatix.hookup.utils;

import java.util.Locale;

public class CountdownTimeUtil {

    private static final CountdownTimeUtil INSTANCE = new CountdownTimeUtil();

    public static CountdownTimeUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Milliseconds left as "HH:mm:ss", e.g. 3723000 → "01:02:03"; below zero shows "00:00:00".
     */
    public String getTimeStr(long millis) {
        long s = Math.max(millis, 0) / 1000;
        // Hours are not wrapped at 24, so 90000000 ms gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
