/*
 * Immutable event carrying one page index, fixed at construction and passed on unchecked.
 */
package cn.misatix.hookup.event;

public class FilterChangedEvent {

    private final int currentPageIndex;

    public FilterChangedEvent(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }
}
