// Replacement of the com.tools HTTP helper, written from its callers: synchronous GET/POST for text over okhttp3, URL query building, picture download.
package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.com.belterix.exception.HttpException;
import http.WebCallback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Blocking HTTP calls against the server whose base address (ending in "/") it was made with.
 * Every call returns the body as text for a 2xx status and otherwise throws HttpException; so
 * does a failed connection. Call it off the main thread.
 */
public class HttpUtils {

	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS)
			.build();

	private final String host;

	public HttpUtils(String host) {
		this.host = host;
	}

	/** The server's base address, ending in "/". */
	public String getHost() {
		return host;
	}

	/**
	 * url with params appended as a URL-encoded query ("?" or "&" as needed). Null values are left
	 * out; null or empty params give url unchanged.
	 */
	public String formatUrl(String url, Map<String, ? extends Object> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		boolean first = url.indexOf('?') < 0;
		for (Map.Entry<String, ? extends Object> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			sb.append(first ? '?' : '&');
			first = false;
			sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
		}
		return sb.toString();
	}

	public String httpGetForString(String url) throws HttpException {
		return execute(new Request.Builder().url(url).get().build());
	}

	public String httpGetForString(Context context, String url) throws HttpException {
		return httpGetForString(url);
	}

	/** Form POST of params. */
	public String httpPostForString(String url, Map<String, Object> params) throws HttpException {
		return execute(new Request.Builder().url(url).post(body(params, null)).build());
	}

	public String httpPostForString(Context context, String url, Map<String, Object> params) throws HttpException {
		return httpPostForString(url, params);
	}

	/** Form POST with token sent as the Authorization header (when not empty). */
	public String httpPostForString(String token, Context context, String url, Map<String, Object> params)
			throws HttpException {
		Request.Builder builder = new Request.Builder().url(url).post(body(params, null));
		if (token != null && token.length() > 0) {
			builder.header("Authorization", token);
		}
		return execute(builder.build());
	}

	/**
	 * POST of params and files: multipart when there are files (each part named by its map key,
	 * with the file's own name), a plain form otherwise.
	 */
	public String httpPostForString(Context context, String url, Map<String, Object> params,
			Map<String, File> files) throws HttpException {
		return execute(new Request.Builder().url(url).post(body(params, files)).build());
	}

	/** As the multipart POST, telling callback the bytes sent; its onProgress returning false stops the upload. */
	public String httpPostForString(Context context, String url, Map<String, Object> params,
			Map<String, File> files, final WebCallback<Object> callback) throws HttpException {
		RequestBody body = body(params, files);
		if (callback != null) {
			body = new ProgressBody(body, callback);
		}
		return execute(new Request.Builder().url(url).post(body).build());
	}

	/** The picture at url, or null when the body is not a picture. */
	public Bitmap getNetBitmap(String url) throws HttpException {
		Response response = call(new Request.Builder().url(url).get().build());
		try {
			return BitmapFactory.decodeStream(response.body().byteStream());
		} finally {
			response.close();
		}
	}

	private RequestBody body(Map<String, Object> params, Map<String, File> files) {
		if (files == null || files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					if (e.getValue() != null) {
						form.add(e.getKey(), String.valueOf(e.getValue()));
					}
				}
			}
			return form.build();
		}
		MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() != null) {
					multipart.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			File file = e.getValue();
			multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType(file), file));
		}
		return multipart.build();
	}

	private static MediaType mediaType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = dot < 0 ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		return MediaType.parse(type != null ? type : "application/octet-stream");
	}

	private String execute(Request request) throws HttpException {
		Response response = call(request);
		try {
			return response.body().string();
		} catch (IOException e) {
			throw new HttpException("Failed to read the reply of " + request.url(), e);
		} finally {
			response.close();
		}
	}

	/** Runs request; a failed connection or a non-2xx status becomes an HttpException. */
	private Response call(Request request) throws HttpException {
		Response response;
		try {
			response = CLIENT.newCall(request).execute();
		} catch (IOException e) {
			throw new HttpException("Cannot reach the server: " + e.getMessage(), e);
		}
		if (!response.isSuccessful()) {
			int code = response.code();
			response.close();
			throw new HttpException("Server error " + code + " for " + request.url().encodedPath());
		}
		return response;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Wraps a body and reports the bytes written to a callback. */
	private static class ProgressBody extends RequestBody {
		private final RequestBody delegate;
		private final WebCallback<Object> callback;

		ProgressBody(RequestBody delegate, WebCallback<Object> callback) {
			this.delegate = delegate;
			this.callback = callback;
		}

		@Override
		public MediaType contentType() {
			return delegate.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return delegate.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final long total = contentLength();
			Sink counting = new ForwardingSink(sink) {
				private long written;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					written += byteCount;
					if (!callback.onProgress(total, written)) {
						throw new IOException("Upload stopped");
					}
				}
			};
			BufferedSink buffered = Okio.buffer(counting);
			delegate.writeTo(buffered);
			buffered.flush();
		}
	}
}
