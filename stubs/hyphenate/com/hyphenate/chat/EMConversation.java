// Stand-in for the Hyphenate SDK's EMConversation: the messages with one peer, in memory, oldest first.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom, DiscussionGroup, HelpDesk }

    public enum EMSearchDirection { UP, DOWN }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private String extField = "";

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    /** Adds a message in time order; returns the stored one (an earlier copy with the same id wins). */
    synchronized EMMessage insert(EMMessage m) {
        int i = messages.size();
        for (EMMessage old : messages) {
            if (old.getMsgId().equals(m.getMsgId())) return old;
        }
        while (i > 0 && messages.get(i - 1).getMsgTime() > m.getMsgTime()) i--;
        messages.add(i, m);
        return m;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) {
            if (m.isUnread()) n++;
        }
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : messages) m.setUnread(false);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /** Up to pageSize messages before startMsgId (the newest ones when it is null or empty). */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            EMMessage start = getMessage(startMsgId, false);
            end = start == null ? 0 : messages.indexOf(start);
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    /** Up to maxCount messages at or before (UP) or at or after (DOWN) the time, nearest first in list order. */
    public synchronized List<EMMessage> searchMsgFromDB(long timeStamp, int maxCount, EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        for (EMMessage m : messages) {
            if (direction == EMSearchDirection.UP ? m.getMsgTime() <= timeStamp : m.getMsgTime() >= timeStamp) found.add(m);
        }
        return direction == EMSearchDirection.UP ? new ArrayList<>(found.subList(Math.max(0, found.size() - maxCount), found.size()))
                : new ArrayList<>(found.subList(0, Math.min(maxCount, found.size())));
    }

    public synchronized EMMessage getMessage(String messageId, boolean markAsRead) {
        for (EMMessage m : messages) {
            if (m.getMsgId().equals(messageId)) {
                if (markAsRead) m.setUnread(false);
                return m;
            }
        }
        return null;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void removeMessage(String messageId) {
        messages.remove(getMessage(messageId, false));
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void setExtField(String ext) {
        extField = ext;
    }

    public String getExtField() {
        return extField;
    }
}
