// Replacement of the app's OkHttp request handle, written from its callers: runs a built request, synchronously or with a WebCallback.
package http.request;

import android.os.Handler;
import android.os.Looper;

import http.OkHttpUtils;
import http.WebCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request. {@link #asynExecute()} sends it in the background: a 2xx response is parsed by
 * the callback on the network thread, and onSuccess/onFailure are posted to the main thread;
 * nothing is reported after {@link #cancel()}. {@link #synExecute()} returns the raw response.
 */
public class OkRequest<T> {

    private static Handler mainHandler;

    private final Request request;
    private final WebCallback<T> callback;
    private volatile Call call;
    private volatile boolean canceled;

    OkRequest(Request request, WebCallback<T> callback) {
        this.request = request;
        this.callback = callback;
    }

    public OkRequest<T> asynExecute() {
        call = OkHttpUtils.getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    T result = callback == null ? null : callback.parseNetworkResponse(response);
                    deliver(result, null);
                } catch (Exception e) {
                    deliver(null, e);
                } finally {
                    response.close();
                }
            }
        });
        return this;
    }

    /** Sends the request on this thread; the caller closes the response. */
    public Response synExecute() throws IOException {
        call = OkHttpUtils.getClient().newCall(request);
        return call.execute();
    }

    public void cancel() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isExecuted() {
        return call != null && call.isExecuted();
    }

    private void deliver(final T result, final Exception error) {
        if (callback == null || canceled) {
            return;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }

    private static synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
