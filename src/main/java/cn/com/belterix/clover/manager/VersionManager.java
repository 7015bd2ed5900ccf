/*
 * Runs an update check on a background thread through AppService. When a newer Update comes back
 * and nothing has cancelled it, the check posts a dialog to the main thread offering it. Accepting
 * starts a second worker that streams the package over OkHttp into the app's cache folder, posts
 * percentages to the download views and then opens the installer on the finished file. The
 * volatile cancelled flag is shared by the check, the download, the cancel dialog and OnDestory.
 * initDownloadData must come before checkUpdate, which otherwise returns at once; without
 * intiDownloadView the download shows no progress.
 */
package cn.com.belterix.clover.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.app.AppService;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.lechat.core.entity.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server for a newer version of the app; when there is one and the user agrees, it
 * downloads the package with a progress bar and hands it to the installer.
 */
public class VersionManager {

	private static VersionManager instance;

	/**
	 * Every dialog, toast and view change requested from a worker thread is posted here, since
	 * Android views may only be touched on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private View vDownload;
	private TextView tvDownloadValue;
	private ProgressBar pbDownload;
	private AppService appService;
	private Activity activity;
	private boolean showVersionToast = true;
	/**
	 * Volatile so that a true set on the main thread by showCancelDialog or OnDestory is seen by
	 * the running worker at its next check.
	 */
	private volatile boolean cancelled;
	/**
	 * Each check or download replaces this, so OnDestory interrupts only the most recent thread.
	 */
	private Thread worker;

	private VersionManager() {
	}

	public static synchronized VersionManager getInstance() {
		if (instance == null) {
			instance = new VersionManager();
		}
		return instance;
	}

	/** The panel, text and bar that show the download. */
	public void intiDownloadView(View vDownload, TextView tvDownloadValue, ProgressBar pbDownload) {
		this.vDownload = vDownload;
		this.tvDownloadValue = tvDownloadValue;
		this.pbDownload = pbDownload;
	}

	/** host is the server the caller uses; the package address comes from the app's setting. */
	public void initDownloadData(AppService appService, Activity activity, String host) {
		this.appService = appService;
		this.activity = activity;
	}

	/** Whether a failed check is told to the user. */
	public void setShowVersionToast(boolean showVersionToast) {
		this.showVersionToast = showVersionToast;
	}

	/** Checks for a newer version in the background and offers it. */
	public void checkUpdate() {
		if (appService == null || activity == null) {
			return;
		}
		// Copied to a final local so the worker keeps its activity even if OnDestory clears the
		// field meanwhile.
		final Activity act = activity;
		final String current = currentVersion(act);
		// Reset so that a cancel left over from an earlier run does not suppress this check's
		// offer.
		cancelled = false;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Update update = appService.isExistNewVersion(current, act);
					AppContext.isUpdateExist = update != null;
					// A cancel during the network call drops the dialog, but the flag above is
					// still recorded.
					if (update != null && !cancelled) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								offer(act, update);
							}
						});
					}
				} catch (final Exception e) {
					// Any failure, including the service's HttpException, ends here; showFailure
					// posts its own toast and honours showVersionToast.
					showFailure(act, e.getMessage());
				}
			}
		});
		worker.start();
	}

	/** Asks whether the running download is to be cancelled. */
	public void showCancelDialog() {
		if (activity == null) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.notice_msg)
				.setMessage(R.string.app_download_cancle)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only raises the flag: the download loop sees it after its next read,
						// deletes the partial file and hides the panel again.
						cancelled = true;
						hideProgress();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/** The screen is closing: the check or download stops and the views are let go. */
	public void OnDestory() {
		// The flag is set before the interrupt so that a worker which keeps running still stops at
		// its next cancel check.
		cancelled = true;
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		// Dropped so this long-lived singleton does not hold the closing screen; runnables posted
		// later find the views null and skip them.
		vDownload = null;
		tvDownloadValue = null;
		pbDownload = null;
		activity = null;
	}

	private void offer(final Activity act, final Update update) {
		// The offer arrives later through the handler, and a finishing activity can no longer show
		// a dialog.
		if (act.isFinishing()) {
			return;
		}
		StringBuilder msg = new StringBuilder(act.getString(R.string.view_about_versions))
				.append(update.getVersion());
		if (update.getInfo() != null) {
			msg.append("\n").append(update.getInfo());
		}
		new AlertDialog.Builder(act)
				.setTitle(R.string.view_about_update_introduce)
				.setMessage(msg.toString())
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(act, update.getVersion());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void download(final Activity act, final String version) {
		final String url = Constants.buildUpdateAPKUrl(version);
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used instead.
		final File dir = act.getExternalCacheDir() != null ? act.getExternalCacheDir() : act.getCacheDir();
		// For example, version "2.1" gives update_2.1.apk; a file of the same name left from
		// before is overwritten.
		final File apk = new File(dir, "update_" + version + ".apk");
		cancelled = false;
		showProgress(0);
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Response response = null;
				try {
					response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
					// A non-success reply becomes an exception, so the catch deletes the file and
					// reports, for example, "HTTP 404".
					if (!response.isSuccessful() || response.body() == null) {
						throw new Exception("HTTP " + response.code());
					}
					// contentLength is -1 when the server sends no length; progress is then never
					// updated and the bar stays at 0%.
					long total = response.body().contentLength();
					InputStream in = response.body().byteStream();
					OutputStream out = new FileOutputStream(apk);
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							// Checked after each read of up to 8192 bytes, so a cancel takes
							// effect within one buffer.
							if (cancelled) {
								break;
							}
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								// Computed in long: 3,000,000 of 12,000,000 bytes gives
								// 300,000,000 / 12,000,000 = 25.
								showProgress((int) (done * 100 / total));
							}
						}
					} finally {
						// Closed in finally so the file handle is released even when a write
						// fails.
						out.close();
					}
					if (cancelled) {
						apk.delete();
						handler.post(new Runnable() {
							@Override
							public void run() {
								hideProgress();
							}
						});
						return;
					}
					// Hiding and installing happen in one main-thread step, and only after the
					// file is fully written and closed.
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							install(act, apk);
						}
					});
				} catch (Exception e) {
					apk.delete();
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
						}
					});
					showFailure(act, e.getMessage());
				} finally {
					// Runs on every path, including the early return after a cancel.
					if (response != null) {
						response.close();
					}
				}
			}
		});
		worker.start();
	}

	private void install(Activity act, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type is what routes the intent to the system installer.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(intent);
	}

	private void showProgress(final int percent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each view is checked because OnDestory may have cleared it before this runnable
				// runs.
				if (vDownload != null) {
					vDownload.setVisibility(View.VISIBLE);
				}
				if (pbDownload != null) {
					pbDownload.setProgress(percent);
				}
				if (tvDownloadValue != null) {
					tvDownloadValue.setText(percent + "%");
				}
			}
		});
	}

	private void hideProgress() {
		if (vDownload != null) {
			vDownload.setVisibility(View.GONE);
		}
	}

	private void showFailure(final Activity act, final String message) {
		if (!showVersionToast) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, act.getString(R.string.view_settings_update_failed, message),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Falls back to "0" when the package info cannot be read, and that "0" is what the service
	 * compares against.
	 */
	private static String currentVersion(Activity act) {
		try {
			return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "0";
		}
	}
}
