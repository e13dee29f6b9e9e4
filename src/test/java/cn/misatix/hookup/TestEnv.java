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

    /** The app logged in as the user (chat logged out), with the login info and user detail stored and read as the login leaves them. */
    public static void logIn(Store.User u) {
        if (com.hyphenate.chat.EMClient.getInstance().getCurrentUser() != null) {
            com.hyphenate.chat.EMClient.getInstance().logout(true, null);
        }
        Hawk.put(HawkKey.KEY_LOGIN_INFO, new LoginInfo(u.id, SERVER.store.newSession(u), u.hxToken, u.hxUserName));
        Hawk.put(HawkKey.KEY_USER_DETAIL, StubServer.GSON.fromJson(StubServer.GSON.toJson(u), UserDetail.class));
        cn.misatix.hookup.utils.UserUtil.getInstance().refreshLoginInfo(Hawk.get(HawkKey.KEY_LOGIN_INFO));
        cn.misatix.hookup.utils.UserUtil.getInstance().refreshUserInfo();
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

    /** A photo file of the given size in the app's cache, as the pickers and the crop screen hand on. */
    public static java.io.File photo(int kb) {
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "pic" + System.nanoTime() + ".jpg");
        try {
            java.nio.file.Files.write(f.toPath(), new byte[kb * 1024]);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    /** Answers the activity's last started-for-result screen with RESULT_OK and the data; returns that request. */
    public static android.content.Intent answer(android.app.Activity a, android.content.Intent data) {
        android.content.Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, android.app.Activity.RESULT_OK, data);
        return asked;
    }

    /** Clicks the view with the id in the newest DialogX dialog (custom view) that has one, waiting for it to show. */
    public static void clickInDialog(int id) {
        java.util.function.Supplier<android.view.View> find = () -> {
            java.util.List<com.kongzue.dialogx.interfaces.BaseDialog> list = com.kongzue.dialogx.interfaces.BaseDialog.getRunningDialogList();
            for (int i = list.size() - 1; i >= 0; i--) {
                android.view.View v = list.get(i) instanceof com.kongzue.dialogx.dialogs.CustomDialog
                        ? ((com.kongzue.dialogx.dialogs.CustomDialog) list.get(i)).getCustomView() : null;
                if (v != null && v.findViewById(id) != null) return v.findViewById(id);
            }
            return null;
        };
        waitFor(() -> find.get() != null);
        find.get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view after SingleClickListener's 500 ms window has passed. */
    public static void tap(android.view.View v) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the newest toast the app's HookupLoading showed, or null. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? null
                : ((android.widget.TextView) t.getView().findViewById(cn.misatix.hookup.R.id.mMsgTv)).getText().toString();
    }

    /** Sends a chat message as the user from another device through the chat relay: type TXT (text) or CMD, with attributes. */
    public static void hxSend(Store.User from, Store.User to, String type, String text, java.util.Map<String, Object> ext) {
        com.google.gson.JsonObject login = new com.google.gson.JsonObject();
        login.addProperty("user", from.hxUserName);
        login.addProperty("token", from.hxToken);
        com.google.gson.JsonObject msg = new com.google.gson.JsonObject(), body = new com.google.gson.JsonObject();
        body.addProperty(type.equals("CMD") ? "action" : "text", text);
        msg.addProperty("to", to.hxUserName);
        msg.addProperty("type", type);
        msg.add("ext", StubServer.GSON.toJsonTree(ext));
        msg.add("body", body);
        com.google.gson.JsonObject send = new com.google.gson.JsonObject();
        send.add("session", hx("hx/login", login).get("session"));
        send.add("msg", msg);
        hx("hx/send", send);
    }

    /** Posts JSON to the chat relay (hx/...) and returns its JSON answer. */
    public static com.google.gson.JsonObject hx(String path, com.google.gson.JsonObject body) {
        try {
            java.net.http.HttpResponse<String> r = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest
                    .newBuilder(java.net.URI.create(SERVER.baseUrl() + path)).POST(java.net.http.HttpRequest.BodyPublishers
                    .ofString(body.toString())).build(), java.net.http.HttpResponse.BodyHandlers.ofString());
            return com.google.gson.JsonParser.parseString(r.body()).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts Firebase from the app's resources as its init provider does on a device (Robolectric creates no manifest providers). */
    public static void firebase() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        if (com.google.firebase.FirebaseApp.getApps(c).isEmpty()) com.google.firebase.FirebaseApp.initializeApp(c);
    }

    /** Waits for the app to start the screen (skipping other started screens) and returns its intent. */
    public static android.content.Intent started(Class<?> screen) {
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        android.content.Intent[] found = new android.content.Intent[1];
        waitFor(() -> {
            for (android.content.Intent i; found[0] == null && (i = app.getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lets PictureSelector open again: its double-click guard reads the test clock, which restarts with each test. */
    public static void galleryReady() {
        while (com.luck.picture.lib.utils.DoubleUtils.isFastDoubleClick()) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
    }

    /** Posts the app's request to the server path as the user (logged in for it) and waits for the answer, error or not. */
    public static void act(Store.User as, String path, cn.misatix.hookup.net.BaseParams req) {
        logIn(as);
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        rxhttp.wrapper.param.RxHttp.postForm(path).add("code", req.encrypt()).asResponse(com.google.gson.JsonElement.class)
                .subscribe(r -> done.set(true), e -> done.set(true));
        waitFor(done::get);
    }

    /** The user ids listed (mListDataRlv) by the screen's shown fragment of the class; empty before it lists any. */
    public static java.util.List<Integer> rowIds(androidx.fragment.app.FragmentActivity a, Class<?> tab) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            android.view.View v = tab.isInstance(f) ? f.getView() : null;
            androidx.recyclerview.widget.RecyclerView.Adapter<?> ad = v == null ? null
                    : ((androidx.recyclerview.widget.RecyclerView) v.findViewById(cn.misatix.hookup.R.id.mListDataRlv)).getAdapter();
            if (ad instanceof cn.misatix.hookup.view.adapter.InteractiveRecordListAdapter) {
                return ((cn.misatix.hookup.view.adapter.InteractiveRecordListAdapter) ad).getData().stream()
                        .map(cn.misatix.hookup.net.response.InteractiveDetail.UserInfo::getUserId).collect(java.util.stream.Collectors.toList());
            }
        }
        return java.util.List.of();
    }

    /** Hands the file to the result listener of the gallery the app opened, as PictureSelector does. */
    public static void galleryPicked(java.io.File f) {
        com.luck.picture.lib.entity.LocalMedia m = new com.luck.picture.lib.entity.LocalMedia();
        m.setPath(f.getPath());
        com.luck.picture.lib.config.SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new java.util.ArrayList<>(java.util.List.of(m)));
    }
}
