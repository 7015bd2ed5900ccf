/*
 * Shows a year, month and day picker in a popup at the bottom of the anchor's window, with the
 * hour and minute pickers from the same layout hidden. The constructor bounds the pickers and
 * starts them at today through setDate. A change of year or month goes through updateDayRange, so
 * the day picker never offers more days than the chosen month has. Pressing OK closes the popup
 * and then reports the picked values, with the one-based month picker turned back into a
 * zero-based month.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * A date picker sliding in at the bottom of the anchor's window. Months are zero-based as in
 * Calendar (setDate and the listener alike); setOnlyShowYear shows the year alone. Confirming
 * tells the listener the picked date.
 */
public class MDatePickerPop extends PopupWindow {

	/**
	 * Reused by show() as the view whose window the popup is placed in.
	 */
	private final View anchor;
	private final TextView tvTitle;
	private final NumberPicker npYear, npMonth, npDay;
	private OnDateChangeListener listener;

	public MDatePickerPop(Activity activity, View anchor) {
		super(LayoutInflater.from(activity).inflate(R.layout.view_date_picker, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.anchor = anchor;
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		View v = getContentView();
		tvTitle = (TextView) v.findViewById(R.id.tv_picker_title);
		npYear = (NumberPicker) v.findViewById(R.id.np_year);
		npMonth = (NumberPicker) v.findViewById(R.id.np_month);
		npDay = (NumberPicker) v.findViewById(R.id.np_day);
		v.findViewById(R.id.np_hour).setVisibility(View.GONE);
		v.findViewById(R.id.np_minute).setVisibility(View.GONE);
		tvTitle.setVisibility(View.GONE);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The year range is fixed at build time to fifty years on either side of the current year,
		// so a current year Y allows Y-50 through Y+50, 101 choices.
		npYear.setMinValue(year - 50);
		npYear.setMaxValue(year + 50);
		// The month picker shows 1 to 12, so values are shifted by one on the way in (setDate) and
		// on the way out (OK button).
		npMonth.setMinValue(1);
		npMonth.setMaxValue(12);
		npDay.setMinValue(1);
		// Only year and month can change the month's length, so the day picker itself needs no
		// listener.
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		npYear.setOnValueChangedListener(dayRange);
		npMonth.setOnValueChangedListener(dayRange);
		Calendar now = Calendar.getInstance();
		setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		v.findViewById(R.id.btn_picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		v.findViewById(R.id.btn_picker_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is dismissed before the listener runs, so the listener can open
				// another window without this one still showing.
				dismiss();
				if (listener != null) {
					listener.onChange(npYear.getValue(), npMonth.getValue() - 1, npDay.getValue());
				}
			}
		});
	}

	private void updateDayRange() {
		Calendar c = Calendar.getInstance();
		// Clearing removes the current time fields, and day 1 is used so that setting the month
		// can never roll over into the next month.
		c.clear();
		c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
		// The day picker's maximum follows the chosen month, for example 29 for February of a leap
		// year and 28 otherwise; NumberPicker pulls a day above the new maximum down to it.
		npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setOnDateChangeListener(OnDateChangeListener listener) {
		this.listener = listener;
	}

	/** Starts the pickers at the date (month zero-based); all of year, month and day show. */
	public void setDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// A year of zero or less means no date is given, and today is used instead.
		if (year <= 0) {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		npYear.setValue(year);
		npMonth.setValue(month + 1);
		// The day range is updated before the day is set, so a day such as 31 is not held to the
		// maximum left by an earlier, shorter month.
		updateDayRange();
		npDay.setValue(day);
		npMonth.setVisibility(View.VISIBLE);
		npDay.setVisibility(View.VISIBLE);
	}

	/** Only the year is picked, starting at the given one. */
	public void setOnlyShowYear(int year) {
		npYear.setValue(year);
		// The month and day pickers keep their values, and the OK button still reports them; a
		// later setDate shows them again.
		npMonth.setVisibility(View.GONE);
		npDay.setVisibility(View.GONE);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}

	public void show() {
		// The popup sits at the bottom of the anchor's window with no offset.
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public interface OnDateChangeListener {
		void onChange(int year, int month, int day);
	}
}
