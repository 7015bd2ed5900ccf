/*
 * Lets the user set a start and an end date-time on five numeric wheels and returns both Dates
 * plus an all-day flag to the target fragment. onCreate reads the dates and flag from the
 * arguments. onCreateView wires the listeners and calls initTimeSelector, which fills the wheels
 * from startDate and registers change and scroll listeners. The selected state of startView
 * decides which shared Date a finished scroll writes into and which label is redrawn. The radio
 * group toggles all-day mode, and the back view or key sends the result and pops the back stack.
 */
package cn.com.belterix.clover.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.wheelview.NumericWheelAdapter;
import cn.com.belterix.clover.widget.wheelview.OnWheelChangedListener;
import cn.com.belterix.clover.widget.wheelview.OnWheelScrollListener;
import cn.com.belterix.clover.widget.wheelview.WheelView;

import com.ioc.view.BaseFragment;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeSelectorFragment extends BaseFragment implements OnClickListener, OnCheckedChangeListener{

	/**
	 * The wheels hold indices, not values: the year index is the year minus Constants.START_YEAR,
	 * month and day indices are zero-based, and hour and minute indices equal their values.
	 */
	@Bind(R.id.month)         	    WheelView monthView;
	@Bind(R.id.calendar_choose_date_start_lin)	View startView;
	@Bind(R.id.mins)         	    WheelView minView;
	@Bind(R.id.calendar_choose_date_end_lin)	View endView;
	@Bind(R.id.calendar_choose_date_wholeday)	RadioGroup modelCheck;
	@Bind(R.id.header_back)         View backV;
	@Bind(R.id.year)         	    WheelView yearView;
	@Bind(R.id.day)         	    WheelView dayView;
	@Bind(R.id.header_title)        TextView titleTv;
	@Bind(R.id.hour)         	    WheelView hourView;
	@Bind(R.id.calendar_choose_date_endhour)  TextView endText;
	@Bind(R.id.calendar_choose_date_whole_yes)RadioButton allDayRadio;
	@Bind(R.id.calendar_choose_date_starthour)TextView startText;
	
	/**
	 * The two dates being edited; the scroll listeners mutate them in place and doFinish returns
	 * them.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Mirrors the all-day radio and decides whether every label shows the hour and minute.
	 */
	private boolean isAllday;
	/**
	 * Source of the wheel label strings and of the font_h3 dimension used for the wheel text size.
	 */
	private AppContext appContext = AppContext.getInstance();
	/*--初始化时间格式  00：00-----------------------------------------*/
    DecimalFormat df = new DecimalFormat("00");
    
    /**
     * Reads Dates under "start" and "end" and the flag under "isAllday", defaulting to the field's
     * false. The label code dereferences both dates, so a supplied bundle must contain both Dates.
     * Without arguments, both dates are the current time and timed mode is used.
     */
    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
        if(bundle != null) {
            this.startDate = (Date) bundle.getSerializable("start");
            this.endDate   = (Date)bundle.getSerializable("end");
            this.isAllday  = bundle.getBoolean("isAllday", this.isAllday);
        } else {
            this.startDate = new Date();
            this.endDate   = new Date();
        }
	}
    
	@Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
    	    Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.timer_selector, null);
		// The checked-change listener is attached before initTimeSelector, so its
		// allDayRadio.setChecked(true) call reaches onCheckedChanged and switches into all-day
		// mode.
		modelCheck.setOnCheckedChangeListener(this);
		startView.setOnClickListener(this);
	    endView.setOnClickListener(this);
	    backV.setOnClickListener(this);
		titleTv.setText(R.string.time_setting);
		// The start row is the one edited first; every scroll listener tests this selected state
		// to pick startDate or endDate.
		startView.setSelected(true);
		initTimeSelector();
		return view;
    }
	
	/**
	 * Fills the labels, positions all wheels on startDate, sizes the day wheel for that month, and
	 * registers two kinds of listener. Change listeners keep the day range valid, and
	 * scroll-finished listeners write the chosen values into the selected Date.
	 */
	private void initTimeSelector() {
		if(isAllday) {
			allDayRadio.setChecked(true);
		} else {
			// Date.getYear counts from 1900 and getMonth from 0, hence +1900 and +1. df pads the
			// minute to two digits but the hour is not padded, for example 2024年3月9日 9:05.
			startText.setText(new StringBuilder().append(startDate.getYear()+1900).append("年").append(startDate.getMonth() + 1).append("月")
		    		.append(startDate.getDate()).append("日 ").append(startDate.getHours()).append(":").append(df.format(startDate.getMinutes())));  
		    endText.setText(new StringBuilder().append(endDate.getYear()+1900).append("年").append(endDate.getMonth() + 1).append("月")
		    		.append(endDate.getDate()).append("日 ").append(endDate.getHours()).append(":").append(df.format(endDate.getMinutes())));
		}
		
		Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        
        // Month numbers, as strings, that have 31 and 30 days. Any month in neither list is
        // February. Lookups compare against String.valueOf(index + 1).
        String[] datebig={"1","3","5","7","8","10","12"};
        String[] datelittle={"4","6","9","11"};
        final List<String> list_big = Arrays.asList(datebig);
        final List<String> list_little = Arrays.asList(datelittle);
		
		// Refits the day wheel when the year changes. newValue is the year index, so year_num =
		// newValue + START_YEAR. Only February's length depends on the year. For 30-day months and
		// February, the current day index is clamped to the last valid one, for example index 30
		// (day 31) becomes 29.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                 int year_num=newValue+Constants.START_YEAR;
                 //判断大小月及是否闰年,用来确定"日"的数据
                if(list_big.contains(String.valueOf(monthView.getCurrentItem()+1))){
                    dayView.setAdapter(new NumericWheelAdapter(1,31));
                }else if(list_little.contains(String.valueOf(monthView.getCurrentItem()+1))){
                    dayView.setAdapter(new NumericWheelAdapter(1,30));
                    if(dayView.getCurrentItem()>29){
                    	dayView.setCurrentItem(29);
                    }
                }else{
                    // Gregorian rule: 2024 and 2000 are leap years and 1900 is not, so February
                    // gets 29 or 28 days.
                    if((year_num%4==0&&year_num%100!=0)||year_num%400==0){
                    	dayView.setAdapter(new NumericWheelAdapter(1,29));
                        if(dayView.getCurrentItem()>28){
                        	dayView.setCurrentItem(28);
                        }
                    }else{
                        dayView.setAdapter(new NumericWheelAdapter(1,28));
                        if(dayView.getCurrentItem()>27){
                        	dayView.setCurrentItem(27);
                        }
                    }
                }
            }
        };
        // The same refit on a month change. newValue is the zero-based month, and the year comes
        // from the year wheel's current item. For example, moving from January with day 31 to
        // April (index 3, month 4) clamps the day index from 30 to 29.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num=newValue+1;
                //判断大小月及是否闰年,用来确定"日"的数据
                if(list_big.contains(String.valueOf(month_num))){
                    dayView.setAdapter(new NumericWheelAdapter(1,31));
                }else if(list_little.contains(String.valueOf(month_num))){
                    dayView.setAdapter(new NumericWheelAdapter(1,30));
                    if(dayView.getCurrentItem()>29){
                    	dayView.setCurrentItem(29);
                    }
                }else{
                    // Uses the same leap-year test as above, applied to the year wheel's current
                    // item plus START_YEAR.
                    if(((yearView.getCurrentItem()+Constants.START_YEAR)%4==0&&(yearView.getCurrentItem()+Constants.START_YEAR)%100!=0)||(yearView.getCurrentItem()+Constants.START_YEAR)%400==0){
                    	dayView.setAdapter(new NumericWheelAdapter(1,29));
                        if(dayView.getCurrentItem()>28){
                        	dayView.setCurrentItem(28);
                        }
                    }else{
                        dayView.setAdapter(new NumericWheelAdapter(1,28));
                        if(dayView.getCurrentItem()>27){
                        	dayView.setCurrentItem(27);
                        }
                    }
                }
            }
        };
        
        // The year wheel spans START_YEAR to END_YEAR, and the current item is the offset of y
        // from START_YEAR. Cyclic wheels wrap from the last item back to the first.
        yearView.setAdapter(new NumericWheelAdapter(Constants.START_YEAR,Constants.END_YEAR));// 设置"年"的显示数据
        yearView.setCyclic(true);// 可循环滚动
        yearView.setLabel(appContext.getString(R.string.year));// 添加文字
        yearView.setCurrentItem(y-Constants.START_YEAR);// 初始化时显示的数据
        
        monthView.setAdapter(new NumericWheelAdapter(1, 12));// 设置"月"的显示数据
        monthView.setCyclic(true);
        monthView.setLabel(appContext.getString(R.string.month));
        // Calendar.MONTH is zero-based, so it is used directly as the month wheel index.
        monthView.setCurrentItem(m);
        
        dayView.setCyclic(true);
        //判断大小月及是否闰年,用来确定"日"的数据
        if(list_big.contains(String.valueOf(m+1))){
            dayView.setAdapter(new NumericWheelAdapter(1,31));
        }else if(list_little.contains(String.valueOf(m+1))){
            dayView.setAdapter(new NumericWheelAdapter(1,30));
        }else {
            if((y % 4 == 0 && y % 100 != 0) || y % 400 == 0)
                dayView.setAdapter(new NumericWheelAdapter(1,29));
            else
                dayView.setAdapter(new NumericWheelAdapter(1,28));
        }
        dayView.setLabel(appContext.getString(R.string.day));
        // The day wheel starts at 1, so day d is index d - 1.
        dayView.setCurrentItem(d-1);
        
        hourView.setAdapter(new NumericWheelAdapter(0, 23));// 设置"时"的显示数据
        hourView.setCyclic(true);// 可循环滚动
        hourView.setCurrentItem(h);
        
        // The "%02d" format shows minutes with two digits on the wheel itself.
        minView.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
        minView.setCyclic(true);
        minView.setCurrentItem(min);// 初始化时显示的数据
        
        //添加监听
        yearView.addChangingListener(wheelListener_year);
        // Only year and month get change listeners, because only they alter how many days the day
        // wheel offers.
        monthView.addChangingListener(wheelListener_month);
        
        // All five wheels share the font_h3 size in pixels.
        int textSize = appContext.getResources().getDimensionPixelSize(R.dimen.font_h3);
        dayView.TEXT_SIZE = textSize;
        hourView.TEXT_SIZE = textSize;
        minView.TEXT_SIZE = textSize;
        monthView.TEXT_SIZE = textSize;
        yearView.TEXT_SIZE = textSize;
        
        /*---确定时间 ------------------------------------------------*/
        OnWheelScrollListener scrollYear= new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			// Writes the year only when scrolling stops, into the date whose row is selected.
			// Date.setYear takes the year minus 1900, so index + 90 stores 1990 + index; for
			// example, index 34 gives 2024. In all-day mode the label omits the time.
			@Override
			public void onScrollingFinished(WheelView wheel) {
				if(startView.isSelected()) {
					startDate.setYear(yearView.getCurrentItem() + 90);
					if(isAllday) {
						startText.setText(new StringBuilder().append(startDate.getYear() + 1900)
				    			.append("年").append(startDate.getMonth() + 1).append("月").append(startDate.getDate()).append("日 "));
				    } else {
				    	startText.setText(new StringBuilder().append(startDate.getYear() + 1900)
				    			.append("年").append(startDate.getMonth() + 1).append("月").append(startDate.getDate())
				    			.append("日 ").append(startDate.getHours()).append(":").append(df.format(startDate.getMinutes())));
				    }
				} else {
					endDate.setYear(yearView.getCurrentItem() + 90);
					if(isAllday) {
						endText.setText(new StringBuilder().append(endDate.getYear() + 1900)
				    	    	.append("年").append(endDate.getMonth() + 1).append("月").append(endDate.getDate()).append("日 ")); 
				    } else {
				    	endText.setText(new StringBuilder().append(endDate.getYear() + 1900)
				    			.append("年").append(endDate.getMonth() + 1).append("月").append(endDate.getDate())
				    			.append("日 ").append(endDate.getHours()).append(":").append(df.format(endDate.getMinutes())));
				    }
				}
			}
        };
        
        OnWheelScrollListener scrollMonth= new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			// The day is set to 1 first so that setMonth cannot roll over. Otherwise Jan 31 moved
			// to month index 1 would become Feb 31, which Date normalises into March. The day is
			// then taken from the day wheel, which the month change listener keeps within the new
			// month's length.
			@Override
			public void onScrollingFinished(WheelView wheel) {
				if(startView.isSelected()) {
					startDate.setDate(1);
					startDate.setMonth(monthView.getCurrentItem());
					startDate.setDate(dayView.getCurrentItem() + 1);
					if(isAllday) {
						startText.setText(new StringBuilder().append(startDate.getYear() + 1900)
				    			.append("年").append(startDate.getMonth() + 1).append("月").append(startDate.getDate()).append("日 "));
				    } else {
				    	startText.setText(new StringBuilder().append(startDate.getYear() + 1900)
				    			.append("年").append(startDate.getMonth() + 1).append("月").append(startDate.getDate())
				    			.append("日 ").append(startDate.getHours()).append(":").append(df.format(startDate.getMinutes())));
				    }
				} else {
					endDate.setDate(1);
					endDate.setMonth(monthView.getCurrentItem());
					endDate.setDate(dayView.getCurrentItem() + 1);
					if(isAllday) {
						endText.setText(new StringBuilder().append(endDate.getYear() + 1900)
				    	    	.append("年").append(endDate.getMonth() + 1).append("月").append(endDate.getDate()).append("日 "));
				    } else {
				    	endText.setText(new StringBuilder().append(endDate.getYear() + 1900)
				    			.append("年").append(endDate.getMonth() + 1).append("月").append(endDate.getDate())
				    			.append("日 ").append(endDate.getHours()).append(":").append(df.format(endDate.getMinutes())));
				    }
				}
			}
        };
        
        OnWheelScrollListener scrollDay= new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				if(startView.isSelected()) {
					startDate.setDate(dayView.getCurrentItem() + 1);
					if(isAllday) {
						startText.setText(new StringBuilder().append(startDate.getYear() + 1900)
				    			.append("年").append(startDate.getMonth() + 1).append("月").append(startDate.getDate()).append("日 "));
				    } else {
				    	startText.setText(new StringBuilder().append(startDate.getYear() + 1900)
				    			.append("年").append(startDate.getMonth() + 1).append("月").append(startDate.getDate())
				    			.append("日 ").append(startDate.getHours()).append(":").append(df.format(startDate.getMinutes())));
				    }
				} else {
					endDate.setDate(dayView.getCurrentItem() + 1);
					if(isAllday) {
						endText.setText(new StringBuilder().append(endDate.getYear() + 1900)
				    	    	.append("年").append(endDate.getMonth() + 1).append("月").append(endDate.getDate()).append("日 "));
				    } else {
				    	endText.setText(new StringBuilder().append(endDate.getYear() + 1900)
				    			.append("年").append(endDate.getMonth() + 1).append("月").append(endDate.getDate())
				    			.append("日 ").append(endDate.getHours()).append(":").append(df.format(endDate.getMinutes())));  
				    }
				}
			}
        };
        OnWheelScrollListener scrollHour= new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				if(startView.isSelected()) {
					startDate.setHours(hourView.getCurrentItem());
					startText.setText(new StringBuilder().append(startDate.getYear() + 1900)
			    			.append("年").append(startDate.getMonth() + 1).append("月").append(startDate.getDate())
			    			.append("日 ").append(startDate.getHours()).append(":").append(df.format(startDate.getMinutes())));
				} else {
					endDate.setHours(hourView.getCurrentItem());
					endText.setText(new StringBuilder().append(endDate.getYear() + 1900)
			    			.append("年").append(endDate.getMonth() + 1).append("月").append(endDate.getDate())
			    			.append("日 ").append(endDate.getHours()).append(":").append(df.format(endDate.getMinutes())));
				}
			}
        };
        OnWheelScrollListener scrollMinutes= new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				if(startView.isSelected()) {
					startDate.setMinutes(minView.getCurrentItem());
					startText.setText(new StringBuilder().append(startDate.getYear() + 1900)
			    			.append("年").append(startDate.getMonth() + 1).append("月").append(startDate.getDate())
			    			.append("日 ").append(startDate.getHours()).append(":").append(df.format(startDate.getMinutes())));
				} else { 
					endDate.setMinutes(minView.getCurrentItem());
					endText.setText(new StringBuilder().append(endDate.getYear() + 1900)
			    			.append("年").append(endDate.getMonth() + 1).append("月").append(endDate.getDate())
			    			.append("日 ").append(endDate.getHours()).append(":").append(df.format(endDate.getMinutes())));
				}
			}
        };
        yearView.addScrollingListener(scrollYear);
        monthView.addScrollingListener(scrollMonth);
        dayView.addScrollingListener(scrollDay);
        hourView.addScrollingListener(scrollHour);
        minView.addScrollingListener(scrollMinutes);
	}
	
	/**
	 * Moves the five wheels to the newly selected row's date, using the same index mapping as
	 * initTimeSelector. This keeps the next scroll editing from the values that date already
	 * holds.
	 */
	private void resetTimeSelector() {
		Calendar calendar = Calendar.getInstance();
		if(startView.isSelected()) {
			calendar.setTime(startDate);
		} else {
		    calendar.setTime(endDate);
		}
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        yearView.setCurrentItem(y - Constants.START_YEAR);
        monthView.setCurrentItem(m);
        dayView.setCurrentItem(d - 1);
        hourView.setCurrentItem(h);
        minView.setCurrentItem(min);
	}
	
	/**
	 * Shows or hides the hour and minute wheels, redraws both labels with or without the time, and
	 * records the mode in isAllday for later label updates. The Dates themselves are not touched,
	 * so their hour and minute survive a switch to all-day and back.
	 */
	private void switchModel(boolean allDay) {
		if(allDay) {
			hourView.setVisibility(View.GONE);
			minView.setVisibility(View.GONE);
			startText.setText(new StringBuilder().append(startDate.getYear() + 1900).append("年").append(startDate.getMonth() + 1)
		    		.append("月").append(startDate.getDate()).append("日 "));  
		    endText.setText(new StringBuilder().append(endDate.getYear() + 1900).append("年").append(endDate.getMonth() + 1)
		    		.append("月").append(endDate.getDate()).append("日 "));
			isAllday = true;
		} else {
			hourView.setVisibility(View.VISIBLE);
			minView.setVisibility(View.VISIBLE);
			startText.setText(new StringBuilder().append(startDate.getYear() + 1900).append("年").append(startDate.getMonth() + 1)
		    		.append("月").append(startDate.getDate()).append("日 ")
		    		.append(startDate.getHours()).append(":").append(df.format(startDate.getMinutes())));  
		    endText.setText(new StringBuilder().append(endDate.getYear() + 1900).append("年").append(endDate.getMonth() + 1)
		    		.append("月").append(endDate.getDate()).append("日 ")
		    		.append(endDate.getHours()).append(":").append(df.format(endDate.getMinutes()))); 
		    isAllday = false;
		}
	}

	/**
	 * The header back view finishes the picker. The start and end rows make themselves the only
	 * selected row, which makes that date the target of later scrolls, and reload the wheels from
	 * it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			doFinish();
			break;
		case R.id.calendar_choose_date_start_lin:
			startView.setSelected(true);
			endView.setSelected(false);
			resetTimeSelector();
			break;
		case R.id.calendar_choose_date_end_lin:
			startView.setSelected(false);
			endView.setSelected(true);
			resetTimeSelector();
			break;

		default:
			break;
		}
	}

	
	/**
	 * Sends the two Dates under "start" and "end" and the flag under "isAllday" with RESULT_OK to
	 * the target fragment's onActivityResult, using the target request code. With no target
	 * fragment nothing is sent, but the back stack is popped either way.
	 */
	private void doFinish() {
		Fragment fragment = getTargetFragment();
		if(fragment != null) {
			Intent intent = new Intent();
			intent.putExtra("start", startDate);
			intent.putExtra("end",  endDate);
			intent.putExtra("isAllday", isAllday);
			fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		}
		getActivity().getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * The back key is consumed and finishes the picker exactly like the header back view. Other
	 * keys go to BaseFragment.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			doFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the all-day button's id selects all-day mode; any other checked id in the group
	 * switches to timed mode.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	    switch (checkedId) {
		case R.id.calendar_choose_date_whole_yes:
			switchModel(true);
			break;
	
		default:
			switchModel(false);
			break;
		}	
	}
}
