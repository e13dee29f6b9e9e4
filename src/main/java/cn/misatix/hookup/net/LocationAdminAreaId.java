package cn.misatix.hookup.net;

/**
 * Database ids of the country, state and city the current location lies in (0 = unknown).
 * Stored in Hawk under KEY_CURRENT_LOCATION_ADMIN_AREA_ID and sent with the list requests.
 */
public class LocationAdminAreaId {
    private long countryId;
    private long stateId;
    private long cityId;

    public LocationAdminAreaId(long countryId, long stateId, long cityId) {
        this.countryId = countryId;
        this.stateId = stateId;
        this.cityId = cityId;
    }

    public static LocationAdminAreaId buildDefValue() {
        return new LocationAdminAreaId(0, 0, 0);
    }

    public long getCountryId() {
        return countryId;
    }

    public long getStateId() {
        return stateId;
    }

    public long getCityId() {
        return cityId;
    }
}
