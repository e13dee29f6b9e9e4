package stubserver;

/** The home, swipe and profile-detail paths of the stub server. */
class HomeApi {

    static void register(StubServer s) {
    }
}
