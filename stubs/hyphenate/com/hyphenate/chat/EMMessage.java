// Stand-in for the Hyphenate SDK's EMMessage: a message kept in memory and sent to the relay as JSON.
package com.hyphenate.chat;

import android.net.Uri;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD, CUSTOM }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    private final Type type;
    private Direct direct;
    private EMMessageBody body;
    private String msgId = UUID.randomUUID().toString();
    private String from, to;
    private long msgTime = System.currentTimeMillis();
    private volatile Status status = Status.CREATE;
    private ChatType chatType = ChatType.Chat;
    private volatile boolean unread, acked, listened, needGroupAck;
    private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<>());
    private volatile EMCallBack callback;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.SEND);
        m.from = EMClient.getInstance().getCurrentUser();
        return m;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage m = new EMMessage(type, Direct.RECEIVE);
        m.unread = true;
        m.to = EMClient.getInstance().getCurrentUser();
        return m;
    }

    private static EMMessage send(Type type, EMMessageBody body, String to) {
        EMMessage m = createSendMessage(type);
        m.body = body;
        m.to = to;
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return send(Type.TXT, new EMTextMessageBody(content), username);
    }

    /**
     * sendOriginalImage is ignored here; in the SDK it chooses whether the full image or a
     * compressed copy is sent.
     */
    public static EMMessage createImageSendMessage(Uri imgUri, boolean sendOriginalImage, String to) {
        return send(Type.IMAGE, new EMImageMessageBody(imgUri), to);
    }

    public static EMMessage createVoiceSendMessage(Uri voiceUri, int timeLength, String to) {
        return send(Type.VOICE, new EMVoiceMessageBody(voiceUri, timeLength), to);
    }

    public static EMMessage createVideoSendMessage(Uri videoUri, String thumbPath, int timeLength, String to) {
        return send(Type.VIDEO, new EMVideoMessageBody(videoUri, thumbPath, timeLength), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String buildingName, String to) {
        return send(Type.LOCATION, new EMLocationMessageBody(locationAddress, latitude, longitude), to);
    }

    public static EMMessage createFileSendMessage(Uri fileUri, String to) {
        return send(Type.FILE, new EMNormalFileMessageBody(fileUri), to);
    }

    /** The relay's JSON of a message: id, from, to, type, time, ext, body; the relay adds read (the peer's read ack). */
    JSONObject toJson() throws JSONException {
        JSONObject b = new JSONObject();
        body.write(b);
        return new JSONObject().put("id", msgId).put("from", from).put("to", to).put("type", type.name())
                .put("time", msgTime).put("ext", new JSONObject(attributes)).put("body", b);
    }

    static EMMessage fromJson(JSONObject o) throws JSONException {
        String from = o.getString("from");
        boolean mine = from.equals(EMClient.getInstance().getCurrentUser());
        EMMessage m = new EMMessage(Type.valueOf(o.getString("type")), mine ? Direct.SEND : Direct.RECEIVE);
        m.msgId = o.getString("id");
        m.from = from;
        m.to = o.getString("to");
        m.msgTime = o.getLong("time");
        m.status = Status.SUCCESS;
        m.acked = o.optBoolean("read");
        m.unread = !mine && !m.acked;
        JSONObject ext = o.optJSONObject("ext");
        if (ext != null) {
            for (Iterator<String> it = ext.keys(); it.hasNext(); ) {
                String k = it.next();
                m.attributes.put(k, ext.get(k));
            }
        }
        JSONObject b = o.getJSONObject("body");
        switch (m.type) {
            case TXT: m.body = new EMTextMessageBody(b.optString("text")); break;
            case CMD: m.body = new EMCmdMessageBody(b.optString("action")); break;
            case IMAGE: m.body = new EMImageMessageBody(null); break;
            case VOICE: m.body = new EMVoiceMessageBody(null, 0); break;
            case VIDEO: m.body = new EMVideoMessageBody(null, null, 0); break;
            case FILE: m.body = new EMNormalFileMessageBody(null); break;
            case LOCATION: m.body = new EMLocationMessageBody("", 0, 0); break;
            default: throw new JSONException("unsupported message type " + m.type);
        }
        m.body.read(b);
        return m;
    }

    EMCallBack callback() {
        return callback;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * Overwrites the message time here; in the SDK the local time is kept apart from the server
     * time that getMsgTime returns.
     */
    public void setLocalTime(long localTime) {
        msgTime = localTime;
    }

    public boolean isNeedGroupAck() {
        return needGroupAck;
    }

    public void setIsNeedGroupAck(boolean need) {
        needGroupAck = need;
    }

    /**
     * Always 0 here, as there are no groups; the SDK counts the group members who have read the
     * message.
     */
    public int groupAckCount() {
        return 0;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public void setAttribute(String attribute, boolean value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, int value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, long value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, JSONObject value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, JSONArray value) {
        attributes.put(attribute, value);
    }

    public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
        Object v = attributes.get(attribute);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public int getIntAttribute(String attribute, int defaultValue) {
        Object v = attributes.get(attribute);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public long getLongAttribute(String attribute, long defaultValue) {
        Object v = attributes.get(attribute);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    public String getStringAttribute(String attribute, String defaultValue) {
        Object v = attributes.get(attribute);
        return v instanceof String ? (String) v : defaultValue;
    }

    public JSONArray getJSONArrayAttribute(String attribute) throws HyphenateException {
        Object v = attributes.get(attribute);
        if (v instanceof JSONArray) return (JSONArray) v;
        throw new HyphenateException(EMError.GENERAL_ERROR, "no JSONArray attribute " + attribute);
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    /** For a sent message: the peer has read it; for a received one: the read ack went out. */
    public boolean isAcked() {
        return acked;
    }

    void setAcked(boolean acked) {
        this.acked = acked;
    }

    /**
     * True here once the status is SUCCESS; in the SDK it reports whether the recipient's delivery
     * ack has arrived.
     */
    public boolean isDelivered() {
        return status == Status.SUCCESS;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isListened() {
        return listened;
    }

    void setListened(boolean listened) {
        this.listened = listened;
    }

    /**
     * Only 0 or 100 here, taken from the status alone; the SDK reports the attachment's transfer
     * progress in between.
     */
    public int progress() {
        return status == Status.SUCCESS ? 100 : 0;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public String conversationId() {
        return direct == Direct.SEND ? to : from;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
