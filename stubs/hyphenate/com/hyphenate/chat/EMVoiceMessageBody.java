// Stand-in for the Hyphenate SDK's EMVoiceMessageBody.
package com.hyphenate.chat;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private int length;

    public EMVoiceMessageBody(Uri voiceUri, int duration) {
        super(voiceUri);
        length = duration;
    }

    public int getLength() {
        return length;
    }

    @Override
    void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("length", length);
    }

    @Override
    void read(JSONObject o) {
        super.read(o);
        length = o.optInt("length");
    }

    @Override
    public String toString() {
        return "voice:" + fileName + ",localurl:" + localUri + ",remoteurl:" + remoteUrl + ",length:" + length;
    }
}
