// Stand-in for the Hyphenate SDK's EMPushConfig: which push services are enabled (only FCM here).
package com.hyphenate.push;

import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps only an FCM sender id; FCM counts as enabled only when that id is non-null.
 */
public class EMPushConfig {
    private final String fcmSenderId;

    private EMPushConfig(String fcmSenderId) {
        this.fcmSenderId = fcmSenderId;
    }

    public ArrayList<EMPushType> getEnabledPushTypes() {
        ArrayList<EMPushType> types = new ArrayList<>();
        if (fcmSenderId != null) types.add(EMPushType.FCM);
        return types;
    }

    public static class Builder {
        private String fcmSenderId;

        public Builder(Context context) {
        }

        public Builder enableFCM(String senderId) {
            fcmSenderId = senderId;
            return this;
        }

        public EMPushConfig build() {
            return new EMPushConfig(fcmSenderId);
        }
    }
}
