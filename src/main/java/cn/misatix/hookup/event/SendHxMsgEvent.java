/*
 * Immutable event carrying one conversation id string, set once and never changed afterwards.
 */
package cn.misatix.hookup.event;

public class SendHxMsgEvent {

    private final String conversationId;

    public SendHxMsgEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
