// Stand-in for the Hyphenate SDK's EMChatRoom (a type only: the relay has no chat rooms).
package com.hyphenate.chat;

public abstract class EMChatRoom {
    public abstract String getName();
}
