/*
 * Shows a timetable web page in a WebView, choosing the page by role and date and showing a
 * spinner while each page loads. onCreate configures the WebView and the header title, then takes
 * one of three paths. The teacher-timetable intent flag loads today with no class id. A teacher
 * host first fetches its classes through loadMyClasses. Any other host loads today for its own
 * class. Every load goes through getUrl, and MyWebViewClient toggles the loading box and the
 * title's enabled state around each page. The chosen class lives in classId and the date in mYear,
 * mMonth and mDay, which getDate() resets to today on every call.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.SelectClassAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.MDatePickerPop;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主要用于 显示 课程表
 * 加载 url
 * 处理 课程表 上的 日历 请求
 * url 由 HttpUtils 提供      处理
 * 日历由 MDatePickerDiaolg  处理
 */
public class TimeTableActivity extends BaseActivity {
    /**
     * Filled by TimeTableActivity$$ViewBinder from R.id.loading, as are the two fields below from
     * their own ids.
     */
    @Bind(R.id.loading)
    ImageView ivLoading;
    @Bind(R.id.webview)
    WebView mWebView;
    @Bind(R.id.loading_box)
    View vLoading;

    private String uid;

    private HttpUtils httpUtils;
    private MDatePickerPop mDatePickerDiaolg;
    /**
     * The month is zero-based, as from Calendar.MONTH. These start at 0 and are overwritten by the
     * picker and by every getDate() call, so the picker opens on whichever of those ran last.
     */
    private int mYear = 0, mMonth = 0, mDay = 0;
    AppContext app;
    private Animation animCircle;
    private boolean isTeacherTimeTable;

	private TextView title;
	private HeaderView headerView;
    /**
     * Stays 0 until a teacher's class list loads or a class is picked, and is sent as text, so 0
     * becomes "0" in the URL.
     */
    private long classId;
    /**
     * Handed by reference to the class popup's adapter, so the popup lists what loadMyClasses
     * added.
     */
    private List<ClassModel> listClass = new ArrayList<ClassModel>();
    private PopupListWindow mWindow;



	private String webTitle;

