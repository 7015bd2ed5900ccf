/*
 * Runs each queued transfer on one worker thread. remoteLoad adds a job to the queued list under
 * this manager's lock, reports PENDING, then hands runJob to the executor. runJob picks upload or
 * download by the DTO's action, and both stream through progress(), which stores the counts on the
 * job. deleteRemote sets the job's canceled flag from any thread and aborts the in-flight Call;
 * the worker checks that flag before it starts and after the transfer, and the download also
 * checks it between chunks. Both lists are guarded by this object's monitor, which RemoteProvider
 * also locks, while observers get only a status and read the jobs through the copying getters.
 */
package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Queue of file transfers (ClassFileDTO action "upload" or "download"), run one after another.
 * Jobs are grouped by the DTO's model id. A finished job is reported while still queued (at 100%),
 * then moved to the completed list; a failed job stays queued until it is deleted.
 */
public class RemoteManager {

	private final OkHttpClient client = new OkHttpClient();
	/**
	 * With a single thread, jobs run in submission order, and running and runningJob never refer
	 * to more than one job at a time.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final List<RemoteJob> queued = new ArrayList<RemoteJob>();
	private final List<RemoteJob> completed = new ArrayList<RemoteJob>();
	/**
	 * Copy-on-write lets an observer register or deregister, even from inside a callback, while a
	 * notification loop is running.
	 */
	private final List<RemotoObserver> observers = new CopyOnWriteArrayList<RemotoObserver>();
	private final RemoteProvider provider = new RemoteProvider();
	/**
	 * Set just before execute() so deleteRemote can abort the blocking call; runJob clears it in
	 * its finally block.
	 */
	private volatile Call running;
	private volatile RemoteJob runningJob;

	public RemoteManager() {
	}

