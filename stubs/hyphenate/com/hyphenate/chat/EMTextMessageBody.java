// Stand-in for the Hyphenate SDK's EMTextMessageBody.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMTextMessageBody extends EMMessageBody {
    private String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    void write(JSONObject o) throws JSONException {
        o.put("text", message);
    }

    @Override
    void read(JSONObject o) {
        message = o.optString("text");
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
