package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.joanzapata.android.BaseAdapterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: one row layout, rows filled by {@link #convert}, the list
 * kept by reference (the screens change it and call notifyDataSetChanged).
 */
abstract class SimpleListAdapter<T> extends BaseAdapter {

	protected final Context mContext;
	private final int layoutId;
	protected List<T> mList = new ArrayList<T>();

	SimpleListAdapter(Context context, int layoutId, List<T> list) {
		this.mContext = context;
		this.layoutId = layoutId;
		if (list != null) {
			mList = list;
		}
	}

	/** Shows list (null shows nothing) and redraws. */
	public void setList(List<T> list) {
		mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(mContext, convertView, parent, layoutId, position);
		T item = getItem(position);
		helper.setAssociatedObject(item);
		convert(helper, item, position);
		return helper.getView();
	}

	/** Fills the row of item at position. */
	protected abstract void convert(BaseAdapterHelper helper, T item, int position);

	static String text(String s) {
		return s == null ? "" : s;
	}
}
