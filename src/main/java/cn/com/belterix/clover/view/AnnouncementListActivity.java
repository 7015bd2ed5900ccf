/*
 * Shows a paged list of school announcements for one column, with a row of tabs for that column
 * and its child columns. onCreate reads the column from the "data" extra, builds the tabs and
 * starts a refresh. This activity is the list's refresh and load-more listener: onRefresh resets
 * page before calling requestData, and onLoadMore calls it directly. Each request captures its
 * page and column, and callbacks for a column that is no longer current are dropped. It also
 * observes MsgObservable so an announcement reported through message 34 gets its ydbj flag set in
 * the list.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.adapter.AnnouncementNewestAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AnnouncementApi;
import cn.com.belterix.clover.album.api.AnnouncementApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.AnnouncementClassify;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AnnouncementListActivity extends BaseActivity implements
		IXListViewRefreshListener, IXListViewLoadMore, Observer{
	
	@Bind(R.id.header_back)
	RotateImageView ivBack;
	@Bind(R.id.header_title)
	TextView tvTitle;
	@Bind(R.id.layout_top_container)
	LinearLayout layoutTopContainer;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	
	@Bind(R.id.listView)
	IXListView mListView;

	private AnnouncementApi api = new AnnouncementApiImpl();

	/**
	 * data is the column passed in; topList holds the tabs, with that column first and then its
	 * children.
	 */
	private AnnouncementClassify data = null;
	private List<AnnouncementClassify> topList = new ArrayList<AnnouncementClassify>();

	private List<SchoolAnnouncement> mList = new ArrayList<SchoolAnnouncement>();
	private AnnouncementNewestAdapter mAdapter;

	private final int PAGESIZE = 15;
	/**
	 * The last requested page, counted from 1. The value 0 means nothing has been requested since
	 * the last refresh.
	 */
	private int page = 0;
	private String columnId = null;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_list);
		Bundle bundle = getIntent().getExtras();
		// Without a column there is nothing to show, so the activity closes before building views
		// or registering as an observer.
		if(bundle != null && bundle.getSerializable("data") != null)
		{
			data = (AnnouncementClassify) bundle.getSerializable("data");
			columnId = data.getId();
			initView();
			setListener();
			MsgObservable.getInstance().addObserver(this);
		}
		else
		{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Runs even when onCreate finished early; java.util.Observable ignores deleting an
		// observer it does not hold.
		MsgObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	private void initView() 
	{
		tvTitle.setText(data.getText());
		initTopLayout();
		mAdapter = new AnnouncementNewestAdapter(this);
		mAdapter.setList(mList);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(this);
		mListView.setPullLoadEnable(this);
		// The refresh listener is this activity, whose onRefresh loads page 1.
		mListView.startRefresh();
	}

	private void setListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		errFreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.startRefresh();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts header views, so they are subtracted. For example, with one
				// header, position 1 maps to index 0.
				int index = position - mListView.getHeaderViewsCount();
				if (mList != null && mList.size() > index) 
				{
					SchoolAnnouncement item = mList.get(index);
					// The item is stamped with the column currently selected by the tabs before it
					// is passed to the detail screen.
					item.setColumnId(columnId);
					Intent intent = new Intent();
					intent.setClass(AnnouncementListActivity.this,
							AnnouncementDetailActivity.class);
					intent.putExtra("data", item);
					startActivity(intent);
				}
			}
		});
	}
	
	
	private void requestData() 
	{
		mListView.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		erroView.setVisibility(View.GONE);
		BaseTask<String, List<SchoolAnnouncement>> task = new BaseTask<String, List<SchoolAnnouncement>>() {
			@Override
			protected List<SchoolAnnouncement> doInBackground(
					String... params) {
				List<SchoolAnnouncement> schoolAnnouncement = null;
				try 
				{
					String columnId = params[0];
					String start = params[1];
					String pageSize = params[2];
					schoolAnnouncement = api.getSchoolAnnouncement("", columnId, start, pageSize);
				} 
				catch (Exception e) 
				{
					publishProgress(new AlbumConnectException(e));
				}
				return schoolAnnouncement;
			}
		};
		// Pre-increment: after a refresh page is 0, so this asks for page 1; when page 2 is
		// loaded, a load-more asks for 3.
		final int reqPage = ++page;
		final String reqColumnId = columnId;
		BaseTask.TaskListener<List<SchoolAnnouncement>> listener = new BaseTask.TaskListener<List<SchoolAnnouncement>>() {
			@Override
			public void onSucess(List<SchoolAnnouncement> result) 
			{
				// The user switched tabs while this request ran, so the result belongs to another
				// column. The indicators are left for the newer request to stop.
				if (!TextUtils.equals(reqColumnId, columnId))
				{
					return;
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (result == null || result.size() == 0) 
				{
					// An empty later page while rows exist just means the end was reached:
					// load-more is turned off and the rows stay.
					if (reqPage > 1 && !CollectionUtils.isEmpty(mList))
					{
						mListView.disablePullLoad();
						return;
					}
					mListView.setVisibility(View.GONE);
					nodataView.setVisibility(View.VISIBLE);
				} 
				else 
				{
					// A page shorter than 15 ends paging. For example, 7 rows turn load-more off,
					// while a full 15 turn it back on.
					if (result.size() < PAGESIZE) 
					{
						mListView.disablePullLoad();
					} 
					else 
					{
						mListView.setPullLoadEnable(AnnouncementListActivity.this);
					}
					// Page 1 replaces the rows, and later pages append to them.
					if (reqPage == 1) 
					{
						mList.clear();
					}
					mList.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				if (!TextUtils.equals(reqColumnId, columnId))
				{
					return;
				}
				// Rolls back the counter so the next load-more retries the same page. For example,
				// if page 3 fails, page becomes 2 and the next request asks for 3 again. This is
				// skipped if a newer request has already moved page.
				if (page == reqPage)
				{
					page--;
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// The error view appears only when there is nothing to show; otherwise the old
				// rows stay and only the toast appears.
				if (CollectionUtils.isEmpty(mList)) 
				{
					mListView.setVisibility(View.GONE);
					erroView.setVisibility(View.VISIBLE);
				}
				FoxToast.showWarning(AnnouncementListActivity.this, exception.getMessage(), 1000);
			}
		};
		task.setTaskListener(listener);
		// Parameter order must match doInBackground: params[0] is the column, [1] the page and [2]
		// the page size, all as strings.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, columnId, reqPage+"", PAGESIZE+"");
	}
	
	private void initTopLayout() 
	{
		layoutTopContainer.removeAllViews();
		topList.clear();
		topList.add(data);
		if(data.getChildren() != null)
			topList.addAll(data.getChildren());
		int width = UIhelper.getScreenWidth();
		// topList always contains data, so the size is at least 1 and the division is safe. For
		// example, a 1080 px screen with 3 tabs gives each tab a minimum width of 360; 5 or more
		// tabs get 100 each.
		if(topList.size() < 5)
		{
			width = width/topList.size();
		}
		else
		{
			width = 100;
		}
		for(int i = 0; i < topList.size(); i++)
		{
			String text = topList.get(i).getText();
			final String str = text.trim();
			View  view = View.inflate(this, R.layout.item_announcement_list_top, null);
			TextView bt = (TextView) view.findViewById(R.id.tv_name);
			bt.setMinWidth(width);
			bt.setText(str);
			// The first tab is the passed column itself, matching the initial columnId.
			if(i == 0)
			{
				bt.setSelected(true);
			}
			final int index = i;
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the selected state of every tab, so only the clicked one stays
					// marked.
					layoutTopContainer.dispatchSetSelected(false);
					v.setSelected(true);
					// Old rows are dropped first so the previous column's items are not shown
					// during the reload. columnId is set before startRefresh because requestData
					// reads the field; a refresh still running is stopped so that a new one starts.
					mList.clear();
					mAdapter.notifyDataSetChanged();
					columnId = topList.get(index).getId();
					tvTitle.setText(str);
					mListView.stopRefresh();
					mListView.startRefresh();
				}
			});
			layoutTopContainer.addView(view);
		}
	}
	
	/**
	 * 消息已读,刷新
	 */
	private void refreshReadAnnouncement(String id) 
	{
		// An empty id does nothing. Otherwise only the first row with a matching id gets ydbj set
		// to "1".
		if(!TextUtils.isEmpty(id))
		{
			for(SchoolAnnouncement info : mList)
			{
				if(id.equals(info.getId()))
				{
					info.setYdbj("1");
					break;
				}
			}
			if(mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		// Requests page + 1, because requestData increments page first.
		requestData();
	}

	@Override
	public void onRefresh() {
		// Resetting to 0 makes the next request page 1, whose success clears the old rows.
		page = 0;
		requestData();
	}

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof Message)
		{
			Message msg = (Message)data;
			// Only what 34 is handled, and its obj must be a SchoolAnnouncement; any other message
			// is ignored.
			switch(msg.what)
			{
			case 34:
				SchoolAnnouncement sa = (SchoolAnnouncement)msg.obj;
				if(sa != null)
				{
					refreshReadAnnouncement(sa.getId());
				}
				break;
			}
		}
	}
}
