/*
 * Turns the list's pull-to-refresh and pull-for-more callbacks into page requests that run on
 * AsyncTask's thread pool. onRefresh resets the page counter and reuses onLoadMore, which asks the
 * subclass's request for page + 1. The task listener then merges the reply into the items list
 * that the adapter shows. The page field advances only after a reply that reports success, so a
 * failed or refused load asks for the same page again next time. A running task is cancelled
 * before the next one is built.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.PagedReply;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import java.util.List;

/**
 * Loads the pages of a paged list screen (view_paged_list) as its list asks: a refresh loads the
 * first page in place of the items, a pull for more the next page after them; a short page ends
 * the pulls for more, and the empty tip shows while there are no items.
 */
abstract class PagedListLoader<T> implements IXListViewRefreshListener, IXListViewLoadMore {

	private final Activity activity;
	private final IXListView listView;
	private final TextView tvEmpty;
	private final List<T> items;
	private final BaseAdapter adapter;
	private final int limit;
	private BaseTask<Void, PagedReply<T>> listTask;
	/**
	 * Last page loaded. A value of 0 means none yet, so the next request is for page 1.
	 */
	private int page = 0;

	PagedListLoader(Activity activity, IXListView listView, TextView tvEmpty, List<T> items, BaseAdapter adapter,
			int limit) {
		this.activity = activity;
		this.listView = listView;
		this.tvEmpty = tvEmpty;
		this.items = items;
		this.adapter = adapter;
		this.limit = limit;
		// This loader is both listeners. setPullLoadEnable is called again after each full page
		// because disablePullLoad switches pulls for more off.
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
	}

	/** The page (counted from 1) of limit items, asked on a background thread. */
	protected abstract PagedReply<T> request(int page, int limit) throws AlbumConnectException;

	@Override
	public void onRefresh() {
		// Resetting to 0 makes onLoadMore ask for page 1, and a successful page 1 clears items
		// before adding to them.
		page = 0;
		onLoadMore();
	}

	@Override
	public void onLoadMore() {
		if (listTask != null && listTask.getStatus() == AsyncTask.Status.RUNNING) {
			listTask.cancel(true);
		}
		// Captured as a final value so that the background request and both callbacks see the page
		// this task was started for, even if page changes meanwhile.
		final int nextPage = page + 1;
		listTask = new BaseTask<Void, PagedReply<T>>() {
			@Override
			protected PagedReply<T> doInBackground(Void... params) {
				try {
					return request(nextPage, limit);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		listTask.setTaskListener(new BaseTask.TaskListener<PagedReply<T>>() {
			@Override
			public void onSucess(PagedReply<T> result) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (!result.isSuccess()) {
					FoxToast.showWarning(activity,
							result.getMsg() != null ? result.getMsg() : activity.getString(R.string.fail_msg), 1000);
					return;
				}
				List<T> list = result.getList();
				if (nextPage == 1) {
					items.clear();
				}
				if (list != null) {
					items.addAll(list);
				}
				page = nextPage;
				// A page shorter than limit is taken as the last one. With limit 20, a reply of 13
				// items turns pulls for more off, and a reply of 20 keeps them on.
				if (list == null || list.size() < limit) {
					listView.disablePullLoad();
				} else {
					listView.setPullLoadEnable(PagedListLoader.this);
				}
				tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException exce) {
				listView.stopRefresh();
				// Only a failed pull for more (page 2 or later) marks the footer as failed. A
				// failed first page just stops the loading indicator.
				if (nextPage > 1) {
					listView.setLoadFailed();
				} else {
					listView.stopLoadMore();
				}
				FoxToast.showWarning(activity, R.string.ex_network_error, 1000);
			}
		});
		listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
