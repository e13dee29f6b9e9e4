// Stand-in for the Hyphenate SDK's EMOptions: the settings the app and the EaseIM kit set and read.
package com.hyphenate.chat;

import com.hyphenate.push.EMPushConfig;

public class EMOptions {
    private boolean requireAck = true;
    private boolean requireDeliveryAck;
    private EMPushConfig pushConfig;

    public void setAutoLogin(boolean autoLogin) {
        // no session is kept across starts here: the app logs in with its token on each start
    }

    public boolean getRequireAck() {
        return requireAck;
    }

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public boolean getRequireDeliveryAck() {
        return requireDeliveryAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    public void setAcceptInvitationAlways(boolean value) {
        // there are no groups, so no invitations
    }

    /** Thumbnails (and voice files) of received messages are fetched on arrival. */
    public boolean getAutodownloadThumbnail() {
        return true;
    }

    public void setPushConfig(EMPushConfig pushConfig) {
        this.pushConfig = pushConfig;
    }

    public EMPushConfig getPushConfig() {
        return pushConfig;
    }
}
