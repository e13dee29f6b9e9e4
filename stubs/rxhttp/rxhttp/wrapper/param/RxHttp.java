// Stand-in for rxhttp.wrapper.param.RxHttp, which rxhttp-compiler generates from the app's @DefaultDomain (Url.baseUrl) and @Parser(name = "Response") (net.Response).
package rxhttp.wrapper.param;

import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.Response;
import cn.misatix.hookup.net.Url;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import rxhttp.RxHttpPlugins;

/**
 * A form POST to Url.baseUrl + path on the IO scheduler; the body goes through the result
 * decoder, then Gson, and the result is observed on the main thread.
 */
public class RxHttp {
    private final String path;
    private final FormBody.Builder form = new FormBody.Builder();

    private RxHttp(String path) {
        this.path = path;
    }

    public static RxHttp postForm(String path) {
        return new RxHttp(path);
    }

    public RxHttp add(String key, Object value) {
        form.add(key, String.valueOf(value));
        return this;
    }

    public Observable<String> asString() {
        return call(json -> json);
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return call(json -> new Gson().fromJson(json, type));
    }

    /**
     * The envelope's data when status is 1; otherwise, or with no data, a RequestException
     * carrying status, msg and the decoded JSON.
     */
    public <T> Observable<T> asResponse(Class<T> type) {
        return asData(type);
    }

    public <T> Observable<List<T>> asResponseList(Class<T> type) {
        return asData(TypeToken.getParameterized(List.class, type).getType());
    }

    private <T> Observable<T> asData(Type dataType) {
        return call(json -> {
            Response<T> response = new Gson().fromJson(json, TypeToken.getParameterized(Response.class, dataType).getType());
            if (response.getStatus() != 1 || response.getData() == null) {
                throw new RequestException(response.getStatus(), response.getMsg(), json);
            }
            return response.getData();
        });
    }

    private interface BodyParser<T> {
        T parse(String json) throws Exception;
    }

    private <T> Observable<T> call(BodyParser<T> parser) {
        return Observable.fromCallable(() -> {
            HttpUrl url = HttpUrl.get(Url.baseUrl).resolve(path.startsWith("/") ? path.substring(1) : path);
            Request request = new Request.Builder().url(url).post(form.build()).build();
            String json;
            try (okhttp3.Response response = RxHttpPlugins.getOkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new RequestException(response.code(), response.message());
                }
                json = RxHttpPlugins.onResultDecoder(response.body().string());
            }
            return parser.parse(json);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
