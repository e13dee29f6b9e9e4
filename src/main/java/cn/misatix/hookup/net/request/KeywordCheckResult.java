/*
 * success has no setter, so it stays false unless set by reflection.
 */
package cn.misatix.hookup.net.request;

public class KeywordCheckResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
