package cn.com.belterix.clover.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ExamQuestionDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Draws a matching question into a container: the left items numbered 1, 2, ... and the right
 * items lettered A, B, ..., one pair of columns per row, and the pairs as "→ B" marks beside the
 * left items. The question's options are either two lists (left column, right column) or one list
 * whose first half is the left column; each item is a map with "text" and an optional "resource"
 * list (maps with id, name, fileType, suffix, transPath), whose icon opens the first attachment.
 * Answers are pairs of indexes "left-right" joined by '|', e.g. "0-1|1-0". When editable, a tap on
 * a left item and then on a right item pairs them (each right item in one pair at most), and
 * getAnswer() gives the pairs made.
 */
public class MatchHelper {

	private static final int COLOR_RIGHT = Color.rgb(0x3F, 0xAE, 0x49);
	private static final int COLOR_WRONG = Color.RED;
	private static final int COLOR_PICKED = Color.rgb(0xB3, 0xE5, 0xFC);

	private final Activity activity;
	private final ExamQuestionDTO exam;
	private final boolean editable;
	private final List<Object> left = new ArrayList<Object>();
	private final List<Object> right = new ArrayList<Object>();
	private final List<TextView> leftViews = new ArrayList<TextView>();
	private final List<TextView> marks = new ArrayList<TextView>();
	/** left index to right index */
	private final TreeMap<Integer, Integer> pairs = new TreeMap<Integer, Integer>();
	private int pickedLeft = -1;
	private OpenAttachListener openAttachListener;

	public MatchHelper(Activity activity, ExamQuestionDTO exam, LinearLayout container) {
		this(activity, exam, container, false);
	}

	public MatchHelper(Activity activity, ExamQuestionDTO exam, LinearLayout container, boolean editable) {
		this.activity = activity;
		this.exam = exam;
		this.editable = editable;
		readOptions(exam.getOptions());
		build(container);
		if (editable) {
			setPairs(parse(exam.getStdAnswer()), false);
		}
	}

	public void setOpenAttachListener(OpenAttachListener listener) {
		this.openAttachListener = listener;
	}

	/** Shows the right pairs (or, with false, clears the marks). */
	public void rightAnswer(boolean show) {
		setPairs(show ? parse(exam.getAnswer()) : new TreeMap<Integer, Integer>(), false);
	}

	/** Shows the student's pairs, each green when it is a right pair and red otherwise. */
	public void studentAnswer() {
		setPairs(parse(exam.getStdAnswer()), true);
	}

	@SuppressWarnings("unchecked")
	private void readOptions(Object options) {
		if (!(options instanceof List)) {
			return;
		}
		List<Object> list = (List<Object>) options;
		if (list.size() == 2 && list.get(0) instanceof List && list.get(1) instanceof List) {
			left.addAll((List<Object>) list.get(0));
			right.addAll((List<Object>) list.get(1));
		} else {
			int half = (list.size() + 1) / 2;
			left.addAll(list.subList(0, half));
			right.addAll(list.subList(half, list.size()));
		}
	}

	private void build(LinearLayout container) {
		int rows = Math.max(left.size(), right.size());
		for (int i = 0; i < rows; i++) {
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(0, 8, 0, 8);
			TextView mark = new TextView(activity);
			mark.setMinEms(3);
			mark.setGravity(Gravity.CENTER);
			if (i < left.size()) {
				final int index = i;
				TextView tv = addItem(row, left.get(i), (i + 1) + ". ");
				leftViews.add(tv);
				if (editable) {
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pickLeft(index);
						}
					});
				}
			} else {
				addItem(row, null, "");
			}
			row.addView(mark);
			marks.add(mark);
			if (i < right.size()) {
				final int index = i;
				TextView tv = addItem(row, right.get(i), letter(i) + ". ");
				if (editable) {
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pickRight(index);
						}
					});
				}
			} else {
				addItem(row, null, "");
			}
			container.addView(row);
		}
	}

	/** Adds the item's text (weight 1) and, when it has a resource, the attachment icon. */
	@SuppressWarnings("unchecked")
	private TextView addItem(LinearLayout row, Object item, String prefix) {
		TextView tv = new TextView(activity);
		tv.setTextColor(activity.getResources().getColor(R.color.main_text));
		row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		if (item == null) {
			return tv;
		}
		Object text = item instanceof Map ? ((Map<String, Object>) item).get("text") : item;
		tv.setText(Html.fromHtml(prefix + (text == null ? "" : String.valueOf(text))));
		Object res = item instanceof Map ? ((Map<String, Object>) item).get("resource") : null;
		if (res instanceof List && !((List<Object>) res).isEmpty()
				&& ((List<Object>) res).get(0) instanceof Map) {
			final Map<String, Object> file = (Map<String, Object>) ((List<Object>) res).get(0);
			ImageView icon = new ImageView(activity);
			icon.setImageResource(R.drawable.icon_attach_audio);
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (openAttachListener != null) {
						openAttachListener.openAttach(str(file.get("fileType")), str(file.get("id")),
								str(file.get("name")), str(file.get("transPath")), str(file.get("suffix")));
					}
				}
			});
			row.addView(icon);
		}
		return tv;
	}

	private void pickLeft(int index) {
		pickedLeft = pickedLeft == index ? -1 : index;
		for (int i = 0; i < leftViews.size(); i++) {
			leftViews.get(i).setBackgroundColor(i == pickedLeft ? COLOR_PICKED : Color.TRANSPARENT);
		}
	}

	private void pickRight(int index) {
		if (pickedLeft < 0) {
			return;
		}
		TreeMap<Integer, Integer> next = new TreeMap<Integer, Integer>(pairs);
		for (Integer key : new ArrayList<Integer>(next.keySet())) {
			if (next.get(key) == index) {
				next.remove(key);
			}
		}
		next.put(pickedLeft, index);
		pickLeft(pickedLeft);
		setPairs(next, false);
	}

	private void setPairs(TreeMap<Integer, Integer> newPairs, boolean judge) {
		pairs.clear();
		pairs.putAll(newPairs);
		TreeMap<Integer, Integer> rightPairs = judge ? parse(exam.getAnswer()) : null;
		for (int i = 0; i < marks.size(); i++) {
			TextView mark = marks.get(i);
			Integer r = pairs.get(i);
			mark.setText(r == null ? "" : "→ " + letter(r));
			if (judge && r != null) {
				mark.setTextColor(r.equals(rightPairs.get(i)) ? COLOR_RIGHT : COLOR_WRONG);
			} else {
				mark.setTextColor(activity.getResources().getColor(R.color.main_text));
			}
		}
	}

	/** "0-1|1-0" to {0=1, 1=0}; pairs out of range or not numbers are left out. */
	private TreeMap<Integer, Integer> parse(String answer) {
		TreeMap<Integer, Integer> result = new TreeMap<Integer, Integer>();
		if (answer == null) {
			return result;
		}
		for (String pair : answer.split("[|,]")) {
			String[] lr = pair.trim().split("-");
			if (lr.length != 2) {
				continue;
			}
			try {
				int l = Integer.parseInt(lr[0].trim());
				int r = Integer.parseInt(lr[1].trim());
				if (l >= 0 && l < left.size() && r >= 0 && r < right.size()) {
					result.put(l, r);
				}
			} catch (NumberFormatException e) {
				// not a pair
			}
		}
		return result;
	}

	private static String letter(int index) {
		return String.valueOf((char) ('A' + index));
	}

	private static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	public interface OpenAttachListener {
		void openAttach(String fileType, String resId, String attachName, String transPath, String suffix);
	}
}
