// Stand-in for the Hyphenate SDK's EMChatRoomChangeListener (a type only: there are no chat rooms here).
package com.hyphenate;

public interface EMChatRoomChangeListener {
}
