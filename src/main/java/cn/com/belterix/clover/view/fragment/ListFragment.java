package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.ioc.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh, load-more list page. The subclass gives the layout (holding an IXListView
 * with id {@code listview}) and the adapter over {@link #datas}; pages of {@link #pageLimit}
 * rows come back through {@link TaskListenerAdapter}: type 273 (refresh) replaces the rows, any
 * other type (272, load more) appends them. The first refresh starts when the view is built.
 *
 * @param <Result> the list type a page task returns
 * @param <Item> the row type
 */
public abstract class ListFragment<Result extends List<Item>, Item> extends BaseFragment
		implements IXListViewRefreshListener, IXListViewLoadMore {

	private static final int TYPE_REFRESH = 273;

	protected IXListView mListView;
	protected ArrayList<Item> datas = new ArrayList<Item>();
	/** Page being loaded, starting at 1. */
	protected int page = 1;
	protected int pageLimit = 20;
	protected AppContext app = AppContext.getInstance();

	private TextView emptyText;

	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutResId(), container, false);
		mListView = (IXListView) root.findViewById(R.id.listview);
		// The "no data" line sits in a footer, so it shows under the list's header when empty.
		FrameLayout footer = new FrameLayout(root.getContext());
		emptyText = new TextView(root.getContext());
		emptyText.setText(R.string.no_data_msg);
		emptyText.setGravity(Gravity.CENTER);
		int pad = (int) (24 * root.getResources().getDisplayMetrics().density);
		emptyText.setPadding(pad, pad, pad, pad);
		emptyText.setVisibility(View.GONE);
		footer.addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(footer, null, false);
		mListView.setAdapter(getAdapter());
		mListView.setPullRefreshEnable(this);
		mListView.setPullLoadEnable(this);
		mListView.startRefresh();
		return root;
	}

	/** Shows or hides the "no data" line. */
	public void updateEmptyStatus(boolean empty) {
		if (emptyText != null) {
			emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public abstract void onRefresh();

	@Override
	public abstract void onLoadMore();

	protected abstract int getLayoutResId();

	protected abstract BaseAdapter getAdapter();

	/**
	 * Puts a loaded page into the list: type 273 replaces the rows, others append. A page shorter
	 * than pageLimit ends load-more. A failed load-more gives its page back.
	 */
	public class TaskListenerAdapter implements BaseTask.TaskListener<Result> {

		private final int type;

		public TaskListenerAdapter(int type) {
			this.type = type;
		}

		@Override
		public void onSucess(Result result) {
			if (getActivity() == null) return;
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (type == TYPE_REFRESH) {
				datas.clear();
			}
			datas.addAll(result);
			if (result.size() < pageLimit) {
				mListView.disablePullLoad();
			} else {
				mListView.setPullLoadEnable(ListFragment.this);
			}
			getAdapter().notifyDataSetChanged();
			updateEmptyStatus(datas.isEmpty());
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			if (getActivity() == null) return;
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (type != TYPE_REFRESH && page > 1) {
				page--;
			}
			mListView.setLoadFailed();
			updateEmptyStatus(datas.isEmpty());
			if (exception.getMessage() != null) {
				FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
			}
		}
	}
}
