package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and time, starting at now. init() builds and shows it; setOnlyShowYearMonthDay()
 * hides the time and setOnlyShowYearMonth() the day as well. Confirming passes
 * "yyyy-MM-dd HH:mm:ss" (seconds 00) to the listener, or "yyyy-MM" when only year and month show.
 */
public class DateTimeDialog extends Dialog {

	private NumberPicker npYear, npMonth, npDay, npHour, npMinute;
	private DateTimeChange listener;
	private boolean yearMonthOnly;

	public DateTimeDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Builds the pickers at the current date and time and shows the dialog. */
	public void init() {
		setContentView(R.layout.view_date_picker);
		((TextView) findViewById(R.id.tv_picker_title)).setText(R.string.date_time_title);
		Calendar now = Calendar.getInstance();
		npYear = picker(R.id.np_year, now.get(Calendar.YEAR) - 50, now.get(Calendar.YEAR) + 50, now.get(Calendar.YEAR));
		npMonth = picker(R.id.np_month, 1, 12, now.get(Calendar.MONTH) + 1);
		npDay = picker(R.id.np_day, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
		npHour = picker(R.id.np_hour, 0, 23, now.get(Calendar.HOUR_OF_DAY));
		npMinute = picker(R.id.np_minute, 0, 59, now.get(Calendar.MINUTE));
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
				npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		npYear.setOnValueChangedListener(dayRange);
		npMonth.setOnValueChangedListener(dayRange);
		findViewById(R.id.btn_picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_picker_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onDateTimeChange(yearMonthOnly
							? String.format(Locale.US, "%04d-%02d", npYear.getValue(), npMonth.getValue())
							: String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", npYear.getValue(),
									npMonth.getValue(), npDay.getValue(), npHour.getValue(), npMinute.getValue()));
				}
			}
		});
		show();
	}

	private NumberPicker picker(int id, int min, int max, int value) {
		NumberPicker np = (NumberPicker) findViewById(id);
		np.setMinValue(min);
		np.setMaxValue(max);
		np.setValue(value);
		np.setWrapSelectorWheel(false);
		return np;
	}

	/** Only the date is picked (the time parts stay hidden). */
	public void setOnlyShowYearMonthDay() {
		npHour.setVisibility(View.GONE);
		npMinute.setVisibility(View.GONE);
	}

	/** Only year and month are picked; the reply is "yyyy-MM". */
	public void setOnlyShowYearMonth() {
		setOnlyShowYearMonthDay();
		npDay.setVisibility(View.GONE);
		yearMonthOnly = true;
	}

	public void setOnDateTimeChanged(DateTimeChange listener) {
		this.listener = listener;
	}

	public interface DateTimeChange {
		void onDateTimeChange(String dateTime);
	}
}
