package cn.com.belterix.clover.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 可刷新、可加载更多的 ListView。刷新：startRefresh()、点击顶部提示或在顶部继续下拉；
 * 加载更多：点击底部提示或滑到底部。回调结束后由调用者 stopRefresh()/stopLoadMore()。
 * 顶部提示只在刷新中显示（getHeaderVisHeight() 大于 0）。
 */
public class IXListView extends ListView implements AbsListView.OnScrollListener {

	private final TextView header;
	private final TextView footer;
	private IXListViewRefreshListener refreshListener;
	private IXListViewLoadMore loadMoreListener;
	private boolean refreshEnabled;
	private boolean loadEnabled;
	private boolean refreshing;
	private boolean loading;
	private boolean loadFailed;
	private OnScrollListener userScrollListener;

	public IXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(pad, pad, pad, pad);
		header.setText(R.string.widget_list_refreshing);
		header.setVisibility(View.GONE);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(pad, pad, pad, pad);
		footer.setVisibility(View.GONE);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		refreshListener = listener;
		refreshEnabled = listener != null;
	}

	public void disablePullRefreash() {
		refreshEnabled = false;
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public void setPullLoadEnable(IXListViewLoadMore listener) {
		loadMoreListener = listener;
		loadEnabled = listener != null;
		loading = false;
		loadFailed = false;
		updateFooter();
	}

	public void disablePullLoad() {
		loadEnabled = false;
		loading = false;
		updateFooter();
	}

	/** 不在开始时自动刷新：保持顶部提示收起 */
	public void NotRefreshAtBegin() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	/** 显示刷新提示并回调 onRefresh（刷新中再调用不重复回调） */
	public void startRefresh() {
		if (refreshing || refreshListener == null) return;
		refreshing = true;
		header.setText(R.string.widget_list_refreshing);
		header.setVisibility(View.VISIBLE);
		refreshListener.onRefresh();
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	private void startLoadMore() {
		if (!loadEnabled || loading || refreshing || loadMoreListener == null) return;
		loading = true;
		loadFailed = false;
		updateFooter();
		loadMoreListener.onLoadMore();
	}

	public void stopLoadMore() {
		loading = false;
		updateFooter();
	}

	/** 加载更多失败：底部显示"加载失败，点击重试" */
	public void setLoadFailed() {
		loading = false;
		loadFailed = true;
		updateFooter();
	}

	public int getHeaderVisHeight() {
		return header.getVisibility() == View.VISIBLE ? Math.max(header.getHeight(), 1) : 0;
	}

	/** 刷新提示的高度（收起时为 0） */
	public int getHeaderHeight() {
		return header.getVisibility() == View.VISIBLE ? header.getHeight() : 0;
	}

	private void updateFooter() {
		if (!loadEnabled) {
			footer.setVisibility(View.GONE);
			return;
		}
		footer.setVisibility(View.VISIBLE);
		footer.setText(loading ? R.string.widget_list_loading_more
				: loadFailed ? R.string.widget_list_load_failed : R.string.widget_list_load_more);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
		if (scrollState == SCROLL_STATE_IDLE && !loadFailed
				&& getLastVisiblePosition() == getCount() - 1 && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// 在顶部继续下拉即刷新
		if (isTouchEvent && deltaY < 0 && refreshEnabled && getFirstVisiblePosition() == 0) {
			startRefresh();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
