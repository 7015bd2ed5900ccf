/*
 * Shows a paged list of homework items for the current host, optionally filtered by teachers
 * chosen in HomeWorkSiftActivity. Pull-to-refresh and load-more both go through loadHomework,
 * which runs a background task for the current page. The task hands its result to a
 * TaskListenerAdapter that knows whether to replace datas or append to it. Tapping an item marks
 * it read and opens HomeWorkContentActivity, and certain result codes from that screen or the
 * filter screen trigger a fresh load. page, teacherId and teachers are shared state, read by the
 * background task and by the filter chip row.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.HomeworkListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.homeworkdto.HWTeacherSiftDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.ioc.view.BaseActivity;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeWorkActivity extends BaseActivity implements IXListViewRefreshListener, IXListViewLoadMore {
	
    @Bind(R.id.listview)
    IXListView mListView;
    @Bind(R.id.emptyView)
    View emptyView;
    
    @Bind(R.id.sift_scroll)
    HorizontalScrollView sift_scroll;
    @Bind(R.id.sift_layout)
	LinearLayout sift_layout;
	
	private HeaderView headerView;
	private RotateImageView headerBack, headerRivPlus;
	private TextView headerSift;
	
	/**
	 * Holds the latest load; loadHomework cancels it if it is still running before replacing it.
	 */
	private BaseTask<Integer, ArrayList<HomeWorkDTO>> loadHomeworkTask;
	
	/**
	 * Page index sent to the service. It is reset to 1 on refresh, incremented on load-more and
	 * decremented again if a load-more fails.
	 */
	private int page = 1;
	/**
	 * Page size; a page shorter than this means there are no more rows, so load-more is turned
	 * off.
	 */
	private static final int limit = 15;
	/**
	 * Comma-joined uids of the chosen teachers, or null for no filter; the background task reads
	 * it on each load.
	 */
	private String teacherId = null;
	
	private AppContext app;
	private HomeworkListAdapter adapter;
	private ArrayList<HomeWorkDTO> datas = new ArrayList<HomeWorkDTO>();
	private ArrayList<HWTeacherSiftDTO> teachers = new ArrayList<HWTeacherSiftDTO>();
	
	private HomeWorkService homeWorkService;
	private String selectId;
	/**
	 * Never changed here, so the content screen always receives 0 as SubmitFlag.
	 */
	private int homeworkType = 0;
	
	/**
	 * Tell TaskListenerAdapter whether a result is appended (LOAD_MORE) or replaces the list
	 * (LOAD_REFREASH).
	 */
	public static final int LOAD_MORE = 0x110;
	public static final int LOAD_REFREASH = LOAD_MORE + 1;
	/**
	 * Result codes handled in onActivityResult. 1005 is the code HomeWorkSiftActivity sets when
	 * its OK button is pressed.
	 */
	private static final int RESULT_HW_SIFT_VIEW = 1005;
	private static final int RESULT_HW_HAD_DELETE = 1008;
	
	private Resources res;
	
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a finished
	 * activity alive. Messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<HomeWorkActivity> reference;
		
		public MyHandler(HomeWorkActivity context) {
			reference = new WeakReference<HomeWorkActivity>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HomeWorkActivity context = reference.get();
			if(context != null) {
				switch (msg.what) {
				case R.id.VIEW_TWEETS_REFRESH_TOP:
					context.mListView.setSelection(0);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Shows exactly one of the list and the empty placeholder.
	 */
	private void updateEmptyStatus(boolean empty) {
		if(empty) {
			mListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.homework_list_layout);
		
		app = (AppContext) getApplication();
		homeWorkService = (HomeWorkService)BeanFactoryProxy.getBean("homeWorkService");
		res = app.getResources();
		
		initHeader(savedInstanceState);
		
		adapter = new HomeworkListAdapter(app, datas);
		mListView.setAdapter(adapter);
		mListView.setPullRefreshEnable(this);
		mListView.setPullLoadEnable(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(mListView, view, position, id);
			}
		});
		mListView.startRefresh();
	}
	
	@Override
	public void onRefresh() {
		// Goes back to the first page and scrolls to the top through the handler before reloading.
		// The empty view stays hidden until the result says otherwise.
		page = 1;
		mHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
		updateEmptyStatus(false);
		loadHomework(LOAD_REFREASH);
	}

	@Override
	public void onLoadMore() {
		// Incremented before loading; onFailed undoes this so a retry asks for the same page.
		page++;
		loadHomework(LOAD_MORE);
	}
	
	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.hw_homework_title);
		headerBack = headerView.getRivBack();
		headerRivPlus = headerView.getRivPlus();
		headerRivPlus.setVisibility(View.GONE);
		headerSift = headerView.getOperateTextView();
		headerSift.setText(R.string.tv_sort);
		headerSift.setVisibility(View.VISIBLE);
		
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerSift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoHomeWorkSift();
			}
		});
	}
	
	private void loadHomework(int type) {
		// Only the newest request stays active; a running older load is cancelled first.
		if (loadHomeworkTask != null && loadHomeworkTask.getStatus() == AsyncTask.Status.RUNNING){
			loadHomeworkTask.cancel(true);
        }
		loadHomeworkTask = new BaseTask<Integer, ArrayList<HomeWorkDTO>>() {
			@Override
			protected ArrayList<HomeWorkDTO> doInBackground(Integer... params) {
				ArrayList<HomeWorkDTO> list = null;
				try {
					// Passes 0 as the third argument, then the current page and limit. page and
					// teacherId are read when the task runs, not when it is created.
					list = homeWorkService.loadHomeWorks(app.getHost().getId(), 
							HomeWorkActivity.this.teacherId, 0, page, limit, app);
					if(list == null)
						return null;
					return list;
				} catch (Exception e) {
					// Errors are published as an AlbumConnectException carrying the message, and
					// the task returns null.
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		// The listener carries the load type, so each result is handled in the mode it was
		// requested in.
		loadHomeworkTask.setTaskListener(this.new TaskListenerAdapter(type));
		loadHomeworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public class TaskListenerAdapter implements BaseTask.TaskListener<ArrayList<HomeWorkDTO>>{

		int type;
		
		public TaskListenerAdapter(int type) {
			this.type = type;
		}

		@Override
		public void onSucess(ArrayList<HomeWorkDTO> result) {
			// An empty first page shows the placeholder; an empty load-more page does not.
			if (result.size() == 0 && type == LOAD_REFREASH) {
				updateEmptyStatus(true);
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// With limit 15, a page of 15 rows keeps load-more on, while a page of 9 turns it off.
			if (result.size() < limit) {
				mListView.disablePullLoad();
			} else {
				mListView.setPullLoadEnable(HomeWorkActivity.this);
			}
			// A refresh replaces the list; a load-more appends to it.
			if (type == LOAD_REFREASH) {
				datas.clear();
			}
			
			datas.addAll(result);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			// Undoes the page++ from onLoadMore so the failed page is requested again.
			if (type == LOAD_MORE) {
				page--;
			}
			// The placeholder appears only when nothing is loaded; rows already shown stay after a
			// failed page.
			if (datas.size() == 0) {
				updateEmptyStatus(true);
			}
			mListView.setLoadFailed();
			mListView.stopRefresh();
			FoxToast.showWarning(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT);
		}
	}
	
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// position includes the list's header rows, so subtracting them gives the index into
		// datas. An index equal to datas.size() is the row after the data and is ignored.
		int mPosition = position - mListView.getHeaderViewsCount();
		if(mPosition == datas.size())
			return;
		HomeWorkDTO item = datas.get(mPosition);
		// Marks the item read locally and redraws the list before opening the detail screen.
		item.setReaded(1);
		adapter.notifyDataSetChanged();
		
		Intent intent = new Intent();
		intent.setClass(app, HomeWorkContentActivity.class);
		Bundle b = new Bundle();
		selectId = item.getId();
		b.putString("HomeWorkId", selectId);
		b.putInt("Star", item.getStar());
		b.putString("StdCount", item.getStdCount());
		b.putInt("submitCount", item.getSubmitCount());
		b.putInt("SubmitFlag", homeworkType);
		intent.putExtras(b);
		// The filter screen uses the same request code 0, so onActivityResult tells the two apart
		// by result code.
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an Intent are ignored; for example, leaving the filter screen with back
		// sets no result and changes nothing.
		if (data != null) {
			Bundle bundle = data.getExtras();
			switch (resultCode) {
			case RESULT_HW_SIFT_VIEW:
				if (bundle != null) {
					// The returned selection replaces the previous one, and an empty selection
					// clears the teacher filter.
					teachers.clear();
					ArrayList<HWTeacherSiftDTO> tempTeachers = bundle.getParcelableArrayList("HWTeachers");
					if(tempTeachers !=null && tempTeachers.size() > 0) {
						teachers.addAll(tempTeachers);
						teacherId = listToString(teachers);
					} else {
						teacherId = null;
					}
					
					// Reloads with the new filter and rebuilds the chip row.
					mListView.startRefresh();
					showSiftView();
				}
				break;
			// This result code reloads the list without reading any extras.
			case RESULT_HW_HAD_DELETE:
				mListView.startRefresh();
				break;
			default:
				break;
			}
		}
		
	}
	
	private void showSiftView() {
		// Sizes are read in pixels, and the text size is applied with COMPLEX_UNIT_PX so density
		// scaling is not applied twice.
		float textSize = (float)res.getDimensionPixelSize(R.dimen.font_h4);
		int paddingMedium = res.getDimensionPixelSize(R.dimen.padding_medium);
		int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
		if(teachers != null && teachers.size() > 0) {
			// Builds one chip per selected teacher from scratch on each call; tapping the row
			// reopens the filter screen.
			sift_layout.removeAllViews();
			sift_scroll.setVisibility(View.VISIBLE);
			for(HWTeacherSiftDTO ts : teachers) {
				TextView tvTeacher = new TextView(app);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
				tvTeacher.setPadding(paddingMedium, paddingSmall, paddingMedium, paddingSmall);
				tvTeacher.setBackgroundResource(R.drawable.tv_sift_bg);
				tvTeacher.setText(""+ts.getName());
				tvTeacher.setTextColor(res.getColor(R.color.main_text));
				tvTeacher.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tvTeacher.setLayoutParams(params);
				sift_layout.addView(tvTeacher);
			}
			sift_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoHomeWorkSift();
			  }
			});
		} else {
			sift_scroll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Joins the uids with commas and cuts off the trailing comma: uids 7 and 9 give "7,9". Returns
	 * null for null or empty input.
	 */
	private String listToString(ArrayList<HWTeacherSiftDTO> list) {
		if (list == null || list.size() == 0)
			return null;
		int listSize = list.size();
		String noticeStr = "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < listSize; i++) {
			sb.append(list.get(i).getUid()).append(",");
		}
		noticeStr = sb.toString();
		noticeStr = noticeStr.substring(0, sb.length() - 1);
		return noticeStr;
	}
	
	private void gotoHomeWorkSift() {
		Intent intent = new Intent();
		intent.setClass(app, HomeWorkSiftActivity.class);
		// Passes the current selection so the filter screen opens with those teachers ticked.
		if(teachers != null && teachers.size() > 0) {
			Bundle b = new Bundle();
			b.putParcelableArrayList("TempTeachers", teachers);
			intent.putExtras(b);
		}
		startActivityForResult(intent, 0);
	}

}
