/*
 * Immutable event carrying one app user id, fixed at construction.
 */
package cn.misatix.hookup.event;

public class AlreadyMatchedEvent {

    private final int userId;

    public AlreadyMatchedEvent(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
