package stubserver;

/** The notification, interaction and chat-copy paths of the stub server. */
class NotifyApi {

    static void register(StubServer s) {
    }
}
