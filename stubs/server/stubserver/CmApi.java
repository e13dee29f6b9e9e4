package stubserver;

/** The CM screens' paths of the stub server. */
class CmApi {

    static void register(StubServer s) {
    }
}
