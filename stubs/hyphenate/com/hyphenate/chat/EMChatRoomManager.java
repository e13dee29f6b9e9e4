// Stand-in for the Hyphenate SDK's EMChatRoomManager: the relay has no chat rooms.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;

public class EMChatRoomManager {
    public EMChatRoom getChatRoom(String roomId) {
        return null;
    }

    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        callback.onError(EMError.CHATROOM_INVALID_ID, "there are no chat rooms");
    }

    public void leaveChatRoom(String roomId) {
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        // no chat rooms, so no chat room events
    }

    public void removeChatRoomListener(EMChatRoomChangeListener listener) {
    }
}
