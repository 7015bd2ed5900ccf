/*
 * Lets the user pick a set of teachers to filter homework by. On create it copies any preselected
 * teachers passed in as TempTeachers. It then loads the full teacher list from HomeWorkService in
 * a background task and shows it with a tick on each selected row. Tapping a row toggles it in
 * tempSelectedDatas. The OK button returns that list as HWTeachers with result code 1005, while
 * back closes without a result.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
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
import cn.com.belterix.clover.manager.homeworkdto.HWTeacherSiftDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.ioc.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;

public class HomeWorkSiftActivity extends BaseActivity implements RefreshListView.OnTaskDoingListener{
	
	private RotateImageView headerBack;
	private TextView headerOk;
	private HeaderView headerView;
	
	private AppContext appContext;
	private LayoutInflater inflater;
	private TeacherAdapter adapter;
	
	private HomeWorkService homeWorkService;
	
	private BaseTask<Void, ArrayList<HWTeacherSiftDTO>> mTask;
	private ArrayList<HWTeacherSiftDTO> datas = new ArrayList<HWTeacherSiftDTO>();
	/**
	 * Current selection. It is checked with contains and remove, so matching rows in datas against
	 * teachers passed in from the caller relies on HWTeacherSiftDTO equality.
	 */
	private ArrayList<HWTeacherSiftDTO> tempSelectedDatas = new ArrayList<HWTeacherSiftDTO>();
	
	/**
	 * Must equal the code HomeWorkActivity checks for before reading HWTeachers.
	 */
	private static final int RESULT_HW_SIFT_VIEW = 1005;
	
	@Bind(R.id.listView)
	RefreshListView mListView;
	
	private void requestComplete() {
		mListView.refreshingDataComplete();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * There is no paging here, so the list is told there is no more data after each load.
	 */
	private void requestMoreComplete() {
		mListView.noMoreDataToBeLoaded();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_sift_list_layout);
		
		appContext = (AppContext)getApplication();
		homeWorkService = (HomeWorkService)BeanFactoryProxy.getBean("homeWorkService");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Starts from the caller's selection so reopening the filter keeps earlier choices.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			ArrayList<HWTeacherSiftDTO> tempTeachers = b.getParcelableArrayList("TempTeachers");
			tempSelectedDatas.clear();
			tempSelectedDatas.addAll(tempTeachers);
		}
		
		adapter = new TeacherAdapter();
		mListView.setAdapter(adapter);
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		// The footer is removed because this list never loads more.
		mListView.removeFooterView();
		mListView.setOnTaskDoingListener(this);
		mListView.setOnItemClickListener(new mOnItemClickListener());
		
		initHeader(savedInstanceState);
		
		requestHomeWorks();
	}
	
	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.tv_sort);
		headerBack = headerView.getRivBack();
		headerOk = headerView.getOperateTextView();
		headerOk.setVisibility(View.VISIBLE);
		headerOk.setText(R.string.tv_ok);
		
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        Bundle b = new Bundle();     
		        // The list is returned even when empty, and the caller treats an empty list as no
		        // filter.
		        b.putParcelableArrayList("HWTeachers", tempSelectedDatas);
		        intent.putExtras(b);
		        setResult(RESULT_HW_SIFT_VIEW, intent);
				finish();
			}
		});
	}
	
	private void requestHomeWorks() {
		executeRequestDataTask();
	}
	
	private void executeRequestDataTask() {
		
		// Cancels an unfinished load before starting another, for example on pull-to-refresh.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
			mTask.cancel(true);
        }
		
		this.mTask = new BaseTask<Void, ArrayList<HWTeacherSiftDTO>>() {
			@Override
			protected ArrayList<HWTeacherSiftDTO> doInBackground(Void... params) {
				ArrayList<HWTeacherSiftDTO> data = null;
				try {
					data = homeWorkService.loadHomeWorkSift(appContext.getHost().getId(),
							appContext);
				} catch (Exception e) {
					// Failures are published as an AlbumConnectException, and null is returned.
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<ArrayList<HWTeacherSiftDTO>>() {
			@Override
			public void onSucess(ArrayList<HWTeacherSiftDTO> result) {
				// A null or empty result keeps the old rows and shows a no-data toast.
				if (result != null && result.size() > 0) {
					datas.clear();
					datas.addAll(result);
				} else {
					FoxToast.showToast(getApplicationContext(), R.string.no_data_msg, Toast.LENGTH_SHORT);
				}
				// Both success and failure end the refresh animation and mark that no more data
				// follows.
				requestComplete();
				requestMoreComplete();
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				requestComplete();
				requestMoreComplete();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();
	}

	@Override
	public void refreshingData(RefreshListView view) {
		requestHomeWorks();
	}

	/**
	 * Left empty because this list has no paging.
	 */
	@Override
	public void loadMoreData(RefreshListView view) {
	}
	
	private class TeacherAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_sift, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.rb_checked = (ImageView) convertView.findViewById(R.id.rb_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(datas.get(position).getName());
			// Shows the tick only when this teacher is in the current selection.
			if (tempSelectedDatas.contains(datas.get(position))) {
				holder.rb_checked.setVisibility(View.VISIBLE);
			} else {
				holder.rb_checked.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	static class ViewHolder {
		private TextView tv_name;
		private ImageView rb_checked;
	}
	
	class mOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts the header rows to get the index into datas, and ignores the index just
			// past the data.
			int mPosition = position - mListView.getHeaderViewsCount();
			if(mPosition == datas.size())
				return;
			HWTeacherSiftDTO hwt = datas.get(mPosition);
			// Toggles membership, then redraws so the tick follows the selection.
			if (tempSelectedDatas.contains(hwt)) {
				tempSelectedDatas.remove(hwt);
			} else {
				tempSelectedDatas.add(hwt);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
}
