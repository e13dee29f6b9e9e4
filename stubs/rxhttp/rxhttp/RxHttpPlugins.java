// Stand-in for rxhttp's rxhttp.RxHttpPlugins: holds the OkHttpClient and the decoder applied to every response body.
package rxhttp;

import java.util.function.Function;

import okhttp3.OkHttpClient;

/**
 * The client is null until init; with no decoder set, bodies pass through unchanged.
 */
public final class RxHttpPlugins {
    private static final RxHttpPlugins plugins = new RxHttpPlugins();
    private OkHttpClient client;
    private Function<String, String> decoder;

    public static RxHttpPlugins init(OkHttpClient client) {
        plugins.client = client;
        return plugins;
    }

    public RxHttpPlugins setResultDecoder(Function<String, String> decoder) {
        this.decoder = decoder;
        return this;
    }

    public static OkHttpClient getOkHttpClient() {
        return plugins.client;
    }

    public static String onResultDecoder(String result) {
        return plugins.decoder == null ? result : plugins.decoder.apply(result);
    }
}
