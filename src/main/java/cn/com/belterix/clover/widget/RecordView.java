/*
 * A horizontal row built in code: a wide play label that takes the spare width, and a delete label
 * at the end, each forwarding its tap to the RecordListener. The view keeps no playback state of
 * its own, so the caller decides what a tap on play means.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 已录语音条：点语音条回调 onRecordStart（播放/停止由调用者决定），点"删除"回调 onRecordDelete。
 */
public class RecordView extends LinearLayout {

	public interface RecordListener {
		void onRecordDelete();

		void onRecordStart();
	}

	private RecordListener listener;

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		TextView play = new TextView(context);
		play.setText("\u25B6");
		play.setGravity(Gravity.CENTER_VERTICAL);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before setListener is called are ignored.
				if (listener != null) listener.onRecordStart();
			}
		});
		TextView delete = new TextView(context);
		delete.setText(R.string.sys_delete_now);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onRecordDelete();
			}
		});
		// 10dp in pixels, applied to both labels to enlarge their touch areas.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		play.setPadding(pad, pad, pad, pad);
		delete.setPadding(pad, pad, pad, pad);
		// Weight 1 with zero width gives play all the width left after delete takes its wrapped
		// size.
		addView(play, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}
}
