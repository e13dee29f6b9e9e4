package com.hyphenate.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.misatix.hookup.TestEnv;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class EMClientTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    private final Store.User me = TestEnv.newUser("Hana", 2), peer = TestEnv.newUser("Otto", 1);
    private String peerSession;
    private EMMessageListener listener;

    @Before
    public void logIn() throws Exception {
        if (EMClient.getInstance().getCurrentUser() != null) EMClient.getInstance().logout(true, null);
        AtomicReference<String> result = new AtomicReference<>();
        EMClient.getInstance().loginWithToken(me.hxUserName, me.hxToken, new EMCallBack() {
            public void onSuccess() {
                result.set("ok");
            }

            public void onError(int code, String error) {
                result.set(code + " " + error);
            }

            public void onProgress(int progress, String status) {
            }
        });
        TestEnv.waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());
        JsonObject login = new JsonObject();
        login.addProperty("user", peer.hxUserName);
        login.addProperty("token", peer.hxToken);
        peerSession = relay("hx/login", login).get("session").getAsString();
    }

    @After
    public void logOut() {
        if (listener != null) EMClient.getInstance().chatManager().removeMessageListener(listener);
        EMClient.getInstance().logout(false, null);
    }

    /** The peer sends a message through the relay as its own client does. */
    private String send(String type, String bodyKey, String bodyValue, long time) throws Exception {
        JsonObject msg = new JsonObject(), body = new JsonObject(), ext = new JsonObject(), req = new JsonObject();
        body.addProperty(bodyKey, bodyValue);
        ext.addProperty("user_id", peer.id);
        msg.addProperty("to", me.hxUserName);
        msg.addProperty("type", type);
        msg.addProperty("time", time);
        msg.add("body", body);
        msg.add("ext", ext);
        req.addProperty("session", peerSession);
        req.add("msg", msg);
        return relay("hx/send", req).get("id").getAsString();
    }

    private static JsonObject relay(String path, JsonObject body) throws Exception {
        Request r = new Request.Builder().url(TestEnv.SERVER.baseUrl() + path)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (okhttp3.Response resp = new OkHttpClient().newCall(r).execute()) {
            return JsonParser.parseString(resp.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void textMessageReachesTheConversationUnread() throws Exception {
        long now = System.currentTimeMillis();
        send("TXT", "text", "Hi", now);
        send("TXT", "text", "Are you there?", now + 1);
        EMChatManager chat = EMClient.getInstance().chatManager();
        TestEnv.waitFor(() -> chat.getConversation(peer.hxUserName) != null && chat.getConversation(peer.hxUserName).getUnreadMsgCount() == 2);
        EMMessage last = chat.getConversation(peer.hxUserName).getLastMessage();
        assertEquals("Are you there?", ((EMTextMessageBody) last.getBody()).getMessage());
        assertEquals(peer.id, last.getIntAttribute("user_id", 0));
        assertEquals(EMMessage.Direct.RECEIVE, last.direct());
        assertEquals(2, chat.getUnreadMessageCount());
    }

    @Test
    public void cmdMessageReachesTheListenerOnly() throws Exception {
        AtomicReference<EMMessage> cmd = new AtomicReference<>();
        listener = new EMMessageListener() {
            public void onMessageReceived(List<EMMessage> messages) {
            }

            public void onCmdMessageReceived(List<EMMessage> messages) {
                cmd.set(messages.get(0));
            }
        };
        EMClient.getInstance().chatManager().addMessageListener(listener);
        send("CMD", "action", "like", System.currentTimeMillis());
        TestEnv.waitFor(() -> cmd.get() != null);
        assertEquals("like", ((EMCmdMessageBody) cmd.get().getBody()).action());
        assertEquals(peer.id, cmd.get().getIntAttribute("user_id", 0));
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
    }

    @Test
    public void historyComesBackInPages() throws Exception {
        long now = System.currentTimeMillis();
        String[] ids = new String[5];
        for (int i = 0; i < 5; i++) ids[i] = send("TXT", "text", "m" + i, now + i);
        EMChatManager chat = EMClient.getInstance().chatManager();
        EMCursorResult<EMMessage> page = chat.fetchHistoryMessages(peer.hxUserName, EMConversation.EMConversationType.Chat, 2, null);
        assertEquals(List.of(ids[3], ids[4]), page.getData().stream().map(EMMessage::getMsgId).collect(Collectors.toList()));
        page = chat.fetchHistoryMessages(peer.hxUserName, EMConversation.EMConversationType.Chat, 2, page.getCursor());
        assertEquals(List.of(ids[1], ids[2]), page.getData().stream().map(EMMessage::getMsgId).collect(Collectors.toList()));
        page = chat.fetchHistoryMessages(peer.hxUserName, EMConversation.EMConversationType.Chat, 2, page.getCursor());
        assertEquals(List.of(ids[0]), page.getData().stream().map(EMMessage::getMsgId).collect(Collectors.toList()));
        assertTrue(chat.fetchHistoryMessages(peer.hxUserName, EMConversation.EMConversationType.Chat, 2, page.getCursor()).getData().isEmpty());
    }
}
