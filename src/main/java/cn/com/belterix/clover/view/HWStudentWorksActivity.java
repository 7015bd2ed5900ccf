/*
 * Shows a paged list of students' submissions for one homework and opens a student's submission
 * when its row is tapped. onCreate reads the homework id, title and class id from the intent
 * extras, sets up the list and header, then loads page one. requestStudentWorks runs the service
 * call on the thread pool, and its listener merges each page into datas, the list shared by the
 * adapter and the click listener. Pull-to-refresh and load-more callbacks from RefreshListView
 * reset or advance currentPage before requesting again. A tapped submitted row starts the detail
 * screen with request code 4, and an OK result reloads from page one.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksDTO;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksList;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.ioc.view.BaseActivity;
import com.media.FoxAudio;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业学生做功列表
 */
public class HWStudentWorksActivity extends BaseActivity implements RefreshListView.OnTaskDoingListener {

	/**
	 * Page size sent to the service; a response with at least this many items is taken to mean
	 * another page may exist.
	 */
	private static final int limit = 20;

	@Bind(R.id.listView)
	RefreshListView mListView;

	/**
	 * 1-based page number of the latest request; the task listener compares against it to drop
	 * stale responses.
	 */
	private int currentPage = 1;
	/**
	 * Set from the size of the latest page and read by requestMoreComplete to decide whether the
	 * list keeps offering load-more.
	 */
	private boolean isExistMoreData = true;
	
	private AppContext appContext;
	/**
	 * Rows for every page loaded so far, in load order; read by the adapter and the click
	 * listener, and written only in the task listener.
	 */
	private ArrayList<HWStudentWorksDTO> datas = new ArrayList<HWStudentWorksDTO>();
	private HomeWorkService homeWorkService;

	private StudentWorksAdapter adapter;
	private LayoutInflater inflater;
	private BitmapManager bitmapManager;
	private String homeWorkId;
	private String headerTitle;
	private HeaderView headerView;
	private RotateImageView headerBack;
	public HttpUtils httpUtils;
	private String classId;
	private TextView headerSift;
	/**
	 * Score taken from the first page's response and passed on to the detail screen.
	 */
	private String homeworkScore;
	
