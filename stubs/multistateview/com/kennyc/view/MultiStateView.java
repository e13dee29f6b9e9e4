// Stand-in for MultiStateView (Kennyc): a FrameLayout that shows one of its content/loading/error/empty children.
package com.kennyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Children tagged android:tag="loading", "error" or "empty" are those state views, the untagged child is the
 * content; android:tag on this view names the first state (default content).
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {CONTENT, LOADING, ERROR, EMPTY}

    private final View[] views = new View[ViewState.values().length];
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getTag() != null) viewState = stateOf(getTag());
    }

    private static ViewState stateOf(Object tag) {
        for (ViewState state : ViewState.values()) {
            if (state.name().equalsIgnoreCase(String.valueOf(tag))) return state;
        }
        return ViewState.CONTENT;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            views[stateOf(child.getTag()).ordinal()] = child;
        }
        setViewState(viewState);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        for (View view : views) {
            if (view != null) view.setVisibility(view == views[state.ordinal()] ? VISIBLE : GONE);
        }
    }

    public void setViewForState(View view, ViewState state, boolean switchToState) {
        View old = views[state.ordinal()];
        if (old != view) {
            if (old != null) removeView(old);
            if (view.getParent() == null) addView(view);
            views[state.ordinal()] = view;
        }
        if (switchToState) setViewState(state);
        else view.setVisibility(state == viewState ? VISIBLE : GONE);
    }
}
