/*
 * Holds five flags for new-user swipe guides: first left swipe, first right swipe, and the guides
 * numbered 5, 15 and 25. The shown code only stores and returns them, and buildDefValue supplies
 * an all-false starting set.
 */
package cn.misatix.hookup.bean;

public class NewUserSwipeGuide {

    private boolean firstLeftSwipeGuide = false;
    private boolean firstRightSwipeGuide = false;
    private boolean swipeGuide5 = false;
    private boolean swipeGuide15 = false;
    private boolean swipeGuide25 = false;

    /**
     * Argument order follows the fields: left, right, 5, 15, 25. All are booleans, so a swapped
     * argument compiles and sets the wrong guide.
     */
    public NewUserSwipeGuide(boolean firstLeftSwipeGuide, boolean firstRightSwipeGuide, boolean swipeGuide5, boolean swipeGuide15, boolean swipeGuide25) {
        this.firstLeftSwipeGuide = firstLeftSwipeGuide;
        this.firstRightSwipeGuide = firstRightSwipeGuide;
        this.swipeGuide5 = swipeGuide5;
        this.swipeGuide15 = swipeGuide15;
        this.swipeGuide25 = swipeGuide25;
    }

    public boolean isFirstLeftSwipeGuide() {
        return firstLeftSwipeGuide;
    }

    public void setFirstLeftSwipeGuide(boolean firstLeftSwipeGuide) {
        this.firstLeftSwipeGuide = firstLeftSwipeGuide;
    }

    public boolean isFirstRightSwipeGuide() {
        return firstRightSwipeGuide;
    }

    public void setFirstRightSwipeGuide(boolean firstRightSwipeGuide) {
        this.firstRightSwipeGuide = firstRightSwipeGuide;
    }

    public boolean isSwipeGuide5() {
        return swipeGuide5;
    }

    public void setSwipeGuide5(boolean swipeGuide5) {
        this.swipeGuide5 = swipeGuide5;
    }

    public boolean isSwipeGuide15() {
        return swipeGuide15;
    }

    public void setSwipeGuide15(boolean swipeGuide15) {
        this.swipeGuide15 = swipeGuide15;
    }

    public boolean isSwipeGuide25() {
        return swipeGuide25;
    }

    public void setSwipeGuide25(boolean swipeGuide25) {
        this.swipeGuide25 = swipeGuide25;
    }

    /**
     * Returns a fresh all-false instance on each call, so a caller can change its copy without
     * affecting others.
     */
    public static NewUserSwipeGuide buildDefValue() {
        return new NewUserSwipeGuide(false,false,false,false,false);
    }
}
