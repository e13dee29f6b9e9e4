// Stand-in for CardStackView's (yuyakaido) SwipeableMethod: cards swipe by swipe() and by dragging.
package com.yuyakaido.android.cardstackview;

public enum SwipeableMethod {AutomaticAndManual}
