/*
 * Shows the list of announcement categories and opens AnnouncementActivity with the category that
 * is tapped. The isCloud extra is read once in onCreate and passed to every api call. Each
 * pull-to-refresh runs requestData, which reloads the whole list on a background executor with no
 * paging. The task's listener then swaps the rows, shows the empty view, or shows the error view.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.adapter.AnnouncementMainAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AnnouncementApi;
import cn.com.belterix.clover.album.api.AnnouncementApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.AnnouncementOneClassify;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementMainActivity extends BaseActivity implements IXListViewRefreshListener {

	@Bind(R.id.header_back)
	RotateImageView ivBack;
	@Bind(R.id.header_title)
	TextView tvTitle;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	@Bind(R.id.listView)
	IXListView mListView;

	private AnnouncementApi api = new AnnouncementApiImpl();
	private List<AnnouncementOneClassify> mList = new ArrayList<AnnouncementOneClassify>();
	private AnnouncementMainAdapter mAdapter;

	/**
	 * Stays false when there are no extras; getBoolean also returns false when the key is missing.
	 */
	private boolean isCloud = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_main);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			isCloud = bundle.getBoolean("isCloud");
		}
		// Unlike the list screen, this one builds its views whether or not any extras were passed.
		initView(savedInstanceState);
		setListener();

	}

	private void initView(Bundle savedInstanceState) {
		tvTitle.setText(R.string.announcement_title);
		mAdapter = new AnnouncementMainAdapter(this);
		mAdapter.setList(mList);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(this);
		mListView.startRefresh();
	}

	private void setListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting header views and checking index >= 0 makes taps on a header row do
				// nothing.
				int index = position - mListView.getHeaderViewsCount();
				if (mList != null && index >= 0 && mList.size() > index) 
				{
					Intent intent = new Intent();
					intent.setClass(AnnouncementMainActivity.this, AnnouncementActivity.class);
					// The cast selects the Serializable overload of putExtra.
					intent.putExtra("data", (Serializable)mList.get(index));
					startActivity(intent);
				}
			}
		});
		errFreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.startRefresh();
			}
		});
	}

	private void requestData() 
	{
		mListView.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		erroView.setVisibility(View.GONE);
		BaseTask<String, List<AnnouncementOneClassify>> task = new BaseTask<String, List<AnnouncementOneClassify>>() {
			@Override
			protected List<AnnouncementOneClassify> doInBackground(
					String... params) {
				List<AnnouncementOneClassify> announcementClassify = null;
				try 
				{
					announcementClassify = api.getAnnouncementClassify(isCloud);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					publishProgress(new AlbumConnectException(e));
				}
				return announcementClassify;
			}
		};
		BaseTask.TaskListener<List<AnnouncementOneClassify>> listener = new BaseTask.TaskListener<List<AnnouncementOneClassify>>() {
			@Override
			public void onSucess(List<AnnouncementOneClassify> result) 
			{
				mListView.stopRefresh();
				// An empty result hides the list but leaves mList as it was.
				if (result == null || result.size() == 0) 
				{
					mListView.setVisibility(View.GONE);
					nodataView.setVisibility(View.VISIBLE);
				} 
				else 
				{
					// A successful load replaces every row rather than appending.
					mList.clear();
					mList.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				mListView.stopRefresh();
				// The error view appears only when nothing was loaded before; otherwise the old
				// rows stay and a toast appears.
				if (CollectionUtils.isEmpty(mList)) 
				{
					mListView.setVisibility(View.GONE);
					erroView.setVisibility(View.VISIBLE);
				}
				FoxToast.showWarning(AnnouncementMainActivity.this, exception.getMessage(), 1000);
			}
		};
		task.setTaskListener(listener);
		// No parameters are passed, because doInBackground takes everything it needs from fields.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	@Override
	public void onRefresh() {
		// Every refresh reloads the full category list.
		requestData();
	}
}
