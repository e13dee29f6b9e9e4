// Stand-in for the Hyphenate SDK's EMPushHelper: the relay sends no pushes, so the app's push listener is never asked.
package com.hyphenate.push;

public class EMPushHelper {
    private static final EMPushHelper instance = new EMPushHelper();

    public static EMPushHelper getInstance() {
        return instance;
    }

    public void setPushListener(PushListener listener) {
    }
}
