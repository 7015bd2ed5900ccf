package cn.com.belterix.clover.common;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import cn.com.belterix.clover.manager.utils.Constants;

/**
 * Records one AMR voice clip into a file, with pause and continue, and shows the input level in
 * an ImageView (one picture of recorderEffectPicResources per level).
 */
public class FleafMediaRecorder {

	/** Level pictures from silent to loud. */
	public static int[] recorderEffectPicResources = {
			android.R.drawable.presence_audio_away,
			android.R.drawable.presence_audio_busy,
			android.R.drawable.presence_audio_online };

	private static final int EFFECT_INTERVAL = 200;

	private final ImageView effectView;
	private final String path;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private MediaRecorder recorder;
	private boolean recording;
	/** Recorded time before the current run, and the start of the current run (ms). */
	private long recordedMillis;
	private long runStart;

	private final Runnable effectTask = new Runnable() {
		@Override
		public void run() {
			if (recorder == null || !recording) {
				return;
			}
			int amplitude;
			try {
				amplitude = recorder.getMaxAmplitude();
			} catch (RuntimeException e) {
				amplitude = 0;
			}
			int level = Math.min(recorderEffectPicResources.length - 1,
					amplitude * recorderEffectPicResources.length / 32768);
			if (effectView != null) {
				effectView.setImageResource(recorderEffectPicResources[level]);
			}
			handler.postDelayed(this, EFFECT_INTERVAL);
		}
	};

	public FleafMediaRecorder(ImageView effectView, String path) {
		this.effectView = effectView;
		this.path = path;
	}

	/** Starts a new recording into the file. */
	public void start() throws Exception {
		release();
		recordedMillis = 0;
		recorder = Constants.buildMediaRecorder(path);
		recorder.prepare();
		recorder.start();
		onRunStarted();
	}

	/** Pauses; continueToPlay goes on in the same file. */
	public void pause() {
		if (recorder != null && recording) {
			recorder.pause();
			onRunEnded();
		}
	}

	/** Goes on after pause, or starts when nothing is being recorded. */
	public void continueToPlay() throws Exception {
		if (recorder == null) {
			start();
		} else if (!recording) {
			recorder.resume();
			onRunStarted();
		}
	}

	/** Ends the recording; the file is complete. */
	public void stop() {
		if (recorder != null) {
			if (recording) {
				onRunEnded();
			}
			try {
				recorder.stop();
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}

	/** Recorded time in whole seconds, pauses left out. */
	public int getRecordDuration() {
		long millis = recordedMillis;
		if (recording) {
			millis += SystemClock.elapsedRealtime() - runStart;
		}
		return (int) (millis / 1000);
	}

	/** Drops the recorder and the time, ready for a new recording. */
	public void resertMediaRecord() {
		release();
		recordedMillis = 0;
	}

	public void onDestroy() {
		release();
	}

	private void onRunStarted() {
		recording = true;
		runStart = SystemClock.elapsedRealtime();
		handler.removeCallbacks(effectTask);
		handler.post(effectTask);
	}

	private void onRunEnded() {
		recordedMillis += SystemClock.elapsedRealtime() - runStart;
		recording = false;
		handler.removeCallbacks(effectTask);
	}

	private void release() {
		handler.removeCallbacks(effectTask);
		recording = false;
		if (recorder != null) {
			try {
				recorder.reset();
			} catch (RuntimeException e) {
				// already stopped
			}
			recorder.release();
			recorder = null;
		}
	}
}
