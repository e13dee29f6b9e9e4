/*
 * Turns a creation time into a short relative label measured against the app's server clock, and
 * switches to a localized calendar date for old items.
 */
package cn.misatix.hookup.utils;

import android.content.Context;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatUtil {

    private static final DateFormatUtil INSTANCE = new DateFormatUtil();

    public static DateFormatUtil getInstance() {
        return INSTANCE;
    }

    /**
     * createTime in server seconds, as relative text against the current server time ("2 hrs ago");
     * older than three days as a date.
     */
    public String formatDate(long createTime) {
        Context context = HookupApp.getInstance();
        // The server clock is used instead of the device clock, so a skewed phone time does not
        // shift the label; a createTime in the future gives a negative count and takes the first
        // branch.
        long min = (HookupApp.getInstance().getCurrentServerTime() - createTime) / 60;
        // Up to one whole minute shows the singular text; 119 s elapsed gives min 1.
        if (min <= 1) {
            return context.getString(R.string.a_min_ago);
        }
        if (min < 60) {
            return context.getString(R.string.mins_ago, min);
        }
        long hour = min / 60;
        if (hour < 24) {
            return hour == 1 ? context.getString(R.string.a_hr_ago) : context.getString(R.string.hrs_ago, hour);
        }
        long day = hour / 24;
        // Days are truncated: 95 hours gives day 3 and stays relative, 96 hours gives day 4 and
        // becomes a date.
        if (day <= 3) {
            return day == 1 ? context.getString(R.string.a_day_ago) : context.getString(R.string.days_ago, day);
        }
        // createTime is in seconds, so it is scaled to milliseconds for the formatter.
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(createTime * 1000L);
    }
}
