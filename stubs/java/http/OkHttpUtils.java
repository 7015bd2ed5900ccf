// Replacement of the app's OkHttp helper, written from its callers: starts GET/POST request builders over one shared okhttp3 client.
package http;

import http.request.GetRequestBuilder;
import http.request.PostRequestBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry point: {@code OkHttpUtils.post().url(u).addParams(m).callback(cb).build().asynExecute()}.
 */
public class OkHttpUtils {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static <T> GetRequestBuilder<T> get() {
        return new GetRequestBuilder<T>();
    }

    public static <T> PostRequestBuilder<T> post() {
        return new PostRequestBuilder<T>();
    }
}
