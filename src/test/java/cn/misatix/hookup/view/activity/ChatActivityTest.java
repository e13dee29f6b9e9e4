package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.bean.JustBaseHxInfo;
import cn.misatix.hookup.view.fragment.ChatFragment;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.modules.chat.EaseChatPrimaryMenu;
import com.orhanobut.hawk.Hawk;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        TestEnv.logInAfresh(me);
        TestEnv.firebase();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.waitFor(() -> me.hxUserName.equals(EMClient.getInstance().getCurrentUser()) && Hawk.contains("KEY_LIST_RECOMMEND_CHAT"));

        Intent intent = new Intent().putExtra(ChatActivity.CHAT_BASE_KEY, new JustBaseHxInfo(bob.avatar, "Dan", bob.hxUserName));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ChatFragment fragment = (ChatFragment) chat.getSupportFragmentManager().findFragmentByTag("ChatFragment");
        EaseChatPrimaryMenu menu = (EaseChatPrimaryMenu) fragment.chatLayout.getChatInputMenu().getPrimaryMenu();
        RecyclerView openers = (RecyclerView) ((LinearLayout) menu.getChildAt(0)).getChildAt(0);
        assertEquals(3, openers.getAdapter().getItemCount());

        menu.getEditText().setText("hi Dan");
        menu.findViewById(R.id.btn_send).performClick();
        List<Map<String, Object>> copies = NotifyApi.state(TestEnv.SERVER.store).chats;
        TestEnv.waitFor(() -> copies.stream().anyMatch(c -> c.get("from").equals(me.hxUserName) && c.get("content").equals("hi Dan")));

        JsonObject login = new JsonObject();
        login.addProperty("user", bob.hxUserName);
        login.addProperty("token", bob.hxToken);
        JsonObject poll = new JsonObject();
        poll.add("session", TestEnv.hx("hx/login", login).get("session"));
        JsonObject got = TestEnv.hx("hx/poll", poll).getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("hi Dan", got.getAsJsonObject("body").get("text").getAsString());
        assertEquals(me.id, got.getAsJsonObject("ext").get("userId").getAsInt());
        assertFalse(got.getAsJsonObject("ext").get("isVip").getAsBoolean());

        TestEnv.hxSend(bob, me, "TXT", "welcome", Map.of("isVip", false, "userId", bob.id, "reply_num", 0, "serverTime", 1L));
        TestEnv.waitFor(() -> NotifyApi.state(TestEnv.SERVER.store).reads.contains(me.id + ":" + bob.hxUserName));
        Store.User eve = TestEnv.newUser("Eve", 1);
        TestEnv.hxSend(eve, me, "TXT", "hidden hello", Map.of("isVip", false, "userId", eve.id, "serverTime", 1L));
        TestEnv.waitFor(() -> EMClient.getInstance().chatManager().getConversation(eve.hxUserName) != null);
        EMMessage hidden = EMClient.getInstance().chatManager().getConversation(eve.hxUserName).getLastMessage();
        assertTrue(fragment.onBubbleClick(hidden));
        assertEquals(DialogMembershipActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
