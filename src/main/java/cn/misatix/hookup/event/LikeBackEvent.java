/*
 * Immutable event carrying one app user id, fixed at construction.
 */
package cn.misatix.hookup.event;

public class LikeBackEvent {

    private final int userId;

    public LikeBackEvent(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
