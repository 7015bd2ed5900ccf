/*
 * Records one voice clip into the cache directory. onCreateView picks a fresh UUID, the file
 * voice/<id>.amr, and a FleafMediaRecorder writing to it. The start button toggles between record
 * and pause, while timeTask, posted on the UI-thread handler, redraws the elapsed time as long as
 * recording is true. Finish, cancel and Back all end in close, which stops the timer and pops the
 * back stack; onDestroy also stops the timer and releases the recorder.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseFragment;
import com.tools.FileUtils;
import com.utils.StringUtils;

import java.io.File;

/**
 * Records one voice clip (AMR, with pause and continue) over its host's fragment_container. On
 * finish the host, a {@link MediaRecordListener}, gets the clip's id, path and length in seconds,
 * and the fragment leaves the back stack; cancel or Back drops the clip.
 */
public class MediaRecordFragment extends BaseFragment {

	/** Receives a finished recording. */
	public interface MediaRecordListener {
		void onRecordSuccess(String id, String path, long length);
	}

	private FleafMediaRecorder recorder;
	private String id;
	private String path;
	/**
	 * True only between a successful record() and the next pause, finish or cancel; it is what
	 * keeps timeTask re-posting itself.
	 */
	private boolean recording;
	/**
	 * Set by the first successful record() and cleared when a too-short clip is dropped;
	 * finishRecord refuses to run while it is false.
	 */
	private boolean started;
	private TextView tvTime;
	private Button btnStart;
	private final Handler handler = new Handler();

	/**
	 * Re-posts itself every 500 ms while recording is true; once recording is false, the next run
	 * draws the time one last time and stops.
	 */
	private final Runnable timeTask = new Runnable() {
		@Override
		public void run() {
			tvTime.setText(StringUtils.secondsToString(recorder.getRecordDuration()));
			if (recording) {
				handler.postDelayed(this, 500);
			}
		}
	};

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media_record, container, false);
		tvTime = (TextView) view.findViewById(R.id.media_record_time);
		btnStart = (Button) view.findViewById(R.id.media_record_start);
		// Each opening makes a new id and path, so clips never overwrite each other; mkdirs on an
		// existing directory does nothing.
		File dir = new File(getActivity().getCacheDir(), "voice");
		dir.mkdirs();
		id = StringUtils.getUUID();
		path = new File(dir, id + ".amr").getAbsolutePath();
		recorder = new FleafMediaRecorder((ImageView) view.findViewById(R.id.media_record_effect), path);

		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recording) {
					pause();
				} else {
					record();
				}
			}
		});
		view.findViewById(R.id.media_record_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishRecord();
			}
		});
		view.findViewById(R.id.media_record_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		return view;
	}

	private void record() {
		try {
			// Used both for the first start and for resuming after a pause. If it throws,
			// recording stays false, started is unchanged and only a toast is shown.
			recorder.continueToPlay();
			recording = true;
			started = true;
			btnStart.setText(R.string.widget_chat_input_pause_record);
			handler.post(timeTask);
		} catch (Exception e) {
			recording = false;
			FoxToast.showException(getActivity(), getString(R.string.ex_device_has_banned), Toast.LENGTH_SHORT);
		}
	}

	private void pause() {
		recorder.pause();
		recording = false;
		btnStart.setText(R.string.widget_chat_input_continue_record);
	}

	private void finishRecord() {
		if (!started) {
			FoxToast.showWarning(getActivity(), R.string.ex_audio_not_length_enough, Toast.LENGTH_SHORT);
			return;
		}
		// The length is read before stop(). Clearing recording means a pending timeTask run will
		// not re-post itself.
		long length = recorder.getRecordDuration();
		recording = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// nothing usable was recorded
			length = 0;
		}
		// A clip under one unit of length, such as 0 after a failed stop, is discarded. The
		// recorder and the UI go back to their initial state so the user can record again, and the
		// fragment stays open.
		if (length < 1) {
			FoxToast.showWarning(getActivity(), R.string.ex_audio_not_length_enough, Toast.LENGTH_SHORT);
			recorder.resertMediaRecord();
			started = false;
			tvTime.setText(StringUtils.secondsToString(0));
			btnStart.setText(R.string.widget_chat_input_press_to_record);
			return;
		}
		// Only an activity that implements MediaRecordListener is told about the clip; otherwise
		// the file stays on disk and the fragment still closes.
		if (getActivity() instanceof MediaRecordListener) {
			((MediaRecordListener) getActivity()).onRecordSuccess(id, path, length);
		}
		close();
	}

	private void cancel() {
		recording = false;
		recorder.resertMediaRecord();
		// The file is deleted only on cancel; a finished clip's file is left for the listener.
		FileUtils.deleteFile(path);
		close();
	}

	private void close() {
		handler.removeCallbacks(timeTask);
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always drops the clip, and returning true consumes the key so it does nothing
			// else.
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(timeTask);
		if (recorder != null) {
			recorder.onDestroy();
		}
		super.onDestroy();
	}
}
