/*
 * Immutable event carrying one boolean outcome, fixed at construction and read through isSuccess.
 */
package cn.misatix.hookup.event;

public class HxLoginSuccessEvent {

    private final boolean success;

    public HxLoginSuccessEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