	public void registerRemoteObserver(RemotoObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void deregisterRemoteObserver(RemotoObserver observer) {
		observers.remove(observer);
	}

	/** Queues the transfer that the DTO describes. */
	public void remoteLoad(ClassFileDTO classFile) {
		final RemoteJob job = new RemoteJob(classFile);
		synchronized (this) {
			queued.add(job);
		}
		// Observers are notified after the lock is released, so a callback on another thread can
		// take the lock to read the lists.
		notifyStatus(OperatingStatus.PENDING);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				runJob(job);
			}
		});
	}

	/** A copy of the queued (waiting, running or failed) jobs of the model. */
	public synchronized ArrayList<RemoteJob> getQueuedRemotes(int modelId) {
		return filter(queued, modelId);
	}

	/** A copy of the finished jobs of the model, oldest first. */
	public synchronized ArrayList<RemoteJob> getCompletedRemotes(int modelId) {
		return filter(completed, modelId);
	}

	/** Cancels the job if it runs and forgets it. */
	public void deleteRemote(RemoteJob job) {
		if (job == null) {
			return;
		}
		// The flag is set before the call is cancelled, so when the worker sees the cancel as an
		// exception it skips the ERRED report.
		job.canceled = true;
		if (job == runningJob && running != null) {
			running.cancel();
		}
		synchronized (this) {
			queued.remove(job);
			completed.remove(job);
		}
		job.status = OperatingStatus.CANCELED;
		notifyStatus(OperatingStatus.CANCELED);
	}

	public RemoteProvider getRemoteProvider() {
		return provider;
	}

	/** Removes finished jobs from the lists. */
	public class RemoteProvider {
		public void removeRemotes(RemoteJob... jobs) {
			synchronized (RemoteManager.this) {
				for (RemoteJob job : jobs) {
					completed.remove(job);
					queued.remove(job);
				}
			}
			// A null status means the lists changed without any job changing state.
			notifyStatus(null);
		}
	}

	private static ArrayList<RemoteJob> filter(List<RemoteJob> jobs, int modelId) {
		ArrayList<RemoteJob> out = new ArrayList<RemoteJob>();
		for (RemoteJob job : jobs) {
			// The returned list is new, but it holds the same job objects, whose fields keep
			// changing while they run.
			if (job.getClassFile().getModelId() == modelId) {
				out.add(job);
			}
		}
		return out;
	}

	private void notifyStatus(OperatingStatus status) {
		for (RemotoObserver observer : observers) {
			observer.onRemoteStatusChanged(this, status);
		}
	}

	private void runJob(RemoteJob job) {
		// A job that was deleted while it waited in the executor does nothing and sends no
		// notification.
		if (job.canceled) {
			return;
		}
		runningJob = job;
		job.status = OperatingStatus.RUNNING;
		try {
			if ("upload".equals(job.getClassFile().getAction())) {
				upload(job);
			} else {
				download(job);
			}
			// deleteRemote has already reported CANCELED, so a job cancelled without an exception
			// is dropped silently here.
			if (job.canceled) {
				return;
			}
			job.progress = 100;
			job.status = OperatingStatus.FINISHED;
			notifyStatus(OperatingStatus.FINISHED);
			synchronized (this) {
				// remove() returns false when deleteRemote has already removed the job, so a
				// deleted job does not reappear in completed.
				if (queued.remove(job)) {
					completed.add(job);
				}
			}
		} catch (Exception e) {
			if (!job.canceled) {
				job.status = OperatingStatus.ERRED;
				notifyStatus(OperatingStatus.ERRED);
			}
		} finally {
			running = null;
			runningJob = null;
		}
	}

	private void progress(RemoteJob job, long done, long total) {
		job.loadedSize = done;
		// For example, 8192 of 20000 bytes gives 819200 / 20000 = 40. The cap of 99 leaves 100 to
		// runJob on success, and an unknown total (0 or -1) reports 0.
		int percent = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
		if (percent != job.progress) {
			job.progress = percent;
			notifyStatus(OperatingStatus.RUNNING);
		}
	}

	private void download(RemoteJob job) throws IOException {
		ClassFileDTO dto = job.getClassFile();
		File dir = new File(dto.getSavePath());
		File target = new File(dir, dto.getSaveName()).getCanonicalFile();
		// the save name must not lead out of the save folder
		if (!target.getPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IOException("bad save name " + dto.getSaveName());
		}
		dir.mkdirs();
		Call call = client.newCall(new Request.Builder().url(dto.getUrl()).build());
		running = call;
		Response response = call.execute();
		try {
			ResponseBody body = response.body();
			if (!response.isSuccessful() || body == null) {
				throw new IOException("HTTP " + response.code());
			}
			// When the server sends no length (contentLength is -1), the DTO's size is used
			// instead.
			long total = body.contentLength() > 0 ? body.contentLength() : dto.getSize();
			// The data goes to a ".part" file that is renamed only after a full read, so the
			// target name never holds a partial download.
			File part = new File(dir, dto.getSaveName() + ".part");
			InputStream in = body.byteStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (job.canceled) {
						throw new IOException("canceled");
					}
					out.write(buf, 0, n);
					done += n;
					progress(job, done, total);
				}
			} finally {
				out.close();
			}
			if (!part.renameTo(target)) {
				throw new IOException("cannot save " + target);
			}
			job.loadedSize = target.length();
		} finally {
			response.close();
		}
	}

	private void upload(final RemoteJob job) throws IOException {
		ClassFileDTO dto = job.getClassFile();
		final File file = new File(dto.getFilePath());
		if (!file.exists()) {
			throw new IOException("file not found " + dto.getFilePath());
		}
		final long total = file.length();
		RequestBody fileBody = new RequestBody() {
			@Override
			public MediaType contentType() {
				return MediaType.parse("application/octet-stream");
			}

			@Override
			public long contentLength() {
				return total;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				// Each writeTo call opens the file afresh, so progress counts from zero every time
				// the body is written.
				Source source = Okio.source(file);
				try {
					long done = 0;
					long n;
					while ((n = source.read(sink.buffer(), 8192)) != -1) {
						// Flushing each chunk makes progress follow bytes handed to the connection
						// rather than bytes sitting in the buffer.
						sink.flush();
						done += n;
						progress(job, done, total);
					}
				} finally {
					source.close();
				}
			}
		};
		String name = dto.getResName();
		// the callers' resource names mostly carry the suffix already (a picked file's own name)
		if (dto.getSuffix() != null && !dto.getSuffix().isEmpty() && !name.endsWith("." + dto.getSuffix())) {
			// For example, resName "notes" with suffix "pdf" becomes "notes.pdf", while
			// "notes.pdf" stays as it is.
			name = name + "." + dto.getSuffix();
		}
		MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (dto.getUid() != null) {
			form.addFormDataPart("uid", dto.getUid());
		}
		form.addFormDataPart("fileType", String.valueOf(dto.getFileType()));
		Map<String, Object> params = dto.getParamas();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Null values are left out; every other value is sent as its String.valueOf text.
				if (e.getValue() != null) {
					form.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		}
		form.addFormDataPart("file", name, fileBody);
		Call call = client.newCall(new Request.Builder().url(dto.getUrl()).post(form.build()).build());
		running = call;
		Response response = call.execute();
		try {
			// Only the status code decides success; the response body is never read.
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			job.loadedSize = total;
		} finally {
			response.close();
		}
	}
}
