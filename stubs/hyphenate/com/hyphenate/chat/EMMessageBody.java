// Stand-in for the Hyphenate SDK's EMMessageBody: each body writes and reads its own fields of the relay's JSON.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EMMessageBody {
    abstract void write(JSONObject o) throws JSONException;

    abstract void read(JSONObject o);
}
