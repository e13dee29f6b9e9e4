// Stand-in for CardStackView's (yuyakaido) Direction: where a card is dragged or swiped to.
package com.yuyakaido.android.cardstackview;

public enum Direction {Left, Right, Top, Bottom}
