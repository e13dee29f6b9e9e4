package cn.misatix.hookup.bean;

/**
 * The last device location, kept in Hawk under KEY_CURRENT_LOCATION by GPSUtil. def() is the
 * "no location yet" value, which is not available().
 */
public class CurrentLocation {

    private double lat;
    private double lng;
    private boolean available;

    public CurrentLocation(double lat, double lng, boolean available) {
        this.lat = lat;
        this.lng = lng;
        this.available = available;
    }

    public static CurrentLocation def() {
        return new CurrentLocation(0, 0, false);
    }

    public boolean available() {
        return available;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
