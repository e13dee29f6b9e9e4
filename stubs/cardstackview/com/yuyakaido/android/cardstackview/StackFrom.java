// Stand-in for CardStackView's (yuyakaido) StackFrom: the side the cards behind the top card peek out of.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {Top}
