package stubserver;

/** The goods, payment and rating paths of the stub server. */
class PayApi {

    static void register(StubServer s) {
    }
}
