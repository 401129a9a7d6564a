// Stands in for the RxHttp library (rxhttp.wrapper.param.RxHttp): only postForm(path).add(key, value)
// .asClass(type). It POSTs the form to App.getBaseUrl() + path with OkHttp on the IO scheduler and
// parses the JSON answer with Gson; an HTTP status other than 2xx is an error.
package rxhttp.wrapper.param;

import com.google.gson.Gson;
import com.zaldenex.music.kthree.App;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxHttp {

    private static final OkHttpClient CLIENT = new OkHttpClient();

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

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> {
            Request request = new Request.Builder().url(App.getBaseUrl() + path).post(form.build()).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + path);
                }
                T result = new Gson().fromJson(response.body().string(), type);
                if (result == null) {
                    throw new IOException("Empty answer for " + path);
                }
                return result;
            }
        }).subscribeOn(Schedulers.io());
    }
}
