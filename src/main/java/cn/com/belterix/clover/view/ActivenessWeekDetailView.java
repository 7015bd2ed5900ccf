/*
 * Shows one week of class power records as a row of day tabs from Monday to today, with today
 * chosen first, over a list that switches between users who supported and users who did not.
 * initWeekDays builds two parallel lists, readable dates and epoch seconds, plus one tab per day
 * whose tag holds its index. Choosing a tab calls initOneDayData, which loads that day in a
 * background BaseTask and, on success, swaps both user lists and redraws the current tab.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.adapter.ActivenessClassPowerRecordAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivenessApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ActivenessPowerResult;
import cn.com.belterix.clover.entity.ActivenessPowerUser;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivenessWeekDetailView extends BaseActivity{
	
	@Bind(R.id.hs_weekdays)              HorizontalScrollView hs_weekdays;        //周索引
	@Bind(R.id.supported_tv)             TextView             supported_tv;       //点赞用户
	@Bind(R.id.notsupported_tv)          TextView			  notsupported_tv;    //未点赞用户
	@Bind(R.id.power_record_list)        ListView			  power_record_list;  //赞记录列表
	@Bind(R.id.ll_weekdays)              LinearLayout         ll_weekdays;        //做星期日期
	
	//活跃度接口
	private ActivenessApiImpl api = new ActivenessApiImpl();
	
	//当前班级的classid
	private long	classId;
	
	//本周日期
	private List<String> weekdays = new ArrayList<String>();
    /**
     * Epoch seconds of the same days as weekdays, index for index; the value at the chosen index
     * is the date sent to getClassPowerDetail.
     */
    private List<Long> weekdayslong = new ArrayList<Long>();
	
	//加载单日数据的任务
    private BaseTask<Void, ActivenessPowerResult> loadOneDayDataTask;
	//当前选择的页签(点赞用户还是未点赞用户 :0, 1)
	private int curChooseTab = 0;
	
	private List<ActivenessPowerUser> supportUser = new ArrayList<ActivenessPowerUser>();
	private List<ActivenessPowerUser> notSupportUser = new ArrayList<ActivenessPowerUser>();
	
	private ActivenessWeekDetailHandler handler = new ActivenessWeekDetailHandler(this);
	
	private ActivenessClassPowerRecordAdapter powerRecordAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activeness_week_detail);
		initHeader();
		initWeekDays();
		
		Bundle bundle = getIntent().getExtras();
		if ( bundle != null ) {
			classId = bundle.getLong("classId");
		}
		
		// The adapter starts with no list; showSupportedUser or showNotSupportUser gives it one
		// once data arrives.
		powerRecordAdapter = new ActivenessClassPowerRecordAdapter(this, null);
		power_record_list.setAdapter(powerRecordAdapter);
		
		supported_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSupportedUser();
			}
		});
		
		notsupported_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotSupportUser();
			}
		});
		
		// Loads the last day, which is today, matching the tab initWeekDays colored green;
		// curChooseDayIndex is set right after so later clicks compare against it.
		initOneDayData( weekdayslong.size() - 1 );
		curChooseDayIndex = weekdayslong.size() - 1;
		curChooseTab = 0;
	}
	
	/**
	 * Tab 0: turns the supported label green and shows supportUser; also called after each load to
	 * refresh the list without switching tabs.
	 */
	private void showSupportedUser() {
		curChooseTab = 0;
		supported_tv.setTextColor(getResources().getColor(R.color.green));
		notsupported_tv.setTextColor(getResources().getColor(R.color.black));
		powerRecordAdapter.setList( supportUser );
	}
	
	private void showNotSupportUser() {
		curChooseTab = 1;
		supported_tv.setTextColor(getResources().getColor(R.color.black));
		notsupported_tv.setTextColor(getResources().getColor(R.color.green));
		powerRecordAdapter.setList( notSupportUser );
	}
	
	private void initHeader() {
		TextView title = (TextView)findViewById(R.id.header_title);
		title.setText(R.string.week_power_detail);
		
		TextView powerRequestBt = (TextView)findViewById(R.id.header_operate);
		powerRequestBt.setText(R.string.week_power_detail);
		
		findViewById(R.id.header_back).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	//当前选择的星期几
	private int curChooseDayIndex;
	/**
	 * 初始化本周日期
	 */
	private void initWeekDays() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Maps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7, the count of
        // days from Monday to today. Example: Wednesday gives DAY_OF_WEEK 4, so dayOfWeek 3.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if(dayOfWeek == Calendar.SUNDAY){
            dayOfWeek = 7;
        }else{
            dayOfWeek = dayOfWeek - 1;
        }
        long dateLong = date.getTime();
        // Today goes in first and the loop inserts each earlier day at index 0, so both lists end
        // oldest first; for Wednesday the loop runs for i = 1 and 2, giving Mon, Tue, Wed.
        weekdays.add( sdf.format(date) );
        weekdayslong.add( dateLong/1000 );
        for(int i = 1; i < dayOfWeek; i++){
            // Steps back a fixed 86,400,000 ms per day from the current time of day; dividing by
            // 1000 stores seconds.
            dateLong -= 24 * 3600 * 1000;
            Date t = new Date(dateLong);
            weekdays.add(0, sdf.format( t ) );
            weekdayslong.add(0, dateLong/1000 );
        }
        
        for (int i = 0; i < weekdays.size(); i++) {
			TextView tv = new TextView(this);
			// The tag "index_i" lets the click handler recover i and lets findViewWithTag find a
			// tab by its index.
			tv.setTag("index_"+i);
			
			int width = UIhelper.getScreenWidth();
			// One day fills the screen width, two share it in halves, and three or more get a
			// third each, so at most three show at once and the rest scroll.
			if ( weekdays.size() == 2 ) {
				width = width/2;
			} else if ( weekdays.size() > 2) {
				width = width/3;
			}
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			if ( i == weekdays.size() - 1 ) {
				tv.setTextColor(getResources().getColor(R.color.green));
			} else {
				tv.setTextColor(getResources().getColor(R.color.main_text));
			}
			
			tv.setText( weekdays.get(i));
			tv.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					int index = Integer.parseInt( v.getTag().toString().split("_")[1] ) ;
					// Clicking the tab already chosen does nothing; otherwise the old tab is
					// reset, the new one turned green and its day loaded.
					if ( index != curChooseDayIndex ) {
						TextView pretv = (TextView)ll_weekdays.findViewWithTag("index_" + curChooseDayIndex );
						pretv.setTextColor(getResources().getColor(R.color.main_text));
						
						TextView curTv = (TextView)ll_weekdays.findViewWithTag("index_" + index );
						curTv.setTextColor(getResources().getColor(R.color.green));
						
						curChooseDayIndex = index;
						
						initOneDayData( index );
					}
				}
        	});
			ll_weekdays.addView(tv);
		}
        
        // With more than three tabs today's tab lies past the screen edge, so the scroll view is
        // moved to its right end, posted 100 ms later so it runs after the new tabs are added.
        if ( weekdays.size() > 3 ) {
        	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hs_weekdays.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 100 );
        }
	}
	
	private void initOneDayData(final int index ) {
		final long date = weekdayslong.get(index);
		// A still-running load for an earlier day is cancelled, so only the latest choice's
		// request keeps going.
		if ( loadOneDayDataTask != null ) {
			if ( loadOneDayDataTask.getStatus() == AsyncTask.Status.RUNNING ) {
				loadOneDayDataTask.cancel(true);
			}
		}
		
		loadOneDayDataTask = new BaseTask<Void, ActivenessPowerResult>() {
			@Override
			protected ActivenessPowerResult doInBackground(Void... params) {
				ActivenessPowerResult data = new ActivenessPowerResult();
				try {
					// On any exception the error is passed to publishProgress and the empty
					// ActivenessPowerResult made above is still returned.
					data = api.getClassPowerDetail( classId, date );
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		
		loadOneDayDataTask.setTaskListener(new BaseTask.TaskListener<ActivenessPowerResult>() {
			@Override
			public void onSucess(ActivenessPowerResult result) {
				// A null or unsuccessful result leaves the lists and display unchanged; on success
				// both lists are replaced and the current tab is redrawn with the new day's users.
				if ( result != null && result.isSuccess() ) {
					notSupportUser = result.getNotSupportUser();
					supportUser = result.getSupportUser();
					if ( curChooseTab == 0 ) {
						showSupportedUser();
					} else {
						showNotSupportUser();
					}
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException( getApplicationContext(), R.string.ex_network_error, 0);
			}
		});
		
		// Uses the shared thread pool rather than AsyncTask's serial default, so it does not wait
		// behind other tasks.
		loadOneDayDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Holds the activity only weakly, so pending messages do not keep it reachable, and handles a
	 * message only while it is still alive.
	 */
	private static class ActivenessWeekDetailHandler extends Handler {
		WeakReference<ActivenessWeekDetailView> reference;
		
		public ActivenessWeekDetailHandler(ActivenessWeekDetailView activity) {
			reference = new WeakReference<ActivenessWeekDetailView>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ActivenessWeekDetailView act = reference.get();
			if ( act != null ) {
				super.handleMessage(msg);
			}
		}
	}
}
