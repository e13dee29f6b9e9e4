package cn.misatix.hookup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.misatix.hookup.constant.HawkKey;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;

import com.orhanobut.hawk.Hawk;

import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/**
 * One stub server for the whole test run, started before the app reads its address, and the wait for
 * answers that arrive on the main looper.
 */
public final class TestEnv {

    public static final StubServer SERVER = start();

    private static StubServer start() {
        try {
            StubServer server = StubServer.start(0);
            System.setProperty("hookup.baseUrl", server.baseUrl());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A complete account on the server (password "secret1"), as the sign-up leaves it. */
    public static Store.User newUser(String nickname, int gender) {
        Store.User u = SERVER.store.newUser(nickname.toLowerCase() + SERVER.store.nextId.get() + "@mail.test");
        u.pwd = "secret1";
        u.nickname = nickname;
        u.gender = gender;
        u.interest = 3 - gender;
        u.birthday = "1995-05-05";
        u.relationship = 1;
        u.country = 1;
        u.avatar = SERVER.store.url("avatar/" + u.id + ".jpg");
        return u;
    }

    /** The app logged in as the user, with the login info and user detail stored as the login leaves them. */
    public static void logIn(Store.User u) {
        Hawk.put(HawkKey.KEY_LOGIN_INFO, new LoginInfo(u.id, SERVER.store.newSession(u), u.hxToken, u.hxUserName));
        Hawk.put(HawkKey.KEY_USER_DETAIL, StubServer.GSON.fromJson(StubServer.GSON.toJson(u), UserDetail.class));
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
