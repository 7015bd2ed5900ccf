package cn.com.belterix.clover.calendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One day cell of the month grid: its date, the events on that day and whether it is selected.
 * events stays null until the first event is added.
 */
public class CalendarBean {

	private Date date;
	private List<CalendarEventDTO> events;
	private boolean selected;

	public CalendarBean(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public List<CalendarEventDTO> getEvents() {
		return events;
	}

	public void addEvent(CalendarEventDTO event) {
		if (events == null) {
			events = new ArrayList<CalendarEventDTO>();
		}
		events.add(event);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
