// Stand-in for the Hyphenate SDK's EMLocationMessageBody (the app's chat offers no locations; the kit's rows read these).
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMLocationMessageBody extends EMMessageBody {
    private String address;
    private double latitude, longitude;

    EMLocationMessageBody(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    void write(JSONObject o) throws JSONException {
        o.put("address", address).put("lat", latitude).put("lng", longitude);
    }

    @Override
    void read(JSONObject o) {
        address = o.optString("address");
        latitude = o.optDouble("lat");
        longitude = o.optDouble("lng");
    }
}
