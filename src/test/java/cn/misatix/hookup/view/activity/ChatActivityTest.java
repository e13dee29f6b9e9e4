/*
 * Runs the chat screen against the stub chat relay and notification API, using the real
 * process-wide EMClient. openChat() logs a user in through MainActivity and waits for the chat
 * login, the recommended chat list and any expected incoming messages. It then opens ChatActivity
 * for the partner and waits until the sync record marks that conversation's history as synced.
 * polled() reads what the relay holds for a user, and download() fetches a media message's file,
 * so tests can check what the partner received. The tests cover sent text and its attributes, a
 * locked partner, photo and voice messages, deleting, reporting and blocking, and history fetched
 * in pages.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.bean.JustBaseHxInfo;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.dao.HxMsgSyncRecordDao;
import cn.misatix.hookup.view.fragment.ChatFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.modules.chat.EaseChatPrimaryMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.util.PathUtil;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.HomeApi;
import stubserver.NotifyApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    /** EMClient is one per process: the chat session ends with the test. */
    @After
    public void logOut() {
        EMClient.getInstance().logout(false, null);
    }

    /**
     * An empty chat offers openers; a typed message reaches the partner with its attributes and is copied to the server;
     * a system-account message is reported read; a hidden message opens the membership screen for a non-VIP.
     */
    @Test
    public void sendCopyReadAndHiddenMessage() {
        Store.User me = TestEnv.newUser("Cara", 2), bob = TestEnv.newUser("Dan", 1);
        ChatFragment fragment = openChat(me, bob, 0);
        EaseChatPrimaryMenu menu = (EaseChatPrimaryMenu) fragment.chatLayout.getChatInputMenu().getPrimaryMenu();
        // The openers are the first child of the first row inside the primary menu; three are
        // offered for a conversation with no messages.
        RecyclerView openers = (RecyclerView) ((LinearLayout) menu.getChildAt(0)).getChildAt(0);
        assertEquals(3, openers.getAdapter().getItemCount());

        menu.getEditText().setText("hi Dan");
        menu.findViewById(R.id.btn_send).performClick();
        // The wait rereads the stub's live list on each poll, so the copy may arrive some time
        // after the send.
        List<Map<String, Object>> copies = NotifyApi.state(TestEnv.SERVER.store).chats;
        TestEnv.waitFor(() -> copies.stream().anyMatch(c -> c.get("from").equals(me.hxUserName) && c.get("content").equals("hi Dan")));

        // The first message waiting for the partner is the one just sent.
        JsonObject got = polled(bob).get(0).getAsJsonObject();
        assertEquals("hi Dan", got.getAsJsonObject("body").get("text").getAsString());
        assertEquals(me.id, got.getAsJsonObject("ext").get("userId").getAsInt());
        // The message carries the sender's user id and isVip false for this sender.
        assertFalse(got.getAsJsonObject("ext").get("isVip").getAsBoolean());

        TestEnv.hxSend(bob, me, "TXT", "welcome", Map.of("isVip", false, "userId", bob.id, "reply_num", 0, "serverTime", 1L));
        // Reads are recorded as the reader's user id, a colon and the sender's chat id, for
        // example 7:partnerChatId.
        TestEnv.waitFor(() -> NotifyApi.state(TestEnv.SERVER.store).reads.contains(me.id + ":" + bob.hxUserName));
        Store.User eve = TestEnv.newUser("Eve", 1);
        // Unlike the earlier incoming message, this one carries no reply_num, and it is the one
        // the test expects to be hidden.
        TestEnv.hxSend(eve, me, "TXT", "hidden hello", ext(eve));
        TestEnv.waitFor(() -> EMClient.getInstance().chatManager().getConversation(eve.hxUserName) != null);
        EMMessage hidden = EMClient.getInstance().chatManager().getConversation(eve.hxUserName).getLastMessage();
        // True means the fragment handled the click itself, here by starting the membership
        // screen.
        assertTrue(fragment.onBubbleClick(hidden));
        assertEquals(DialogMembershipActivity.class.getName(), shadowOf(fragment.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A chat with a locked partner shows the notice; Delete closes the chat and hands the partner back. */
    @Test
    public void lockedPartnerNoticeDeletes() {
        Store.User me = TestEnv.newUser("Liv", 2), gone = TestEnv.newUser("Moe", 1);
        // The partner is locked on the server, so opening the chat shows the notice dialog at
        // once.
        gone.suspended = true;
        TestEnv.logIn(me);
        Intent intent = new Intent().putExtra(ChatActivity.CHAT_BASE_KEY, new JustBaseHxInfo(gone.avatar, "Moe", gone.hxUserName));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TestEnv.clickInDialog(R.id.mOkTv);
        assertTrue(chat.isFinishing());
        // The result hands the partner's chat id back to the caller that opened the chat.
        assertEquals(gone.hxUserName, shadowOf(chat).getResultIntent().getStringExtra(ChatActivity.HX_USER_ID));
    }

    /** Logs the user in through MainActivity, waits for the partner's messages and opens the chat once its history sync is done. */
    private static ChatFragment openChat(Store.User me, Store.User partner, int received) {
        TestEnv.logIn(me);
        TestEnv.firebase();
        Robolectric.buildActivity(MainActivity.class).setup();
        // All of these must hold at the same time: the chat client is logged in as this user, the
        // recommended chats are stored, and when messages are expected the partner's conversation
        // holds exactly that many.
        TestEnv.waitFor(() -> me.hxUserName.equals(EMClient.getInstance().getCurrentUser()) && Hawk.contains("KEY_LIST_RECOMMEND_CHAT")
                && (received == 0 || EMClient.getInstance().chatManager().getConversation(partner.hxUserName) != null
                && EMClient.getInstance().chatManager().getConversation(partner.hxUserName).getAllMsgCount() == received));
        Intent intent = new Intent().putExtra(ChatActivity.CHAT_BASE_KEY, new JustBaseHxInfo(partner.avatar, partner.nickname, partner.hxUserName));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        HxMsgSyncRecordDao records = DB.getInstance().getAppDB().hxMsgSyncRecordDao();
        // Read twice because the record is null until the sync writes it.
        TestEnv.waitFor(() -> records.getSyncRecord(me.hxUserName, partner.hxUserName) != null
                && records.getSyncRecord(me.hxUserName, partner.hxUserName).hasBeenSync == 1);
        // The fragment is looked up by the tag ChatActivity adds it under.
        return (ChatFragment) chat.getSupportFragmentManager().findFragmentByTag("ChatFragment");
    }

    private static Map<String, Object> ext(Store.User from) {
        // Attributes for an incoming test message with no reply_num; serverTime is fixed at 1.
        return Map.of("isVip", false, "userId", from.id, "serverTime", 1L);
    }

    /** The messages waiting for the user at the chat relay. */
    private static JsonArray polled(Store.User u) {
        // Logs in to the relay with the user's chat name and token, then polls with the session it
        // returns.
        JsonObject login = new JsonObject();
        login.addProperty("user", u.hxUserName);
        login.addProperty("token", u.hxToken);
        JsonObject poll = new JsonObject();
        poll.add("session", TestEnv.hx("hx/login", login).get("session"));
        return TestEnv.hx("hx/poll", poll).getAsJsonArray("messages");
    }

    private static byte[] download(JsonObject msg) throws Exception {
        // Fetches the file at the message body's url with a plain HTTP client and returns its
        // bytes.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(msg.getAsJsonObject("body").get("url").getAsString())).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
    }

    /** Photos from the camera and the gallery and a recorded voice message reach the partner with their files on the server. */
    @Test
    public void sendPhotoAndVoice() throws Exception {
        Store.User me = TestEnv.newUser("Fay", 2), bob = TestEnv.newUser("Gil", 1);
        ChatFragment fragment = openChat(me, bob, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EaseChatPrimaryMenu menu = (EaseChatPrimaryMenu) fragment.chatLayout.getChatInputMenu().getPrimaryMenu();
        menu.findViewById(R.id.btn_more).performClick();
        RecyclerView items = ((View) fragment.chatLayout.getChatInputMenu().getChatExtendMenu()).findViewById(R.id.rv_extend_menu);
        // The extend menu is laid out by hand so its holders exist; position 0 starts the camera
        // and position 1 the gallery.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 400);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent camera = shadowOf(fragment.requireActivity()).peekNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the 5 KB picture the camera would have saved, in the image folder, under the file
        // name taken from the output URI.
        Files.write(new File(PathUtil.getInstance().getImagePath(), out.getLastPathSegment()).toPath(), new byte[5 * 1024]);
        // Answers the capture request with an empty intent; the file written above stands as the
        // picture.
        TestEnv.answer(fragment.requireActivity(), new Intent());
        // The gallery is prepared before its item is clicked, and galleryPicked then returns a 10
        // KB photo.
        TestEnv.galleryReady();
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestEnv.galleryPicked(TestEnv.photo(10));

        menu.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = menu.findViewById(R.id.btn_press_to_speak);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The recorder's file path exists once recording has started, so the test fills that file
        // with 2048 bytes as the recorded sound.
        String path = ((EaseVoiceRecorderView) fragment.chatLayout.findViewById(R.id.voice_recorder)).getVoiceFilePath();
        Files.write(Paths.get(path), new byte[2048]);
        // Holding for just over a second makes the recording long enough to report a length of 1,
        // as asserted below.
        Thread.sleep(1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        JsonArray got = new JsonArray();
        // Polls may return the messages in several batches, so they are gathered until there are
        // three.
        TestEnv.waitFor(() -> { got.addAll(polled(bob)); return got.size() == 3; });
        // The camera photo is sent first, so it is removed and checked for its 5 KB before the
        // gallery photo and the voice message.
        assertEquals(5 * 1024, download(got.remove(0).getAsJsonObject()).length);
        JsonObject photo = got.get(0).getAsJsonObject(), voice = got.get(1).getAsJsonObject();
        assertEquals("IMAGE", photo.get("type").getAsString());
        assertEquals(10 * 1024, download(photo).length);
        assertEquals("VOICE", voice.get("type").getAsString());
        assertEquals(2048, download(voice).length);
        // The voice body's length is 1 for a recording held just over a second.
        assertEquals(1, voice.getAsJsonObject("body").get("length").getAsInt());
    }

    /** A long-pressed message is deleted; the partner is reported, then blocked, which closes the chat. */
    @Test
    public void deleteMessageReportAndBlock() {
        // The Swipes area of the stub store collects reports and blocks for this test to inspect.
        HomeApi.Swipes sw = TestEnv.SERVER.store.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
        Store.User me = TestEnv.newUser("Hana", 2), bob = TestEnv.newUser("Ivo", 1);
        // Both messages are sent before the chat opens, so openChat waits for two in the
        // conversation.
        TestEnv.hxSend(bob, me, "TXT", "one", Map.of("isVip", true, "userId", bob.id));
        TestEnv.hxSend(bob, me, "TXT", "two", Map.of("isVip", true, "userId", bob.id));
        ChatFragment fragment = openChat(me, bob, 2);
        RecyclerView list = fragment.chatLayout.findViewById(R.id.message_list);
        // The message list is laid out by hand so its rows exist; the loop then finds the bubble
        // whose text is "two".
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View bubble = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_chatcontent);
            if (text != null && text.getText().toString().equals("two")) bubble = list.getChildAt(i).findViewById(R.id.bubble);
        }
        bubble.performLongClick();
        // The long press shows a popup window, and its delete entry removes the message locally.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mDeleteTv).performClick();
        List<EMMessage> left = EMClient.getInstance().chatManager().getConversation(bob.hxUserName).getAllMessages();
        assertEquals(1, left.size());
        assertEquals("one", ((EMTextMessageBody) left.get(0).getBody()).getMessage());
        // The adapter updates after the local delete, so its count is waited for rather than read
        // at once.
        TestEnv.waitFor(() -> fragment.chatLayout.getChatMessageListLayout().getMessageAdapter().getData().size() == 1);

        ChatActivity chat = (ChatActivity) fragment.requireActivity();
        chat.findViewById(R.id.mRightIv).performClick();
        TestEnv.clickInDialog(R.id.mReportUserTv);
        TestEnv.clickInDialog(R.id.mScamTv);
        // A report is stored as reporter, reported user and reason; the scam choice gives reason
        // 2.
        TestEnv.waitFor(() -> sw.reports.stream().anyMatch(r -> r[0] == me.id && r[1] == bob.id && r[2] == 2));
        chat.findViewById(R.id.mRightIv).performClick();
        TestEnv.clickInDialog(R.id.mBlockTv);
        // Blocking needs a second confirmation, and after it the chat closes.
        TestEnv.clickInDialog(R.id.mYesTv);
        TestEnv.waitFor(chat::isFinishing);
        assertTrue(sw.blocked(me.id, bob.id));
    }

    /** History exchanged on another device is fetched in pages when a new message brings the conversation back. */
    @Test
    public void historySyncedInPages() {
        Store.User me = TestEnv.newUser("Jo", 2), bob = TestEnv.newUser("Kai", 1);
        // Sixty messages are exchanged, thirty each way.
        for (int i = 0; i < 30; i++) {
            TestEnv.hxSend(bob, me, "TXT", "hi " + i, ext(bob));
            TestEnv.hxSend(me, bob, "TXT", "re " + i, ext(me));
        }
        // Polling as Jo takes those messages off the relay, so they reach the device only through
        // the history sync.
        polled(me);
        TestEnv.hxSend(bob, me, "TXT", "new", ext(bob));
        ChatFragment fragment = openChat(me, bob, 1);
        // Sixty older messages plus the new one: the whole history was fetched, across several
        // pages.
        assertEquals(61, EMClient.getInstance().chatManager().getConversation(bob.hxUserName).getAllMsgCount());
        TestEnv.waitFor(() -> fragment.chatLayout.getChatMessageListLayout().getMessageAdapter().getData().size() > 1);
    }
}
