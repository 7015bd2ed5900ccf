/*
 * A ListView with a text header for refreshing and a text footer for loading more, driven by four
 * flags: refreshing, loadingMore, existMoreData and footerAdded. A refresh starts from a header
 * tap or a downward overscroll at the top, and refreshing stays set until refreshingDataComplete.
 * Loading more starts from a footer tap or an idle scroll to the last row; it is blocked while
 * refreshing or already loading, when there is no more data, or when the footer has been removed.
 * The caller's OnTaskDoingListener does the work and reports back through the completion methods,
 * which also reset the header and footer text.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 带刷新头和加载更多脚的 ListView。刷新：点击刷新头或在顶部继续下拉；加载更多：滑到底部或点击脚。
 * 任务做完由调用者 refreshingDataComplete()/loadMoreDataComplete()/noMoreDataToBeLoaded()。
 * 调用者另设滚动监听时，需把 onScroll/onScrollStateChanged 转给本控件。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnTaskDoingListener {
		void refreshingData(RefreshListView listView);

		void loadMoreData(RefreshListView listView);
	}

	private final TextView header;
	private final TextView footer;
	/**
	 * Mirrors whether the footer is currently attached; removeFooterView and ensureFooter keep it
	 * in step.
	 */
	private boolean footerAdded = true;
	private OnTaskDoingListener listener;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean existMoreData = true;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(pad, pad, pad, pad);
		header.setText(R.string.widget_list_pull_refresh);
		header.setVisibility(View.GONE);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefreshing();
			}
		});
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(pad, pad, pad, pad);
		footer.setText(R.string.widget_list_load_more);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadingMore();
			}
		});
		// Passing false marks the header and footer as non-selectable list entries.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnTaskDoingListener(OnTaskDoingListener listener) {
		this.listener = listener;
	}

	public void showHeaderView() {
		header.setVisibility(View.VISIBLE);
	}

	/** 刷新头显示"正在刷新" */
	public void startLoadingAnimation() {
		refreshing = true;
		header.setVisibility(View.VISIBLE);
		header.setText(R.string.widget_list_refreshing);
	}

	private void startRefreshing() {
		// Ignores repeat triggers while a refresh is running, which matters because the overscroll
		// path fires many times during one drag; without a listener nothing happens.
		if (refreshing || listener == null) return;
		startLoadingAnimation();
		listener.refreshingData(this);
	}

	public void refreshingDataComplete() {
		refreshing = false;
		header.setText(R.string.widget_list_pull_refresh);
		header.setVisibility(View.GONE);
	}

	/** 去掉加载更多脚（之后 loadMoreDataComplete 会再加回） */
	public void removeFooterView() {
		// The flag prevents the footer from being removed twice.
		if (footerAdded) {
			removeFooterView(footer);
			footerAdded = false;
		}
	}

	private void ensureFooter() {
		if (!footerAdded) {
			addFooterView(footer, null, false);
			footerAdded = true;
		}
	}

	public void setExistMoreData(boolean existMoreData) {
		this.existMoreData = existMoreData;
	}

	public void setLoadingMoreDataState(boolean loading) {
		loadingMore = loading;
		// While the footer is detached, only the flag changes; the text is set again when a
		// completion method reattaches the footer.
		if (footerAdded) {
			// Priority order: loading text first, then load more if more data exists, otherwise no
			// more.
			footer.setText(loading ? R.string.widget_list_loading_more
					: existMoreData ? R.string.widget_list_load_more : R.string.widget_list_no_more);
		}
	}

	public void loadMoreDataComplete() {
		// Assumes more data may follow; callers that received the last page use
		// noMoreDataToBeLoaded instead.
		existMoreData = true;
		ensureFooter();
		setLoadingMoreDataState(false);
	}

	public void noMoreDataToBeLoaded() {
		existMoreData = false;
		ensureFooter();
		setLoadingMoreDataState(false);
	}

	private void startLoadingMore() {
		if (!existMoreData || loadingMore || refreshing || listener == null || !footerAdded) return;
		setLoadingMoreDataState(true);
		listener.loadMoreData(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last position visible and at least one row besides
		// the header and footer. Example: header, 10 rows and footer give a count of 12, so seeing
		// position 11 starts loading. Header and footer alone give a count of 2, which is not
		// above 2.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// deltaY below zero at position 0 means the user keeps pulling down at the top; the header
		// is position 0 even while it is GONE.
		if (isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0) {
			startRefreshing();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
