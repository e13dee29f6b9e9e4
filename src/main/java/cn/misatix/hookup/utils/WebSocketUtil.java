package cn.misatix.hookup.utils;

import androidx.annotation.NonNull;

import cn.misatix.hookup.net.Url;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The signed-in user's web socket to the server: Url.baseUrl with http(s) turned into ws(s), plus
 * "ws?user_id=". Incoming frames are only logged.
 */
public class WebSocketUtil {

    private static final WebSocketUtil INSTANCE = new WebSocketUtil();

    private final OkHttpClient mClient = new OkHttpClient();
    private WebSocket mWebSocket;
    private int mUserId;

    public static WebSocketUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Connects for userId; an open socket of the same user is kept, one of another user is closed.
     */
    public synchronized void refreshUserId(int userId) {
        if (mWebSocket != null && mUserId == userId) {
            return;
        }
        disconnection();
        mUserId = userId;
        Request request = new Request.Builder().url(Url.baseUrl.replaceFirst("^http", "ws") + "ws?user_id=" + userId).build();
        mWebSocket = mClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
                L.d("ws message: " + text);
            }

            @Override
            public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, Response response) {
                L.d("ws failure: " + t);
                dropped(webSocket);
            }

            @Override
            public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                dropped(webSocket);
            }
        });
    }

    public synchronized void disconnection() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
            mWebSocket = null;
        }
    }

    private synchronized void dropped(WebSocket webSocket) {
        if (mWebSocket == webSocket) {
            mWebSocket = null;
        }
    }
}
