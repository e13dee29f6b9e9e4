// Stand-in for the Hyphenate SDK's EMTranslationManager: there is no translation service here, so it never initialises.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;

public class EMTranslationManager {
    public boolean isInitialized() {
        return false;
    }

    public void translate(String msgId, String conversationId, String message, String languageCode, EMValueCallBack<EMTranslationResult> callback) {
        // Fails at once on the caller's thread, where the SDK translates asynchronously through
        // its service.
        callback.onError(EMError.TRANSLATE_NOT_INIT, "no translation service");
    }

    public EMTranslationResult getTranslationResult(String msgId) {
        return null;
    }

    public boolean isTranslationResultForMessage(String msgId) {
        return false;
    }

    public void updateTranslationResult(EMTranslationResult result) {
    }

    public void removeTranslationResult(String msgId) {
    }

    public void removeResultsByConversationId(String conversationId) {
    }
}
