/*
 * Wraps a server subscription flag: showSubscription is true only when the flag equals 1, and any
 * other value hides it.
 */
package cn.misatix.hookup.net.response;

public class SubscriptionStatus {
    private int subscription;

    public SubscriptionStatus(int subscription) {
        this.subscription = subscription;
    }

    public boolean showSubscription() {
        return subscription == 1;
    }
}
