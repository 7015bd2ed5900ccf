/*
 * Draws one day cell of a month grid: the day number, one small dot per event, and a background
 * color. The color reflects selection, today, or whether the day is in the highlighted month.
 * isHighlight reads calStartDate, so setCalStartDate must be called before drawing any cell that
 * is neither selected nor today. Sizes and the selected and today colors are read once in the
 * constructor.
 */
package cn.com.belterix.clover.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthCalendarAdapter extends QuickAdapter<CalendarBean>{
	private Calendar calStartDate;
	private int itemHeight;
	private int selectedColor;
	private int todayBgColor;
	/**
	 * Pixel screen height above which the date height follows the screen instead of the fixed item
	 * height.
	 */
	private static final int LIMIT = 900;
	private int screenHeight;
	private int iconSize;
	
	public void setCalStartDate(Calendar calStartDate) {
		this.calStartDate = calStartDate;
	}
	
	public MonthCalendarAdapter(Context context, int layoutResId,
			List<CalendarBean> data) {
		super(context, layoutResId, data);
		itemHeight = context.getResources().getDimensionPixelSize(R.dimen.calendar_item_height);
		selectedColor 	= context.getResources().getColor(R.color.calendar_month_back_select);
		todayBgColor  	= context.getResources().getColor(R.color.calendar_month_back_today);
		screenHeight = UIhelper.getScreenHeight();
		iconSize = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, CalendarBean item) {
		Date date = item.getDate();
		List<CalendarEventDTO> events = item.getEvents();
		TextView dateTv = (TextView) helper.getView(R.id.calendar_month_date);
		dateTv.setText(String.valueOf(date.getDate()));
		LinearLayout container = helper.getView(R.id.eventContainer);
		// A null list hides the dot row; an empty list leaves it visible with no dots.
		if(events != null){
			container.setVisibility(View.VISIBLE);
			// Recycled cells would otherwise keep the dots from the day they showed before.
			container.removeAllViews();
			for(int i=0; i<events.size(); i++){
				ImageView iv = new ImageView(context);
				iv.setImageResource(R.drawable.calendar_month_count_circle);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconSize, iconSize);
				container.addView(iv, param);
			}
		}else{
			container.setVisibility(View.GONE);
		}
		// Selection takes precedence over today, and both take precedence over month shading.
		if(item.isSelected()){
			helper.getView().setBackgroundColor(selectedColor);
			dateTv.setTextColor(Color.WHITE);
		} else if (CalendarHelper.isToday(date)) {
			helper.getView().setBackgroundColor(todayBgColor);
			dateTv.setTextColor(Color.WHITE);
		}else{
			Calendar calCalendar=Calendar.getInstance();
			calCalendar.setTime(date);
			// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for
			// December.
			int iMonth=calCalendar.get(Calendar.MONTH)+1;
			if(isHighlight(iMonth)){
				helper.getView().setBackgroundColor(context.getResources().getColor(R.color.calendar_month_back_yes));
				dateTv.setTextColor(context.getResources().getColor(R.color.calendar_month_text_back_yes));
			}else{
				helper.getView().setBackgroundColor(context.getResources().getColor(R.color.calendar_month_back_no));
				dateTv.setTextColor(context.getResources().getColor(R.color.calendar_month_text_back_no));
			}
		}
		if(screenHeight>LIMIT){
			// For example, a 1280-pixel screen gives (1280 - 95) / 12 = 98 pixels per date.
			dateTv.setHeight((screenHeight-95)/12);
		}else{
			dateTv.setHeight(itemHeight);
		}
	}
	
	/**
	 * Compares calStartDate's zero-based month with the cell's one-based month, so it matches the
	 * month before calStartDate. A March start (2) highlights February cells, and a January start
	 * (0) maps to 12, highlighting December cells.
	 */
	private boolean isHighlight(int iMonth){
		int keyMonth;
		if(calStartDate.get(Calendar.MONTH)==0){
			keyMonth=12;
		}else{
			keyMonth=calStartDate.get(Calendar.MONTH);
		}
		
		return iMonth==keyMonth?true:false;
	}
}
