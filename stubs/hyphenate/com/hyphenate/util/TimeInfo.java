// Stand-in for the Hyphenate SDK's TimeInfo: a start and end time.
package com.hyphenate.util;

public class TimeInfo {
    private long startTime, endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
