/*
 * Shows the students of one exam in a pull-to-refresh list, where tapping a student opens that
 * student's questions for the exam. onCreate sets up the list, reads the exam, class id and title
 * from the intent extras, builds the header, attaches the adapter and starts the first load.
 * requestDatas fetches the students through TweetService on a background task, and its listener
 * replaces the shared datas list that the adapter reads. A pull-to-refresh runs the same request
 * again. onItemClick maps the tapped row back into datas and passes that student's uid and the
 * exam to ExamQuestionView.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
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
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ExamDTO;
import cn.com.belterix.clover.manager.dto.ExamStd;
import cn.com.belterix.clover.manager.dto.ExamStds;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import java.util.ArrayList;

public class ExamStdsView extends BaseStackActivity implements AdapterView.OnItemClickListener,
		RefreshListView.OnTaskDoingListener {
	
	@Bind(R.id.listView)
	RefreshListView mListView;
	
	private HeaderView headerView;
	private ImageView btnBack;
	
	private AppContext appContext;
	private TweetService tweetService;
	private Resources res;
	
	private ExamStdsAdapter adapter;
	/**
	 * Holds the rows the list shows. The adapter reads it directly, and the shown code only
	 * changes it in place, so the adapter always sees the current contents.
	 */
	ArrayList<ExamStd> datas = new ArrayList<ExamStd>();
	private LayoutInflater inflater;
	private ExamDTO examDTO;
	private String headerTitle;
	private String classId;
	
	/**
	 * Keeps the latest request so that a later call to requestDatas can cancel it.
	 */
	private BaseTask<String, ExamStds> requestExamStdTask;

	private void requestDatas() {
        // Cancel a request that is still running before starting a new one
        if (requestExamStdTask != null) {
            if (requestExamStdTask.getStatus() == AsyncTask.Status.RUNNING && !requestExamStdTask.isCancelled()) {
                requestExamStdTask.cancel(true);
            }
        }

        // The task takes two params, the class id and the exam id as text, and doInBackground
        // parses the exam id back to a long.
        requestExamStdTask =
                new BaseTask<String, ExamStds>() {

                    @Override
                    protected ExamStds doInBackground(String... params) {
                        try {
                            String classId = params[0];
                            long examId = Long.parseLong(params[1]);
                            return tweetService
                                    .loadExamStds(classId, examId, mContext);
                        } catch (TweetException e) {
                            // Either service exception is wrapped as an AlbumConnectException and
                            // passed to publishProgress, and the task then returns null.
                            publishProgress(new AlbumConnectException(e.getMessage()));
                            e.printStackTrace();
                        } catch (HttpException e) {
                            publishProgress(new AlbumConnectException(e.getMessage()));
                            e.printStackTrace();
                        }

                        return null;
                    }
                };

        requestExamStdTask.setTaskListener(new BaseTask.TaskListener<ExamStds>() {

            @Override
            public void onSucess(ExamStds result) {
                // Only a successful result with a non-null list replaces the rows. An empty list
                // clears them without a toast, while a null result, a failed status or a null list
                // keeps the old rows and shows the no-data message.
                if(result != null && result.isSuccess() && result.getList() != null) {
                    datas.clear();
                    datas.addAll(result.getList());
                    adapter.notifyDataSetChanged();
                }else {
                    FoxToast.showToast(appContext, res.getString(R.string.no_data_msg),
                            Toast.LENGTH_SHORT);
                }
                // This runs on both branches, so the refresh animation ends whatever the result.
                mListView.refreshingDataComplete();
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                mListView.refreshingDataComplete();
                FoxToast.showWarning(appContext, res.getString(R.string.ex_network_error),
                        Toast.LENGTH_SHORT);
            }
        });

        // examDTO must be set before this call. Its id is sent as text, for example 42 becomes
        // "42", and the task parses it back to 42L.
        requestExamStdTask.execute(new String[]{classId,examDTO.getId()+""});
    }
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_stds_layout);
		appContext = (AppContext) getApplication();
		tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
		res = appContext.getResources();

		init();
		inflater = LayoutInflater.from(this);
		Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            examDTO = bundle.getParcelable("ExamDTO");
            // If the classId key is missing, this gives an empty string, not null.
            classId = bundle.getString("classId","");
            headerTitle = bundle.getString("HeaderTitle");
        }
        // This must come after the extras are read, because the header title is taken from them.
        initHeaderView(savedInstanceState);
		adapter = new ExamStdsAdapter();
		mListView.setAdapter(adapter);
		
		// This is the first load; later loads come from pull-to-refresh through refreshingData.
		requestDatas();
	}

	private void init() {
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		// The footer is removed because loadMoreData does nothing, so only refreshing reloads the
		// list.
		mListView.removeFooterView();

		mListView.setOnItemClickListener(this);
		mListView.setOnTaskDoingListener(this);
	}

    private void initHeaderView(Bundle savedInstanceState) {
        headerView = new HeaderView(this, ViewType.FROM_EXAM);
        headerView.onCreate(savedInstanceState);
        // Without a HeaderTitle extra, the fixed exam header string is used.
        if(headerTitle != null){
            headerView.setTitle(headerTitle);
        }else{
            headerView.setTitle(R.string.titile_exam_header);
        }
        btnBack = headerView.getRivBack();
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               ExamStdsView.this.finish();
            }
        });
        headerView.getTvClose().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resertStack();
            }
        });
    }

	@Override
	public void refreshingData(RefreshListView view) {
		requestDatas();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
	}

	/**
	 * Caches the name view for each row, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		private TextView tvName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count header rows, so they are shifted to indices in datas. With one
		// header view, position 3 maps to datas index 2.
		int mPosition = position - mListView.getHeaderViewsCount();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The student's uid and the exam are passed to ExamQuestionView, with StudentFlag set to
        // true.
        bundle.putLong("UID", datas.get(mPosition).getUid());
        bundle.putParcelable("ExamDTO", examDTO);
         bundle.putBoolean("StudentFlag", true);
        intent.putExtras(bundle);
        intent.setClass(this, ExamQuestionView.class);
        startActivity(intent);
	}
	
	private class ExamStdsAdapter extends BaseAdapter {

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no recycled view to reuse. Otherwise the holder
			// cached in the view's tag is used.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_exam_stds, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The holder is reused, so the name is set on every call to overwrite whatever the
			// recycled row showed before.
			holder.tvName.setText(datas.get(position).getName());
			return convertView;
		}

	}
}
