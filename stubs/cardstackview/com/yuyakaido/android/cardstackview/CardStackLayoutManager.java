// Stand-in for CardStackView's (yuyakaido) CardStackLayoutManager: stacks the next cards and moves the top one.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    private static final int MANUAL_DURATION = 200;

    private final CardStackListener listener;
    private final CardStackState state = new CardStackState();
    private int topPosition;
    private int appearedPosition = -1;
    private boolean rewinding;
    private int visibleCount = 3;
    /**
     * This starts at zero here, so the cards behind do not shift until a value is set, and the
     * value is applied as raw pixels. The library's default is 8, and it converts the value from
     * dp.
     */
    private float translationInterval;
    private float scaleInterval = 0.95f;
    private float maxDegree = 20f;
    private float swipeThreshold = 0.3f;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    /**
     * Every Direction value counts by default here, so a vertical drag past the threshold also
     * throws the card out. The library's default allows only Left and Right.
     */
    private List<Direction> directions = Arrays.asList(Direction.values());
    private SwipeAnimationSetting swipeSetting = new SwipeAnimationSetting.Builder().build();
    private RewindAnimationSetting rewindSetting = new RewindAnimationSetting.Builder().build();

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** A replaced data set starts again from its first card. */
    @Override
    public void onItemsChanged(@NonNull RecyclerView recyclerView) {
        topPosition = 0;
        appearedPosition = -1;
    }

    @Override
    public void onItemsRemoved(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        if (positionStart < topPosition) topPosition = Math.max(positionStart, topPosition - itemCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State layoutState) {
        detachAndScrapAttachedViews(recycler);
        int end = Math.min(topPosition + visibleCount, getItemCount());
        // the top card is added last so it is drawn over the others
        for (int i = end - 1; i >= topPosition; i--) {
            View card = recycler.getViewForPosition(i);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int depth = i - topPosition;
            if (depth == 0 && state.status.isBusy()) continue; // a moving top card keeps its place
            float scale = (float) Math.pow(scaleInterval, depth);
            card.setScaleX(scale);
            card.setScaleY(scale);
            // cards behind line up at the top edge and peek out above (StackFrom.Top)
            card.setPivotY(depth == 0 ? card.getHeight() / 2f : 0);
            card.setTranslationX(0);
            card.setTranslationY(-depth * translationInterval);
            card.setRotation(0);
        }
        View top = findViewByPosition(topPosition);
        if (rewinding) {
            rewinding = false;
            if (top != null) bringBack(top);
            else state.status = CardStackState.Status.Idle;
        }
        if (top != null && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            listener.onCardAppeared(top, topPosition);
        }
    }

    void swipe() {
        View top = findViewByPosition(topPosition);
        if (top == null || state.status.isBusy()) return;
        throwOut(top, swipeSetting.direction, swipeSetting.duration, swipeSetting.interpolator);
    }

    void rewind() {
        if (topPosition == 0 || state.status.isBusy()) return;
        topPosition--;
        state.status = CardStackState.Status.Animating;
        rewinding = true;
        requestLayout();
    }

    boolean canDrag() {
        return findViewByPosition(topPosition) != null && state.status != CardStackState.Status.Animating;
    }

    void drag(float dx, float dy) {
        View top = findViewByPosition(topPosition);
        if (top == null) return;
        state.status = CardStackState.Status.Dragging;
        if (!canScrollHorizontal) dx = 0;
        if (!canScrollVertical) dy = 0;
        top.setTranslationX(dx);
        top.setTranslationY(dy);
        top.setRotation(maxDegree * dx / getWidth());
        listener.onCardDragging(direction(dx, dy), ratio(dx, dy));
    }

    void release() {
        View top = findViewByPosition(topPosition);
        if (top == null || state.status != CardStackState.Status.Dragging) return;
        float dx = top.getTranslationX();
        float dy = top.getTranslationY();
        Direction direction = direction(dx, dy);
        if (directions.contains(direction) && ratio(dx, dy) >= swipeThreshold) {
            throwOut(top, direction, MANUAL_DURATION, null);
            return;
        }
        state.status = CardStackState.Status.Animating;
        top.animate().translationX(0).translationY(0).rotation(0).setDuration(MANUAL_DURATION).setInterpolator(null)
                .withEndAction(() -> {
                    state.status = CardStackState.Status.Idle;
                    listener.onCardCanceled();
                    onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
                });
    }

    private void throwOut(View card, Direction direction, int duration, Interpolator interpolator) {
        state.status = CardStackState.Status.Animating;
        float w = getWidth() * 1.5f;
        float h = getHeight() * 1.5f;
        card.animate()
                .translationX(direction == Direction.Left ? -w : direction == Direction.Right ? w : card.getTranslationX())
                .translationY(direction == Direction.Top ? -h : direction == Direction.Bottom ? h : card.getTranslationY())
                .rotation(direction == Direction.Left ? -maxDegree : direction == Direction.Right ? maxDegree : card.getRotation())
                .setDuration(duration).setInterpolator(interpolator)
                .withEndAction(() -> {
                    listener.onCardDisappeared(card, topPosition);
                    topPosition++;
                    state.status = CardStackState.Status.Idle;
                    listener.onCardSwiped(direction);
                    requestLayout();
                    onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
                });
    }

    private void bringBack(View card) {
        Direction from = rewindSetting.direction;
        card.setScaleX(1);
        card.setScaleY(1);
        card.setPivotY(card.getHeight() / 2f);
        card.setRotation(0);
        card.setTranslationX(from == Direction.Left ? -getWidth() : from == Direction.Right ? getWidth() : 0);
        card.setTranslationY(from == Direction.Top ? -getHeight() : from == Direction.Bottom ? getHeight() : 0);
        card.animate().translationX(0).translationY(0).setDuration(rewindSetting.duration).setInterpolator(rewindSetting.interpolator)
                .withEndAction(() -> {
                    state.status = CardStackState.Status.Idle;
                    listener.onCardRewound();
                    onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
                });
    }

    private static Direction direction(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) return dx < 0 ? Direction.Left : Direction.Right;
        return dy < 0 ? Direction.Top : Direction.Bottom;
    }

    private float ratio(float dx, float dy) {
        float r = Math.abs(dx) >= Math.abs(dy) ? Math.abs(dx) / getWidth() : Math.abs(dy) / getHeight();
        return Math.min(1f, r);
    }

    public int getTopPosition() {
        return topPosition;
    }

    public CardStackState getCardStackState() {
        return state;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting setting) {
        swipeSetting = setting;
    }

    public void setRewindAnimationSetting(RewindAnimationSetting setting) {
        rewindSetting = setting;
    }

    /** Only StackFrom.Top exists here; onLayoutChildren stacks that way. */
    public void setStackFrom(StackFrom stackFrom) {
    }

    /** Only AutomaticAndManual exists here: swipe() and dragging both work. */
    public void setSwipeableMethod(SwipeableMethod method) {
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }
}
