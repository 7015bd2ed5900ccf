/*
 * Runs the paged loading shared by the group notice, file and album lists. onCreate reads the
 * group, builds the list and starts a refresh. onRefresh resets the page counter and onLoadMore
 * keeps it, and both call load, which fetches page+1 in a background task through the subclass's
 * loadPage and parses it with getPageType. On success the rows replace or extend the protected
 * items list that the subclass adapters read, and the page counter advances. Subclasses supply the
 * title, the fetch, the Gson type and one adapter.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the group's notice, file and album pages: the group comes as "key_forum_dto"
 * (ForumDTO); its rows load page by page from the server (pull to refresh, load more), and a
 * screen without the extra closes at once.
 *
 * @param <T> the row type, parsed by Gson from the JSON array the server sends
 */
abstract class GroupForumListActivity<T> extends BaseActivity implements IXListViewRefreshListener, IXListViewLoadMore {

	/**
	 * Rows per request; a page shorter than this is taken as the last one.
	 */
	protected static final int PAGE_LIMIT = 20;

	protected final GroupApiImpl groupApi = new GroupApiImpl();
	/**
	 * Shared with the subclass adapters, which read it for their counts and rows; only load's
	 * success handler changes it.
	 */
	protected final List<T> items = new ArrayList<T>();
	protected AppContext appContext;
	protected ForumDTO forumDTO;
	protected IXListView listView;
	protected TextView tvTitle;
	private TextView tvEmpty;
	/**
	 * The last load started, kept so that a new load can cancel it if it is still running.
	 */
	private BaseTask<Void, List<T>> task;
	/**
	 * Number of the last page loaded successfully; 0 before any, so requested pages start at 1.
	 */
	private int page = 0;

	/** The title of the page. */
	protected abstract int getTitleRes();

	/** The raw JSON array of one page. */
	protected abstract String loadPage(int page, int limit) throws Exception;

	/** The Gson type of a page: List&lt;T&gt;. */
	protected abstract Type getPageType();

	/**
	 * Must return the same instance on every call, because it is also used to notify the list
	 * after each page.
	 */
	protected abstract BaseAdapter getAdapter();

	/** Reads the screen's own extras; false closes it. */
	protected boolean readExtras() {
		// Called after forumDTO is set but before any view exists, so an override may read
		// forumDTO but not touch views.
		return true;
	}

	/** A tap on the row of item. */
	protected void onItemClick(T item, int index) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forumDTO = getIntent().getParcelableExtra("key_forum_dto");
		// Finishing here returns before setContentView, so no views or listView exist afterwards;
		// subclass onCreate code after super must check for that.
		if (forumDTO == null || !readExtras()) {
			finish();
			return;
		}
		appContext = AppContext.getInstance();
		setContentView(R.layout.view_paged_list);
		tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(getTitleRes());
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.no_data_msg);
		listView = (IXListView) findViewById(R.id.listView);
		listView.setAdapter(getAdapter());
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's position counts its header views: with one header, position 3 is
				// index 2. Taps on headers or footers fall outside the range and are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < items.size()) {
					GroupForumListActivity.this.onItemClick(items.get(index), index);
				}
			}
		});
		// This refresh is the screen's first load.
		listView.startRefresh();
	}

	@Override
	public void onRefresh() {
		// Page 0 makes load ask for page 1, and the success handler then clears the old rows.
		page = 0;
		load();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	private void load() {
		// Only one load at a time: a running task is cancelled, with its thread interrupted,
		// before a new one replaces it.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		// page advances only in onSucess, so a failed load-more asks for the same page again. With
		// page 2 loaded, a load-more asks for 3; if that fails, page stays 2 and the next try asks
		// for 3 again.
		final int nextPage = page + 1;
		task = new BaseTask<Void, List<T>>() {
			@Override
			protected List<T> doInBackground(Void... params) {
				try {
					String json = loadPage(nextPage, PAGE_LIMIT);
					List<T> list = null;
					// A response that is not JSON, or that Gson parses to null, becomes an empty
					// page and not an error.
					if (StringUtils.isJson(json)) {
						list = new Gson().fromJson(json, getPageType());
					}
					return list == null ? new ArrayList<T>() : list;
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<T>>() {
			@Override
			public void onSucess(List<T> result) {
				listView.stopRefresh();
				listView.stopLoadMore();
				// Page 1 replaces all rows; later pages append to them.
				if (nextPage == 1) {
					items.clear();
				}
				items.addAll(result);
				page = nextPage;
				// A full page keeps load-more on and a short one turns it off: 20 rows keeps it
				// on, 7 turns it off. When the total is a multiple of 20, one more request returns
				// an empty page before it turns off.
				if (result.size() < PAGE_LIMIT) {
					listView.disablePullLoad();
				} else {
					listView.setPullLoadEnable(GroupForumListActivity.this);
				}
				// The empty label shows only when no rows are left at all.
				tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				getAdapter().notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setLoadFailed();
				// A failed load leaves the rows already shown in place.
				tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				FoxToast.showException(GroupForumListActivity.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}
}
