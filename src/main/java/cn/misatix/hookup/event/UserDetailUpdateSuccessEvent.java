/*
 * Immutable event carrying one boolean, changeInterested, fixed at construction for receivers to
 * branch on.
 */
package cn.misatix.hookup.event;

public class UserDetailUpdateSuccessEvent {

    private final boolean changeInterested;

    public UserDetailUpdateSuccessEvent(boolean changeInterested) {
        this.changeInterested = changeInterested;
    }

    public boolean isChangeInterested() {
        return changeInterested;
    }
}
