// Replacement of the app's OkHttp POST builder, written from its callers: a form-encoded POST with headers.
package http.request;

import http.WebCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Builds a POST whose body is the added params, form-encoded (null values are left out).
 */
public class PostRequestBuilder<T> {

    private String url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private WebCallback<T> callback;

    public PostRequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }

    public PostRequestBuilder<T> addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public PostRequestBuilder<T> addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public PostRequestBuilder<T> callback(WebCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public OkRequest<T> build() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getKey() != null && p.getValue() != null) {
                body.add(p.getKey(), p.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        for (Map.Entry<String, String> h : headers.entrySet()) {
            request.header(h.getKey(), h.getValue());
        }
        return new OkRequest<T>(request.build(), callback);
    }
}
