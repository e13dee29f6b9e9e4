// Stand-in for the Hyphenate SDK's EMGroup (a type only: the relay has no groups, so none exists).
package com.hyphenate.chat;

public abstract class EMGroup {
    public abstract String getGroupName();

    public abstract String getOwner();
}
