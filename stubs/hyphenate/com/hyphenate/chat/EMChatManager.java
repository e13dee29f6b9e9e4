// Stand-in for the Hyphenate SDK's EMChatManager: conversations in memory; sending, history, conversation list and
// read acks go through the stub server's hx/ relay; what EMClient's poll brings is stored and handed to the listeners.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new ConcurrentHashMap<>();
    final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    void clear() {
        conversations.clear();
    }

    public void sendMessage(EMMessage message) {
        EMClient client = EMClient.getInstance();
        if (message.getFrom() == null) message.setFrom(client.getCurrentUser());
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getType() != EMMessage.Type.CMD) {
            EMConversation c = getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true);
            c.removeMessage(message.getMsgId());
            c.insert(message);
        }
        EMClient.pool.execute(() -> {
            int code = EMError.MESSAGE_INVALID;
            String error;
            try {
                if (message.getBody() instanceof EMFileMessageBody) ((EMFileMessageBody) message.getBody()).upload();
                EMClient.post("hx/send", client.request().put("msg", message.toJson()));
                message.setStatus(EMMessage.Status.SUCCESS);
                EMCallBack cb = message.callback();
                if (cb != null) cb.onSuccess();
                return;
            } catch (HyphenateException e) {
                code = e.getErrorCode();
                error = e.getDescription();
            } catch (JSONException e) {
                error = e.toString();
            }
            message.setStatus(EMMessage.Status.FAIL);
            EMCallBack cb = message.callback();
            if (cb != null) cb.onError(code, error);
        });
    }

    /** A poll answer: {"messages": [message JSON], "acks": [ids of my messages the peer has read]}. */
    void onPoll(JSONObject r) throws JSONException {
        List<EMMessage> received = new ArrayList<>(), cmds = new ArrayList<>(), read = new ArrayList<>();
        JSONArray messages = r.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            EMMessage m;
            try {
                m = EMMessage.fromJson(messages.getJSONObject(i));
            } catch (JSONException e) {
                EMLog.e("EMChatManager", "dropped " + e);
                continue;
            }
            if (m.getType() == EMMessage.Type.CMD) cmds.add(m);
            else if (store(m) == m) received.add(m);
        }
        JSONArray acks = r.optJSONArray("acks");
        for (int i = 0; acks != null && i < acks.length(); i++) {
            EMMessage m = getMessage(acks.getString(i));
            if (m != null) {
                m.setAcked(true);
                read.add(m);
            }
        }
        for (EMMessageListener l : listeners) {
            if (!received.isEmpty()) l.onMessageReceived(received);
            if (!cmds.isEmpty()) l.onCmdMessageReceived(cmds);
            // No listener ever gets onMessageDelivered or onMessageRecalled from this stub, unlike
            // the SDK, which reports delivery acks and recalled messages to them.
            if (!read.isEmpty()) l.onMessageRead(read);
        }
    }

    /** Keeps a message from the relay in its conversation (voice files are fetched at once); returns the kept copy. */
    private EMMessage store(EMMessage m) {
        EMMessage kept = getConversation(m.conversationId(), EMConversation.EMConversationType.Chat, true).insert(m);
        if (kept == m && m.getBody() instanceof EMVoiceMessageBody) ((EMVoiceMessageBody) m.getBody()).download(folder(m));
        return kept;
    }

    private List<EMMessage> storeAll(JSONArray a) throws JSONException {
        List<EMMessage> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(store(EMMessage.fromJson(a.getJSONObject(i))));
        return list;
    }

    private static File folder(EMMessage m) {
        PathUtil p = PathUtil.getInstance();
        return m.getType() == EMMessage.Type.VOICE ? p.getVoicePath() : m.getType() == EMMessage.Type.VIDEO ? p.getVideoPath() : p.getImagePath();
    }

    private static void ack(JSONObject req) {
        EMClient.pool.execute(() -> {
            try {
                EMClient.post("hx/ack", req);
            } catch (HyphenateException e) {
                EMLog.e("EMChatManager", "read ack: " + e.getDescription());
            }
        });
    }

    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        EMMessage m = getMessage(messageId);
        if (m != null) m.setAcked(true);
        try {
            ack(EMClient.getInstance().request().put("peer", to).put("id", messageId));
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, e.toString());
        }
    }

    public void ackConversationRead(String conversationId) throws HyphenateException {
        try {
            ack(EMClient.getInstance().request().put("peer", conversationId));
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, e.toString());
        }
    }

    public void ackGroupMessageRead(String to, String messageId, String ext) throws HyphenateException {
        // Always throws in this stub, unlike the SDK, which sends a read receipt for a group
        // message.
        throw new HyphenateException(EMError.GROUP_INVALID_ID, "there are no groups");
    }

    public void recallMessage(EMMessage message) throws HyphenateException {
        // Always throws in this stub, unlike the SDK, which asks the server to withdraw a sent
        // message.
        throw new HyphenateException(EMError.GENERAL_ERROR, "the chat relay does not recall messages");
    }

    public EMMessage getMessage(String messageId) {
        for (EMConversation c : conversations.values()) {
            EMMessage m = c.getMessage(messageId, false);
            if (m != null) return m;
        }
        return null;
    }

    public EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        return createIfNotExists ? conversations.computeIfAbsent(id, k -> new EMConversation(k, type)) : conversations.get(id);
    }

    public int getUnreadMessageCount() {
        int n = 0;
        for (EMConversation c : conversations.values()) n += c.getUnreadMsgCount();
        return n;
    }

    public void saveMessage(EMMessage message) {
        getConversation(message.conversationId(), EMConversation.EMConversationType.Chat, true).insert(message);
    }

    /** Messages are kept as objects, so an update only needs the message to be known. */
    public boolean updateMessage(EMMessage message) {
        // Writes nothing, unlike the SDK, which saves the changed message to its local database.
        return getMessage(message.getMsgId()) != null;
    }

    public void downloadAttachment(EMMessage message) {
        EMClient.pool.execute(() -> {
            boolean ok = ((EMFileMessageBody) message.getBody()).download(folder(message));
            EMCallBack cb = message.callback();
            if (cb == null) return;
            if (ok) cb.onSuccess();
            else cb.onError(EMError.FILE_DOWNLOAD_FAILED, "download failed");
        });
    }

    /** Thumbnails are shown from the relay's URL: there is nothing to fetch. */
    public void downloadThumbnail(EMMessage message) {
        EMCallBack cb = message.callback();
        if (cb != null) cb.onSuccess();
    }

    public Map<String, EMConversation> getAllConversations() {
        return new HashMap<>(conversations);
    }

    /** Conversations live in memory only: there is nothing stored to load. */
    public void loadAllConversations() {
    }

    /** The relay's conversations of the user, each with its last message. */
    public Map<String, EMConversation> fetchConversationsFromServer() throws HyphenateException {
        Map<String, EMConversation> map = new HashMap<>();
        try {
            for (EMMessage m : storeAll(EMClient.post("hx/conversations", EMClient.getInstance().request()).getJSONArray("messages"))) {
                map.put(m.conversationId(), getConversation(m.conversationId()));
            }
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, e.toString());
        }
        return map;
    }

    public boolean deleteConversation(String username, boolean deleteMessages) {
        // deleteMessages is ignored here, unlike the SDK, which also deletes the conversation's
        // locally stored messages when it is true.
        conversations.remove(username);
        return true;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
    }

    public void asyncFetchGroupReadAcks(String msgId, int pageSize, String startAckId, EMValueCallBack<EMCursorResult<EMGroupReadAck>> callBack) {
        // Always fails in this stub, unlike the SDK, which pages through a group message's read
        // acks from the server.
        callBack.onError(EMError.GROUP_INVALID_ID, "there are no groups");
    }

    /** A page of the relay's history with the peer, oldest first: pageSize messages before startMsgId (the newest without it). */
    public EMCursorResult<EMMessage> fetchHistoryMessages(String conversationId, EMConversation.EMConversationType type, int pageSize, String startMsgId) throws HyphenateException {
        try {
            // type is ignored here, unlike the SDK, which uses it to fetch group and chat room
            // history as well.
            JSONObject req = EMClient.getInstance().request().put("peer", conversationId).put("pageSize", pageSize).put("start", startMsgId == null ? "" : startMsgId);
            List<EMMessage> list = storeAll(EMClient.post("hx/history", req).getJSONArray("messages"));
            EMCursorResult<EMMessage> result = new EMCursorResult<>();
            result.setData(list);
            result.setCursor(list.isEmpty() ? "" : list.get(0).getMsgId());
            return result;
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, e.toString());
        }
    }

    public void asyncFetchHistoryMessage(String conversationId, EMConversation.EMConversationType type, int pageSize, String startMsgId, EMValueCallBack<EMCursorResult<EMMessage>> callBack) {
        EMClient.pool.execute(() -> {
            try {
                callBack.onSuccess(fetchHistoryMessages(conversationId, type, pageSize, startMsgId));
            } catch (HyphenateException e) {
                callBack.onError(e.getErrorCode(), e.getDescription());
            }
        });
    }
}
