package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

/**
 * Downloads one file through the app's RemoteManager and shows its progress in a window with a
 * cancel button. type is the module id the job is filed under (when the DTO has none). The
 * listener hears, on the main thread, that the file is saved (getFilePath() is where), that the
 * download failed, or that the user cancelled it; the window closes in each case.
 */
public abstract class OpusFileLoadingWindow extends PopupWindow implements RemotoObserver {

	protected final Activity activity;
	protected final int type;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ProgressBar progressBar;
	private final TextView tvProgress;
	private final TextView tvName;
	private OnLoadingListener listener;
	private ClassFileDTO classFile;
	private RemoteJob job;
	private boolean ended;

	public OpusFileLoadingWindow(Activity activity, int type) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_file_loading, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.activity = activity;
		this.type = type;
		setBackgroundDrawable(new ColorDrawable(0));
		View v = getContentView();
		progressBar = (ProgressBar) v.findViewById(R.id.pb_loading);
		tvProgress = (TextView) v.findViewById(R.id.tv_loading_progress);
		tvName = (TextView) v.findViewById(R.id.tv_loading_name);
		v.findViewById(R.id.btn_loading_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});
	}

	/** Where the downloaded file is saved. */
	public abstract String getFilePath();

	public void setOnDownloadListener(OnLoadingListener listener) {
		this.listener = listener;
	}

	/** Queues the download the DTO describes (its url, savePath and saveName). */
	public void download(ClassFileDTO dto) {
		this.classFile = dto;
		if (dto.getModelId() == 0 && type != 0) {
			dto.setModelId(type);
		}
		if (dto.getName() != null) {
			tvName.setText(dto.getName());
		}
		ended = false;
		job = null;
		RemoteManager manager = AppContext.getInstance().getRemoteManager();
		manager.registerRemoteObserver(this);
		manager.remoteLoad(dto);
		onRemoteStatusChanged(manager, null);
	}

	/** Shows the window in the middle of the anchor's window. */
	public void show(View anchor) {
		if (!ended) {
			showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onRemoteStatusChanged(final RemoteManager manager, OperatingStatus status) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				update(manager);
			}
		});
	}

	private void update(RemoteManager manager) {
		if (ended) {
			return;
		}
		if (job == null) {
			job = findJob(manager);
			if (job == null) {
				return;
			}
		}
		progressBar.setProgress(job.getProgress());
		tvProgress.setText(job.getProgress() + "%");
		OperatingStatus status = job.getStatus();
		if (status == OperatingStatus.FINISHED) {
			end(manager);
			if (listener != null) {
				listener.onFinished(this);
			}
		} else if (status == OperatingStatus.ERRED) {
			end(manager);
			manager.deleteRemote(job);
			if (listener != null) {
				listener.onError();
			}
		}
	}

	private RemoteJob findJob(RemoteManager manager) {
		for (RemoteJob j : manager.getQueuedRemotes(classFile.getModelId())) {
			if (j.getClassFile() == classFile) {
				return j;
			}
		}
		for (RemoteJob j : manager.getCompletedRemotes(classFile.getModelId())) {
			if (j.getClassFile() == classFile) {
				return j;
			}
		}
		return null;
	}

	private void cancel() {
		if (ended) {
			return;
		}
		RemoteManager manager = AppContext.getInstance().getRemoteManager();
		end(manager);
		if (job == null) {
			job = findJob(manager);
		}
		manager.deleteRemote(job);
		if (listener != null) {
			listener.onCancled();
		}
	}

	private void end(RemoteManager manager) {
		ended = true;
		manager.deregisterRemoteObserver(this);
		if (isShowing()) {
			dismiss();
		}
	}

	public interface OnLoadingListener {
		void onFinished(OpusFileLoadingWindow window);

		void onError();

		void onCancled();
	}
}
