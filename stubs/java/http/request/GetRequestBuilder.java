// Replacement of the app's OkHttp GET builder, written from its callers.
package http.request;

import http.WebCallback;

import okhttp3.Request;

/**
 * Builds a GET request; the URL already carries its query.
 */
public class GetRequestBuilder<T> {

    private String url;
    private WebCallback<T> callback;

    public GetRequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }

    public GetRequestBuilder<T> callback(WebCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public OkRequest<T> build() {
        return new OkRequest<T>(new Request.Builder().url(url).get().build(), callback);
    }
}
