package cn.misatix.hookup.fcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.hyphenate.chat.EMClient;

/**
 * Push arrives through the chat SDK's FCM channel; a new token is handed to the chat server while
 * the chat session is connected (otherwise the next login binds it).
 */
public class FCMService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        if (EMClient.getInstance().isConnected()) {
            EMClient.getInstance().sendFCMTokenToServer(token);
        }
    }
}