    String url;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        app = AppContext.getInstance();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.time_table);
        uid = app.getHost().getId();
        isTeacherTimeTable = getIntent().getBooleanExtra("isTeacherTimeTable", false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setSupportZoom(true);
        // Setting a WebViewClient keeps page navigation inside this WebView, and this client also
        // drives the loading box.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setSavePassword(false);
        animCircle =  AnimationUtils.loadAnimation(app, R.anim.circle);
		ivLoading.setAnimation(animCircle);
		vLoading.setVisibility(View.VISIBLE);

		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		title = headerView.getTitleTv();
		// On phones the title is capped at 12 ems; tablets get no cap.
		if (!UIhelper.isPad(this)) {
			title.setMaxEms(12);
		}

		// The intent flag takes precedence over the host role and loads today with a null class
		// id. getDate() runs twice here, and each call resets the stored date to today.
		if(isTeacherTimeTable){
			title.setText(getString(R.string.time_table) + "(" + getDate() + ")");
			mWebView.loadUrl(getUrl(getDate(), null));
		} else {
			// Teachers get no date in the title and no page until their classes arrive, because
			// the load happens in the task callback.
			if("teacher".equals(AppContext.getInstance().getHostRole())) {
				loadMyClasses();
				title.setText(getString(R.string.time_table));
			} else {
				title.setText(getString(R.string.time_table) + "(" + getDate() + ")");
				mWebView.loadUrl(getUrl(getDate(), app.getHost().getClassId()));
			}
		}
		
		// The time button is hidden, but its listener still builds the date picker lazily on the
		// first click.
		headerView.getOperateTextView().setVisibility(View.GONE);
		headerView.getOperateTextView().setText(getString(R.string.time));
		headerView.getOperateTextView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The picker and its change listener are created only once and then reused.
                if (mDatePickerDiaolg == null) {
                    mDatePickerDiaolg = new MDatePickerPop(TimeTableActivity.this, title);
                    mDatePickerDiaolg.setOnDateChangeListener(new MDatePickerPop.OnDateChangeListener() {
                        @Override
                        public void onChange(int year, int month, int day) {
                            // Only non-teachers see the picked date in the title; teachers keep
                            // the class name.
                            if(!"teacher".equals(AppContext.getInstance().getHostRole())) {
                                title.setText(getString(R.string.time_table) + "(" + getDate(year, month, day) + ")");
                            }

                            mYear = year;
                            mMonth = month;
                            mDay = day;
                            // Uses the current classId, so a date change keeps the selected class,
                            // and sends "0" when no class was set.
                            mWebView.loadUrl(getUrl(getDate(year, month, day),classId + ""));
                        }
                    });
                }

                mDatePickerDiaolg.setDate(mYear, mMonth, mDay);
                mDatePickerDiaolg.show();
			}
		});
	}

	/**
	 * Fetches the host's classes in a task and, on success, turns the title into a class selector
	 * and loads today for the first class. The host id goes in as the first task argument and an
	 * empty string as the second.
	 */
	private void loadMyClasses() {
		FindClassesTask mTask = new FindClassesTask(this);
		
		mTask.setTaskListener(new BaseTask.TaskListener<List<ClassModel>>() {

			@Override
			public void onSucess(List<ClassModel> result) {
				// With a null or empty result no selector is added and classId keeps its value,
				// still 0 at this point, so the load below runs with "0".
				if (result != null && result.size() > 0) {
					listClass.addAll(result);

					Drawable drawable = TimeTableActivity.this.getResources().getDrawable(
							R.drawable.icon_arrow_bottom_gray_small);
					// Bounds must be set, because setCompoundDrawables draws nothing for a
					// drawable without bounds.
					drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
					title.setCompoundDrawables(null, null, drawable, null);

					// The title opens the class popup only after a non-empty list has arrived, and
					// MyWebViewClient disables it while a page loads.
					title.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popClassesWindow();
						}
					});

                    classId = result.get(0).getId();
			        title.setText(result.get(0).getLevel() + result.get(0).getName());
					
				}
                mWebView.loadUrl(getUrl(getDate(), classId+""));
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// On failure no page is loaded, so the loading box shown in onCreate stays
				// visible.
				FoxToast.showWarning(TimeTableActivity.this, exception.getMessage(), Toast.LENGTH_SHORT);
			}
			
		});
		mTask.execute(new String[] {AppContext.getInstance().getHost().getId(), ""  });
	}

	/**
	 * Builds the popup on the first call and reuses it; later calls only show it under the title.
	 */
	private void popClassesWindow(){
		if (mWindow == null) {
			mWindow = new PopupListWindow(this);
			SelectClassAdapter mAdapter = new SelectClassAdapter(this);
			mWindow.setAdapter(mAdapter);
			mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mWindow.setFixHeight(PhoneUtils.getWindowHeight(this));
			mWindow.setSelector(R.drawable.dialog_item_selector);
			mWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The item is cast to ClassModel because the adapter was given listClass
					// below.
					ClassModel result = (ClassModel) ((Adapter) parent.getAdapter()).getItem(position);
					title.setText(result.getLevel() + result.getName());
                    classId = result.getId();
                    // getDate() here resets the stored date to today, so switching class drops any
                    // date picked earlier.
                    mWebView.loadUrl(getUrl(getDate(), classId+""));
                    mWindow.dismiss();
				}
			});
			// The list is passed only once, and it is already filled, because the title click that
			// reaches this method is attached only after the classes load.
			mAdapter.setList(listClass);
		}
        mWindow.showAsDropDown(title, 0, 0);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back pauses the WebView through reflection and then finishes. Any reflection failure is
    	// only printed, so finish() still runs, and the key event still goes to the superclass
    	// afterwards.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		try {
    			Class.forName("android.webkit.WebView")
    					.getMethod("onPause", (Class[]) null)
    					.invoke(mWebView, (Object[]) null);

    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		} catch (SecurityException e) {
    			e.printStackTrace();
    		} catch (IllegalAccessException e) {
    			e.printStackTrace();
    		} catch (InvocationTargetException e) {
    			e.printStackTrace();
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		} catch (ClassNotFoundException e) {
    			e.printStackTrace();
    		}
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    

    /**
     * classId is null on the teacher-timetable path and otherwise a number as text; uid is the
     * host id read in onCreate.
     */
    private String getUrl(String date,String classId) {
        return Constants.buildLoadTimeWebUrl(httpUtils.getHost(), uid, date, classId);
    }

    
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            // Hides the spinner and re-enables the title, so the class popup can open again.
            vLoading.setVisibility(View.GONE);
			title.setEnabled(true);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
            // Disabling the title blocks class switching while a page is loading.
            vLoading.setVisibility(View.VISIBLE);
			title.setEnabled(false);
		}
	}
	
	
	/**
	 * Takes a zero-based month and pads month and day to two digits. For example, month 8 and day
	 * 7 give "09" and "07", joined as year-09-07.
	 */
	private String getDate(int year, int month, int day) {
		String rMonth = "" + (month + 1);
		String rDate = "" + day;
		
		if ((month + 1) < 10) {
			rMonth = "0" + (month + 1);
		}
		
		if (day < 10) {
			rDate = "0" + day;
		}
		return year + "-" + rMonth + "-" + rDate;
	}
	
	/**
	 * Reads today's date, stores it in mYear, mMonth and mDay as a side effect, and formats it.
	 */
	private String getDate() {
		Calendar calendar  = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		return getDate(mYear, mMonth, mDay);
	}
}
