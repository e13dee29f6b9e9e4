// Stand-in for CardStackView's (yuyakaido) CardStackState: whether the top card is still or moving.
package com.yuyakaido.android.cardstackview;

public class CardStackState {

    public enum Status {
        Idle, Dragging, Animating;

        public boolean isBusy() {
            return this != Idle;
        }
    }

    public Status status = Status.Idle;
}
