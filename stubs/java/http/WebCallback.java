// Replacement of the app's OkHttp callback type, written from its callers: parses a response off the main thread, reports on it.
package http;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Callback of an asynchronous request. {@link #parseNetworkResponse} runs on the network thread
 * with a successful (2xx) response; {@link #onSuccess} and {@link #onFailure} then run on the main
 * thread. A cancelled request reports nothing.
 */
public abstract class WebCallback<T> {

    /** Turns the response into the result; runs on the network thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(T result);

    public abstract void onFailure(Exception e);

    /** Transfer progress in bytes; returning false asks the sender to stop. */
    public boolean onProgress(long total, long current) {
        return true;
    }

    /**
     * A callback whose methods may be left out: the body is read as UTF-8 and, unless the type
     * argument is String, parsed by Gson into that type; success and failure do nothing.
     */
    public static class SimpleCallback<T> extends WebCallback<T> {

        @Override
        @SuppressWarnings("unchecked")
        public T parseNetworkResponse(Response response) throws Exception {
            String body = response.body().string();
            Type type = resultType();
            if (type == null || type == String.class || type == Object.class) {
                return (T) body;
            }
            return new Gson().fromJson(body, type);
        }

        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFailure(Exception e) {
        }

        private Type resultType() {
            for (Class<?> c = getClass(); c != null && c != SimpleCallback.class; c = c.getSuperclass()) {
                Type s = c.getGenericSuperclass();
                if (s instanceof ParameterizedType && ((ParameterizedType) s).getRawType() == SimpleCallback.class) {
                    Type arg = ((ParameterizedType) s).getActualTypeArguments()[0];
                    return arg instanceof Class || arg instanceof ParameterizedType ? arg : null;
                }
            }
            return null;
        }
    }
}
