// Stand-in for the Hyphenate SDK's EMClient: logs in to the stub server's hx/ relay (plain JSON over HTTP, address from
// the system property hookup.hxUrl, else hookup.baseUrl) and polls it for messages every 500 ms while logged in.
package com.hyphenate.chat;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EMClient {
    private static final EMClient instance = new EMClient();
    static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "hyphenate");
        t.setDaemon(true);
        return t;
    });
    private static final OkHttpClient http = new OkHttpClient();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMUserInfoManager userInfoManager = new EMUserInfoManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMTranslationManager translationManager = new EMTranslationManager();
    private Context context;
    private EMOptions options;
    private volatile String currentUser;
    private String lastUser;
    private volatile String session;
    private volatile boolean connected;

    public static EMClient getInstance() {
        return instance;
    }

    /** A repeated call keeps the first options; a new application (a new app process) starts without the old one's listeners and chats. */
    public void init(Context context, EMOptions options) {
        if (this.options == null) this.options = options;
        if (this.context != context.getApplicationContext()) {
            connectionListeners.clear();
            chatManager.listeners.clear();
            chatManager.clear();
            lastUser = null;
        }
        this.context = context.getApplicationContext();
    }

    public void setDebugMode(boolean debugMode) {
        EMLog.debugMode = debugMode;
    }

    public void loginWithToken(String userName, String token, EMCallBack callback) {
        pool.execute(() -> {
            if (currentUser != null) {
                callback.onError(EMError.USER_ALREADY_LOGIN, "User is already login");
                return;
            }
            try {
                JSONObject r = post("hx/login", new JSONObject().put("user", userName).put("token", token));
                if (!userName.equals(lastUser)) chatManager.clear();
                lastUser = currentUser = userName;
                session = r.getString("session");
            } catch (HyphenateException e) {
                callback.onError(e.getErrorCode(), e.getDescription());
                return;
            } catch (JSONException e) {
                callback.onError(EMError.GENERAL_ERROR, e.toString());
                return;
            }
            setConnected(true, 0);
            String sid = session;
            pool.execute(() -> poll(sid));
            callback.onSuccess();
        });
    }

    /**
     * unbindToken is ignored here, unlike the SDK, which unbinds the device's push token from the
     * user when it is true.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        String sid = session;
        connected = false;
        session = null;
        currentUser = null;
        pool.execute(() -> {
            try {
                if (sid != null) post("hx/logout", new JSONObject().put("session", sid));
            } catch (HyphenateException | JSONException ignored) {
                // the relay drops the session on the next login anyway
            }
            if (callback != null) callback.onSuccess();
        });
    }

    private void poll(String sid) {
        while (sid.equals(session)) {
            try {
                JSONObject r = post("hx/poll", new JSONObject().put("session", sid));
                if (!sid.equals(session)) return;
                setConnected(true, 0);
                chatManager.onPoll(r);
            } catch (HyphenateException e) {
                if (!sid.equals(session)) return;
                if (e.getErrorCode() == EMError.USER_LOGIN_ANOTHER_DEVICE || e.getErrorCode() == EMError.USER_NOT_LOGIN) {
                    connected = false;
                    session = null;
                    currentUser = null;
                    for (EMConnectionListener l : connectionListeners) l.onDisconnected(e.getErrorCode());
                    return;
                }
                setConnected(false, EMError.NETWORK_ERROR);
            } catch (JSONException | RuntimeException e) {
                EMLog.e("EMClient", "poll: " + Log.getStackTraceString(e));
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void setConnected(boolean now, int error) {
        if (connected == now) return;
        connected = now;
        for (EMConnectionListener l : connectionListeners) {
            if (now) l.onConnected();
            else l.onDisconnected(error);
        }
    }

    /** POSTs JSON to the relay; an answer with a status (HTTP 400) becomes a HyphenateException with that code. */
    static JSONObject post(String path, JSONObject body) throws HyphenateException {
        String base = System.getProperty("hookup.hxUrl", System.getProperty("hookup.baseUrl"));
        if (base == null) throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, "no chat server address");
        Request req = new Request.Builder().url(HttpUrl.get(base).resolve(path))
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (Response resp = http.newCall(req).execute()) {
            JSONObject o = new JSONObject(resp.body().string());
            if (!resp.isSuccessful()) throw new HyphenateException(o.optInt("status", EMError.GENERAL_ERROR), o.optString("msg"));
            return o;
        } catch (IOException | JSONException e) {
            throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, e.toString());
        }
    }

    /** A relay request carrying the session. */
    JSONObject request() throws HyphenateException {
        String sid = session;
        if (sid == null) throw new HyphenateException(EMError.USER_NOT_LOGIN, "User is not logged in");
        try {
            return new JSONObject().put("session", sid);
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, e.toString());
        }
    }

    /** Uploads a local file to the relay; returns its URL. */
    String upload(Uri uri, String name) throws HyphenateException {
        String scheme = uri.getScheme();
        try (InputStream in = scheme == null || scheme.equals("file") ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] data = in.readAllBytes();
            return post("hx/upload", request().put("name", name).put("data", Base64.encodeToString(data, Base64.NO_WRAP))).getString("url");
        } catch (IOException | JSONException e) {
            throw new HyphenateException(EMError.FILE_NOT_FOUND, e.toString());
        }
    }

    static void download(String url, File to) throws IOException {
        try (Response resp = http.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!resp.isSuccessful()) throw new IOException("HTTP " + resp.code());
            Files.write(to.toPath(), resp.body().bytes());
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void sendFCMTokenToServer(String token) {
        // no push service behind the relay: nothing to bind the token to
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMUserInfoManager userInfoManager() {
        return userInfoManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMTranslationManager translationManager() {
        return translationManager;
    }

    public Context getContext() {
        return context;
    }

    public EMOptions getOptions() {
        return options;
    }
}