	/**
	 * Ends the pull-to-refresh state and redraws the rows; the failure paths call it too, so the
	 * refresh state is always closed.
	 */
	private void requestComplete() {
		mListView.refreshingDataComplete();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Example: a 20-item page sets isExistMoreData true, so load-more stays available; a 13-item
	 * page leads to noMoreDataToBeLoaded.
	 */
	private void requestMoreComplete() {
		if (isExistMoreData) {
			mListView.setExistMoreData(true);
			mListView.loadMoreDataComplete();
		} else {
			mListView.noMoreDataToBeLoaded();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityManager.getInstance().addActivity(this);
		this.setContentView(R.layout.homework_sift_list_layout);
		this.appContext = (AppContext) getApplication();
		// HttpUtils and HomeWorkService come from BeanFactoryProxy by bean name; httpUtils
		// supplies the host for the avatar URLs built in the adapter.
		this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		this.homeWorkService = (HomeWorkService) BeanFactoryProxy.getBean("homeWorkService");
		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bitmapManager = appContext.getBitmapManager();
		
		// Extras may be absent, leaving the ids null; they are then passed as they are to the
		// service.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			homeWorkId =  bundle.getString("HomeWorkId");
			headerTitle = bundle.getString("HeaderTitle");
			classId = bundle.getString("classId");
		}
		
		// The adapter is attached before the first request because the request callbacks call
		// adapter.notifyDataSetChanged.
		adapter = new StudentWorksAdapter();
		mListView.setAdapter(adapter);
		mListView.showHeaderView();
		mListView.removeFooterView();
		
		mListView.startLoadingAnimation();
		mListView.setOnTaskDoingListener(this);
		mListView.setOnItemClickListener(new mOnItemClickListener());
		
		initHeader(savedInstanceState);
		requestStudentWorks();
	}
	
	void initHeader(Bundle savedInstanceState) {
		//init heads
		headerView = new HeaderView(this, ViewType.FROM_HOMEWORK);
		headerView.onCreate(savedInstanceState);
		
		// Falls back to a fixed string resource when no title was passed in the extras.
		if (headerTitle != null) {
			headerView.setTitle(headerTitle);
		} else {
			headerView.setTitle(R.string.hw_homework_stu_content_title);
		}
		headerBack = headerView.getRivBack();
		headerSift = headerView.getOperateTextView();
		// INVISIBLE hides the header's operate text while it still takes up layout space.
		headerSift.setVisibility(View.INVISIBLE);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getInstance().finishActivity();
			}
		});
		//关闭所以当前打开的Activity
		headerView.getTvClose().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getInstance().finishAllActivity();
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through ActivityManager instead of the default handling and returns true
		// so the event is consumed; other keys go to the superclass.
		boolean result = true;
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ActivityManager.getInstance().finishActivity();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	private void requestStudentWorks() {
		// The page is copied into a final local so the listener can tell whether currentPage moved
		// on while the request was in flight.
		final int page = currentPage;
		BaseTask<Void, HWStudentWorksList> mTask = new BaseTask<Void, HWStudentWorksList>() {

            @Override
            protected HWStudentWorksList doInBackground(Void... params) {
            	HWStudentWorksList data = null;
				try {
					// Runs off the main thread; any exception is reported through publishProgress,
					// and null is returned in that case.
					data = homeWorkService.loadStudentWorks(classId, appContext.getHost().getId(), homeWorkId, page, limit, appContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
                return data;
            }
        };
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask.setTaskListener(new BaseTask.TaskListener<HWStudentWorksList>() {
            @Override
            public void onSucess(HWStudentWorksList result) {
    			// Drops stale responses. Example: page 2 is loading, a pull-to-refresh sets
    			// currentPage to 1, and the page-2 result then arrives: 2 != 1, so it is ignored
    			// and datas is left alone.
    			if (page != currentPage) {
    				return;
    			}
    			if (result != null) {
            		// limit-1 is 19, so a page of exactly 20 items counts as full and more data is
            		// assumed.
            		if (result.getList().size() > limit-1) {
            			isExistMoreData = true;
					}else{
						isExistMoreData = false;
					}
            		// A first-page result replaces the list: the score is refreshed, old rows are
            		// cleared and the refresh state is closed before the new rows are appended.
            		if (currentPage == 1) {
            			homeworkScore = result.getHomeworkScore();
            			datas.clear();
        				requestComplete();
					}
            		datas.addAll(result.getList());
            		adapter.notifyDataSetChanged();
    				requestMoreComplete();
    			} else {
    				requestComplete();
    				requestMoreComplete();
    				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
    			}
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
            	requestComplete();
				requestMoreComplete();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
            }
        });
        // Runs on the shared thread pool, so this task can run in parallel with other AsyncTasks.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 matches the detail screen started from the click listener; an OK result
		// reloads the list from the first page.
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				currentPage = 1;
				isExistMoreData = false;
				requestStudentWorks();
			}
		}
	}
	
	@Override
	public void refreshingData(RefreshListView view) {
		// Refresh restarts at page 1; isExistMoreData stays false until the response sets it
		// again.
		currentPage = 1;
		isExistMoreData = false;
		requestStudentWorks();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
		// Advances to the next page; its response is appended to datas rather than replacing it,
		// because only page 1 clears the list.
		currentPage++;
		isExistMoreData = false;
		requestStudentWorks();
	}

	/**
	 * Adapter over datas; each row shows avatar, name and class, plus either a not-submitted state
	 * or the submission date and status.
	 */
	class StudentWorksAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, which avoids calling
			// findViewById again.
			if (convertView == null) { 
				convertView = inflater.inflate(R.layout.item_hw_studentwork_layout, null);
				holder = new ViewHolder();
				holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
				holder.img_photo_default = (ImageView) convertView.findViewById(R.id.img_photo_default);
				holder.item_conversation_arrow = (ImageView) convertView.findViewById(R.id.item_conversation_arrow);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_cls_name = (TextView) convertView.findViewById(R.id.tv_cls_name);
				holder.tv_attach_count = (TextView) convertView.findViewById(R.id.tv_attach_count);
				
				convertView.setTag(holder);
			} else {
				holder  = (ViewHolder) convertView.getTag();
			}
			
			HWStudentWorksDTO item = datas.get(position);

			bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), item.getUid()), holder.img_photo);
			
			holder.tv_cls_name.setText(item.getClassName());
			holder.tv_name.setText(item.getName());
			holder.tv_attach_count.setVisibility(View.VISIBLE);
			// An empty count marks a student who has not submitted; every visibility is set in
			// both branches because a recycled row may still carry the other state.
			if (StringUtils.isEmpty(item.getCount())) {
				holder.item_conversation_arrow.setVisibility(View.INVISIBLE);
				holder.tv_date.setVisibility(View.GONE);
				holder.tv_attach_count.setText(Html.fromHtml(getResources().getString(R.string.hw_item_no_submit)));
				holder.img_photo_default.setVisibility(View.VISIBLE);
			}else{
				holder.item_conversation_arrow.setVisibility(View.VISIBLE);
				holder.tv_attach_count.setVisibility(View.VISIBLE);
				holder.tv_date.setVisibility(View.VISIBLE);
				long dateLine = item.getDateline();
				String dateStr = DateUtils.getDateToStr(dateLine);
				holder.tv_date.setText(dateStr);
				// Only a teacher sees the corrected label for a corrected submission; everyone
				// else sees the submitted label.
				if (appContext.getHost().isTeacher() && item.isCorrect()) {
					holder.tv_attach_count.setText(Html.fromHtml(getResources().getString(R.string.corrected)));
				}else{
					holder.tv_attach_count.setText(R.string.submitted);
				}
				holder.img_photo_default.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}

	/**
	 * Caches a row's child views; stored as the row view's tag.
	 */
	static class ViewHolder {
		private ImageView img_photo;
		private ImageView img_photo_default;
		private ImageView item_conversation_arrow;
		private TextView tv_date;
		private TextView tv_name;
		private TextView tv_cls_name;
		private TextView tv_attach_count;
	}
	
	class mOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header rows shift click positions; with one header, position 1 maps to datas index
			// 0.
			int mPosition = position - mListView.getHeaderViewsCount();
			
			//点击的不是加载更多
			if (mPosition != datas.size()) {
				// Students without a submission get a toast instead of the detail screen.
				if (StringUtils.isEmpty(datas.get(mPosition).getCount())) {
					FoxToast.showToast(appContext, R.string.sudent_not_submit_homework, Toast.LENGTH_SHORT);
				}else {
					Intent intent = new Intent();
					intent.setClass(appContext, HomeWorkStdSubmitActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("StudentWorks", datas.get(mPosition).getAnswers());
					bundle.putString("StudentUid", datas.get(mPosition).getUid());
					bundle.putString("StudentName", datas.get(mPosition).getName());
					long dateLine = datas.get(mPosition).getDateline();
					bundle.putLong("StudentDateline", dateLine);
					bundle.putString("HomeWorkId", homeWorkId);
					bundle.putString("StudentCount",datas.get(mPosition).getCount());
					bundle.putString("content", datas.get(mPosition).getContent());
					bundle.putString("homeworkScore", homeworkScore);
					bundle.putString("studentScore", datas.get(mPosition).getStudentScore());
					bundle.putString("comment", datas.get(mPosition).getComment());
					bundle.putBoolean("correct", datas.get(mPosition).isCorrect());
					// Only the first audio comment is forwarded, after its suffix, local path and
					// file name (id plus suffix) are filled in.
					List<FoxAudio> voice = datas.get(mPosition).getAudioComment();
					if (!CollectionUtils.isEmpty(voice)) {
						FoxAudio audio = voice.get(0);
						audio.setSuffix(audio.getResSuffix());
						audio.setFilePath(Constants.buildFilePath());
						audio.setFileName(String.valueOf(audio.getId()) + audio.getResSuffix());
						bundle.putSerializable("audioComment", audio);
					}
					intent.putExtras(bundle);
					// Request code 4 is the value onActivityResult checks before reloading.
					startActivityForResult(intent, 4);
				}
			}
		}
	}
	
}
