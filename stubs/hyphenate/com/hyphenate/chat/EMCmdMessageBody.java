// Stand-in for the Hyphenate SDK's EMCmdMessageBody.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMCmdMessageBody extends EMMessageBody {
    private String action;
    private boolean deliverOnlineOnly;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    public void deliverOnlineOnly(boolean onlineOnly) {
        deliverOnlineOnly = onlineOnly;
    }

    public boolean isDeliverOnlineOnly() {
        return deliverOnlineOnly;
    }

    @Override
    void write(JSONObject o) throws JSONException {
        o.put("action", action).put("onlineOnly", deliverOnlineOnly);
    }

    @Override
    void read(JSONObject o) {
        action = o.optString("action");
        deliverOnlineOnly = o.optBoolean("onlineOnly");
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
