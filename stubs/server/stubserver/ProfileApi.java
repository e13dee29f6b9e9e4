package stubserver;

/** The own profile, photos, verification and feedback paths of the stub server. */
class ProfileApi {

    static void register(StubServer s) {
    }
}
