// Stand-in for CardStackView's (yuyakaido) Duration: animation lengths in milliseconds.
package com.yuyakaido.android.cardstackview;

public enum Duration {
    Slow(500);

    public final int duration;

    Duration(int duration) {
        this.duration = duration;
    }
}
