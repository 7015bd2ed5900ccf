// Replacement of the com.utils voice recorder, written from its callers: drives a prepared android.media.MediaRecorder and animates a level image.
package com.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Records with a MediaRecorder that is already set up (source, format, output file) and, while it
 * records, shows the input level on an image: the louder, the later the picture of levelPics.
 */
public class VoiceRecorder {

	private static final int LEVEL_INTERVAL_MS = 200;

	private final MediaRecorder mediaRecorder;
	private final ImageView levelView;
	private final int[] levelPics;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private long startTime;
	private long duration;
	private boolean recording;

	private final Runnable levelUpdater = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			showLevel();
			handler.postDelayed(this, LEVEL_INTERVAL_MS);
		}
	};

	public VoiceRecorder(MediaRecorder mediaRecorder, ImageView levelView, int[] levelPics) {
		this.mediaRecorder = mediaRecorder;
		this.levelView = levelView;
		this.levelPics = levelPics;
	}

	/** Prepares and starts the recorder; IOException when it cannot be prepared. */
	public void startRecording() throws IOException {
		if (mediaRecorder == null) {
			throw new IOException("no recorder");
		}
		mediaRecorder.prepare();
		mediaRecorder.start();
		startTime = System.currentTimeMillis();
		duration = 0;
		recording = true;
		handler.post(levelUpdater);
	}

	/**
	 * Stops and releases the recorder and keeps the length recorded. Throws the recorder's
	 * IllegalStateException/RuntimeException when nothing usable was recorded.
	 */
	public void stopRecording() {
		boolean wasRecording = recording;
		recording = false;
		handler.removeCallbacks(levelUpdater);
		if (wasRecording) {
			duration = (System.currentTimeMillis() - startTime) / 1000;
		}
		if (mediaRecorder == null) {
			return;
		}
		try {
			mediaRecorder.stop();
		} finally {
			mediaRecorder.release();
		}
	}

	/** Length of the last recording in whole seconds. */
	public int getRecordDuration() {
		return (int) duration;
	}

	private void showLevel() {
		if (levelView == null || levelPics == null || levelPics.length == 0) {
			return;
		}
		int amplitude;
		try {
			amplitude = mediaRecorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return;
		}
		int index = Math.min(levelPics.length - 1, amplitude * levelPics.length / 32768);
		levelView.setImageResource(levelPics[Math.max(0, index)]);
	}
}
