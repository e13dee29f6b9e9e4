package com.hyphenate.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.misatix.hookup.TestEnv;

import com.hyphenate.EMCallBack;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class EMChatManagerTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @After
    public void logOut() throws Exception {
        logout();
    }

    private static void login(Store.User u) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        EMClient.getInstance().loginWithToken(u.hxUserName, u.hxToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void logout() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        EMClient.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** One account's text messages reach the other's conversation with attributes and unread count; history comes in pages. */
    @Test
    public void textReachesOtherAccountAndHistoryPages() throws Exception {
        Store.User ann = TestEnv.newUser("Lena", 2), bob = TestEnv.newUser("Mark", 1);
        login(ann);
        for (int i = 1; i <= 3; i++) {
            EMMessage m = EMMessage.createTxtSendMessage("msg " + i, bob.hxUserName);
            m.setAttribute("userId", ann.id);
            m.setAttribute("isVip", true);
            EMClient.getInstance().chatManager().sendMessage(m);
            TestEnv.waitFor(() -> m.status() == EMMessage.Status.SUCCESS);
            Thread.sleep(5);
        }
        logout();
        login(bob);
        TestEnv.waitFor(() -> EMClient.getInstance().chatManager().getConversation(ann.hxUserName) != null
                && EMClient.getInstance().chatManager().getConversation(ann.hxUserName).getUnreadMsgCount() == 3);
        EMMessage last = EMClient.getInstance().chatManager().getConversation(ann.hxUserName).getLastMessage();
        assertEquals("msg 3", ((EMTextMessageBody) last.getBody()).getMessage());
        assertEquals(ann.id, last.getIntAttribute("userId", -1));
        assertTrue(last.getBooleanAttribute("isVip", false));
        assertEquals(EMMessage.Direct.RECEIVE, last.direct());
        assertEquals(3, EMClient.getInstance().chatManager().getUnreadMessageCount());

        List<EMMessage> page = EMClient.getInstance().chatManager()
                .fetchHistoryMessages(ann.hxUserName, EMConversation.EMConversationType.Chat, 2, null).getData();
        assertEquals(List.of("msg 2", "msg 3"), page.stream().map(m -> ((EMTextMessageBody) m.getBody()).getMessage()).toList());
        page = EMClient.getInstance().chatManager()
                .fetchHistoryMessages(ann.hxUserName, EMConversation.EMConversationType.Chat, 2, page.get(0).getMsgId()).getData();
        assertEquals(1, page.size());
        assertEquals("msg 1", ((EMTextMessageBody) page.get(0).getBody()).getMessage());
    }
}
