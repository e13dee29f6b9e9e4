/*
 * Immutable event carrying one conversation id string, set once in the constructor and never
 * checked for null.
 */
package cn.misatix.hookup.event;

public class HxMsgSyncCompleteEvent {

    private final String conversationId;

    public HxMsgSyncCompleteEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
