// Stand-in for the Hyphenate SDK's PushListener.
package com.hyphenate.push;

/**
 * A push type counts as supported only when the given config lists it as enabled.
 */
public abstract class PushListener {
    public abstract void onError(EMPushType pushType, long errorCode);

    public boolean isSupportPush(EMPushType pushType, EMPushConfig pushConfig) {
        return pushConfig != null && pushConfig.getEnabledPushTypes().contains(pushType);
    }
}
