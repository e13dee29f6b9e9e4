package stubserver;

/** The moments paths of the stub server. */
class PostApi {

    static void register(StubServer s) {
    }
}
