/*
 * A horizontal strip of equal-width columns built in code from LABELS, each showing a count above
 * its label. The counts start at "0", and setText replaces all of them at once.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 成长记录：考试、作业、微课、活动、随笔五项的数量，各一列（数字在上，名称在下）。
 */
public class GrowthRecordView extends LinearLayout {

	private static final int[] LABELS = { R.string.titile_exam_header, R.string.hw_homework_title,
			R.string.view_weike_title, R.string.view_action_title, R.string.view_tweet_type_eassy };

	/**
	 * Parallel to LABELS: counts[i] sits above the label LABELS[i].
	 */
	private final TextView[] counts = new TextView[LABELS.length];

	public GrowthRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < LABELS.length; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(VERTICAL);
			column.setGravity(Gravity.CENTER);
			counts[i] = new TextView(context);
			counts[i].setGravity(Gravity.CENTER);
			counts[i].setText("0");
			TextView label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			label.setText(LABELS[i]);
			column.addView(counts[i]);
			column.addView(label);
			// Zero width with weight 1 splits the strip's width equally among the columns.
			addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/** 依次为考试、作业、微课、活动、随笔的数量 */
	public void setText(String exam, String homework, String micro, String activity, String essay) {
		// The argument order must match LABELS; each value is shown exactly as given.
		String[] values = { exam, homework, micro, activity, essay };
		for (int i = 0; i < values.length; i++) {
			counts[i].setText(values[i]);
		}
	}
}
