package cn.com.belterix.clover.utils.download;

import android.content.Context;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads chat attachments (voice, files) one at a time into Constants.buildFilePath() under the
 * message's name. Observers get statusChanged(PENDING, msg) when the file is already there,
 * (RUNNING, percent) while loading, (FINISHED, msg) and (ERRED, msg); calls come from the worker
 * thread, except PENDING which comes from the caller's.
 */
public class DownLoaderProxy {

	/** Receives the download states; see the class comment for the arguments. */
	public interface DownloadObserver {
		void statusChanged(Object... args);
	}

	private static DownLoaderProxy instance;

	private final OkHttpClient client = new OkHttpClient();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final List<DownloadObserver> observers = new CopyOnWriteArrayList<DownloadObserver>();
	private volatile String downloadId;

	private DownLoaderProxy() {
	}

	public static synchronized DownLoaderProxy getDownloader(Context context) {
		if (instance == null) {
			instance = new DownLoaderProxy();
		}
		return instance;
	}

	public void registerDownloadObserver(DownloadObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void deregisterDownloadObserver(DownloadObserver observer) {
		observers.remove(observer);
	}

	/** Uuid of the message being downloaded, null when idle. */
	public String getDownloadId() {
		return downloadId;
	}

	public void start(final XmppMsg msg) {
		final File target = new File(Constants.buildFilePath(), msg.getName());
		if (target.exists()) {
			publish(OperatingStatus.PENDING, msg);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				downloadId = msg.getUuid();
				try {
					download(msg.getSource(), target);
					publish(OperatingStatus.FINISHED, msg);
				} catch (Exception e) {
					publish(OperatingStatus.ERRED, msg);
				} finally {
					downloadId = null;
				}
			}
		});
	}

	private void download(String url, File target) throws IOException {
		File dir = new File(Constants.buildFilePath());
		// the message name must not lead out of the files folder
		if (!dir.getCanonicalFile().equals(target.getCanonicalFile().getParentFile())) {
			throw new IOException("bad file name " + target.getName());
		}
		dir.mkdirs();
		Response response = client.newCall(new Request.Builder().url(url).build()).execute();
		try {
			ResponseBody body = response.body();
			if (!response.isSuccessful() || body == null) {
				throw new IOException("HTTP " + response.code());
			}
			long total = body.contentLength();
			File part = new File(target.getPath() + ".part");
			InputStream in = body.byteStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int last = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != last && percent < 100) {
						last = percent;
						publish(OperatingStatus.RUNNING, percent);
					}
				}
			} finally {
				out.close();
			}
			if (!part.renameTo(target)) {
				throw new IOException("cannot save " + target);
			}
		} finally {
			response.close();
		}
	}

	private void publish(Object... args) {
		for (DownloadObserver observer : observers) {
			observer.statusChanged(args);
		}
	}
}
