/*
 * Shows an event's details in a centered, focusable popup that dims the host activity while it is
 * open. The constructor copies the calendar's name into the event, then builds the content once:
 * "active" and "arrange" events get separate layouts, and any other type leaves the content null,
 * so show() does nothing. Edit buttons appear only in an editable window, and for tasks only at
 * status 0. Tapping them just dismisses the popup, and dismissal restores full window opacity.
 */
package cn.com.belterix.clover.calendar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

import com.utils.DateUtils;

public class CalendarEventWindow extends PopupWindow {

	/**
	 * The host activity; its window is dimmed and restored through setWindowAlpha.
	 */
	private Activity						context;
	/**
	 * The anchor view passed to showAtLocation.
	 */
	private View 							parent;
	private CalendarEventDTO				mEvent;
	private CalendarList.MobileCalendar		mCalendar;
	/**
	 * When false, the update and complete buttons are hidden.
	 */
	private boolean							isEdit;
	
	public static final String T_SCHOOL		= "school";
	public static final String T_DEPARTMENT	= "department";
	
	public CalendarEventWindow(Activity context,View parent,CalendarEventDTO event,CalendarList.MobileCalendar calendar,boolean isEdit) {
		super(context);
		this.context = context;
		this.parent = parent;
		this.mEvent = event;
		this.mCalendar = calendar;
		this.isEdit = isEdit;
		
		// This runs before the view is built and writes into the caller's DTO; calendar must be
		// non-null here because it is dereferenced unconditionally.
		mEvent.setCalendarName(mCalendar.getCalendarName());
		
		// getView() may return null for an unknown event type; show() checks for that.
		setContentView(getView());
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable());
		setAnimationStyle(R.style.PpopupGroupSettingStyle);
		// Undoes the 0.6 dimming applied in show(), however the popup is closed.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
			}
		});
	}
	
	/**
	 * Setting alpha on the activity window's layout params fades the whole screen behind the
	 * popup; 1.0 is fully opaque.
	 */
	private void setWindowAlpha(float f){
        WindowManager.LayoutParams params = context.getWindow()
        .getAttributes();
        params.alpha = f;
        context.getWindow().setAttributes(params);
    }
	
	private View getView() {
		View view = null;
		String type = mEvent.getEventType();
		if (CalendarHelper.T_ACTIVE.equals(type)) {
			view = getActView();
		}else if (CalendarHelper.T_TASK.equals(type)) {
			view = getTaskView();
		}
		return view;
	}
	
	private View getTaskView() {
		View view = LayoutInflater.from(context).inflate(R.layout.calendar_schdule_task_detail_main_layout, null);
		
		// A missing status counts as 0; a non-numeric one makes parseInt throw
		// NumberFormatException during construction.
		int arrangeStatu = 0;
		if (mEvent.getEventStatus() != null) {
			arrangeStatu = Integer.parseInt(mEvent.getEventStatus());
		}
		
		TextView time = (TextView) view.findViewById(R.id.calendar_show_task_time);
		TextView content = (TextView) view.findViewById(R.id.calendar_show_task_content);
		TextView property = (TextView) view.findViewById(R.id.calendar_show_task_propertity);
		TextView creater = (TextView) view.findViewById(R.id.calendar_show_task_creater);
		TextView update = (TextView) view.findViewById(R.id.calendar_detail_task_update);
		TextView complete = (TextView) view.findViewById(R.id.calendar_detail_task_complete);
		TextView title = (TextView) view.findViewById(R.id.showNameTask);
		if (mCalendar != null) {
			String calendarType = mCalendar.getCalendarType();
			if (T_SCHOOL.equals(calendarType)) {
				title.setText(R.string.school_act);
			} else if (T_DEPARTMENT.equals(calendarType)) {
				title.setText(R.string.department_act);
			}
		}
		// There are three time formats. Whole-day events show a date range from a string resource.
		// Same-day timed events show only hours, e.g. 09:00-10:30. Events that span days show the
		// full formatted start and end joined by a dash.
		if (mEvent.getWholeDay() == 1) {
			time.setText(content.getResources().getString(R.string.start_to_end, DateUtils.formatDay(mEvent.getStart()),
					DateUtils.formatDay(mEvent.getEnd())));
		} else {
			if (!DateUtils.formatDay(mEvent.getStart()).equals(DateUtils.formatDay(mEvent.getEnd()))) {
				time.setText(DateUtils.formatDate(mEvent.getStart()) + "-" + DateUtils.formatDate(mEvent.getEnd()));
			} else {
				time.setText(DateUtils.formatDate(mEvent.getStart(), "HH:mm") + "-" + DateUtils.formatDate(mEvent.getEnd(), "HH:mm"));
			}
		}
		
		content.setText(mEvent.getTitle());
		property.setText(mEvent.getPriorityCn());
		creater.setText(mEvent.getName());
		
		
		// The action buttons need both an editable window and status 0; any other status hides
		// them.
		if (arrangeStatu == 0 && isEdit) {
			complete.setVisibility(View.VISIBLE);
			update.setVisibility(View.VISIBLE);
			complete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleEvent(v);
				}
			});
			
			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleEvent(v);
				}
			});
		}else {
			complete.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Both buttons route here and only close the popup; the clicked view is not inspected.
	 */
	public void handleEvent(View v) {
		dismiss();
	}

	private View getActView() {
		View view = LayoutInflater.from(context).inflate(R.layout.calendar_schdule_act_detail_main_layout, null);
		TextView time = (TextView) view.findViewById(R.id.calendar_show_act_time);
		TextView content = (TextView) view.findViewById(R.id.calendar_show_act_content);
		TextView creater = (TextView) view.findViewById(R.id.calendar_show_act_creater);
		TextView secrityText = (TextView) view.findViewById(R.id.calendar_show_act_secrity);
		TextView calendar = (TextView) view.findViewById(R.id.calendar_show_act_calendar);
		TextView update = (TextView) view.findViewById(R.id.calendar_detail_act_update);
		View secrityV = view.findViewById(R.id.ll_calendar_show_act_secrity);
		TextView title = (TextView) view.findViewById(R.id.showNameAct);
		if (mCalendar != null) {
			String calendarType = mCalendar.getCalendarType();
			if (T_SCHOOL.equals(calendarType)) {
				title.setText(R.string.school_act);
			} else if (T_DEPARTMENT.equals(calendarType)) {
				title.setText(R.string.department_act);
			}
			calendar.setText(mCalendar.getCalendarName());
		}
		
		
		// Unlike the task view, an activity's update button keeps its layout visibility when
		// editable and has no status check.
		if (isEdit) {
			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleEvent(v);
				}
			});
		} else {
			update.setVisibility(View.GONE);
		}
		
		if (mEvent.getWholeDay() == 1) {
			time.setText(content.getResources().getString(R.string.start_to_end, DateUtils.formatDay(mEvent.getStart()),
					DateUtils.formatDay(mEvent.getEnd())));
		} else {
			if (!DateUtils.formatDay(mEvent.getStart()).equals(DateUtils.formatDay(mEvent.getEnd()))) {
				time.setText(DateUtils.formatDate(mEvent.getStart()) + "-" + DateUtils.formatDate(mEvent.getEnd()));
			} else {
				time.setText(DateUtils.formatDate(mEvent.getStart(), "HH:mm") + "-" + DateUtils.formatDate(mEvent.getEnd(), "HH:mm"));
			}
		}
		
		content.setText(mEvent.getTitle());
		creater.setText(mEvent.getName());
		
		// The privacy row is shown only for events of the self calendar and is hidden for all
		// others.
		if (CalendarHelper.SELF_CALENDAR.equals(mCalendar.getCalendarType())) {
			secrityText.setText(mEvent.getPrivacyCn());
		} else {
			secrityV.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Does nothing when no layout matched the event type; otherwise it dims the activity to 0.6
	 * before centering the popup over the parent's window.
	 */
	public void show() {
		if (getContentView() == null) {
			return;
		}
		setWindowAlpha(0.6f);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
}
