// Stand-in for the Hyphenate SDK's EMGroupManager: the relay has no groups.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

public class EMGroupManager {
    public EMGroup getGroup(String groupId) {
        return null;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        // no groups, so no group events
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
    }
}
