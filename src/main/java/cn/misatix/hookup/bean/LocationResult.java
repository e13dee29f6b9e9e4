/*
 * Two independent flags about a location lookup, lastGPSLocation and latestGPSLocation. Both are
 * false unless set through the two-argument constructor or the setters.
 */
package cn.misatix.hookup.bean;

public class LocationResult {

    private boolean lastGPSLocation = false;
    private boolean latestGPSLocation = false;

    public LocationResult() {
    }

    public LocationResult(boolean lastGPSLocation, boolean latestGPSLocation) {
        this.lastGPSLocation = lastGPSLocation;
        this.latestGPSLocation = latestGPSLocation;
    }

    public boolean isLastGPSLocation() {
        return lastGPSLocation;
    }

    public void setLastGPSLocation(boolean lastGPSLocation) {
        this.lastGPSLocation = lastGPSLocation;
    }

    public boolean isLatestGPSLocation() {
        return latestGPSLocation;
    }

    public void setLatestGPSLocation(boolean latestGPSLocation) {
        this.latestGPSLocation = latestGPSLocation;
    }
}
