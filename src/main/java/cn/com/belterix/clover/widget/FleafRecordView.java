/*
 * A TextView that acts as a tap-to-toggle voice recorder. The first tap starts a MediaRecorder
 * writing an .amr file named by a fresh UUID, and the next tap stops it and reports the file. The
 * recorder field doubles as the state: null means idle. Both success and failure reset the label
 * and hide the view.
 */
package cn.com.belterix.clover.widget;

import java.io.File;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.utils.Constants;

import com.utils.StringUtils;

/**
 * 录音面板：openRecord 开始录音（文件为 录音目录/UUID.amr），再点面板结束，
 * 面板收起并回调 onRecordComplete(id, 路径, 秒数)；录音失败时面板收起、文件删除。
 */
public class FleafRecordView extends TextView {

	public interface RecordListener {
		void onRecordComplete(String id, String path, long length);
	}

	private RecordListener recordListener;
	private MediaRecorder recorder;
	private String id;
	private String path;
	private long startTime;

	public FleafRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setText(R.string.widget_record_start);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					openRecord();
				} else {
					stopRecord();
				}
			}
		});
	}

	public void setRecordListener(RecordListener listener) {
		this.recordListener = listener;
	}

	/** 开始录音 */
	public void openRecord() {
		// Ignores a second start while a recording is in progress.
		if (recorder != null) return;
		id = StringUtils.getUUID();
		String dir = Constants.buildFilePath();
		new File(dir).mkdirs();
		// path is set before the try so that fail() can delete a partial file.
		path = StringUtils.concat(dir, id, ".amr");
		try {
			recorder = Constants.buildMediaRecorder(path);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			setText(R.string.widget_record_stop);
		} catch (Exception e) {
			fail();
		}
	}

	private void stopRecord() {
		// Rounds elapsed milliseconds to whole seconds: 2400 ms gives 2 and 2600 ms gives 3.
		long length = Math.round((System.currentTimeMillis() - startTime) / 1000.0);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// fail() releases and clears the recorder, so the finally block skips a second
			// release.
			fail();
			return;
		} finally {
			if (recorder != null) recorder.release();
			recorder = null;
		}
		setText(R.string.widget_record_start);
		setVisibility(View.GONE);
		if (recordListener != null) {
			// A short tap that rounds to 0 seconds is reported as 1.
			recordListener.onRecordComplete(id, path, Math.max(length, 1));
		}
	}

	private void fail() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		new File(path).delete();
		setText(R.string.widget_record_start);
		setVisibility(View.GONE);
	}
}
