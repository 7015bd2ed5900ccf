// Replacement of base-adapter-helper's QuickAdapter, written from its callers: a BaseAdapter that binds rows through BaseAdapterHelper.
package com.joanzapata.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over the caller's own list: it reads that list directly, so a caller that changes the
 * list calls notifyDataSetChanged. Each row is inflated once from one layout (or, with a
 * {@link MultiItemTypeSupport}, from the layout of its kind), keeps its {@link BaseAdapterHelper}
 * in its tag, and is filled by {@link #convert}.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;
    protected MultiItemTypeSupport<T> multiItemSupport;
    /** The support's kinds, numbered 0.. in order of first use, as ListView needs. */
    private final Map<Integer, Integer> kinds = new HashMap<Integer, Integer>();

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public QuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemSupport) {
        this(context, -1, data);
        this.multiItemSupport = multiItemSupport;
    }

    /** Fills the row of item with the helper's setters. */
    protected abstract void convert(BaseAdapterHelper helper, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return multiItemSupport != null ? Math.max(1, multiItemSupport.getViewTypeCount()) : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (multiItemSupport == null) {
            return 0;
        }
        int kind = multiItemSupport.getItemViewType(position, data.get(position));
        Integer index = kinds.get(kind);
        if (index == null) {
            index = Math.min(kinds.size(), getViewTypeCount() - 1);
            kinds.put(kind, index);
        }
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int layoutId = multiItemSupport != null ? multiItemSupport.getLayoutId(position, item) : layoutResId;
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutId, position);
        helper.setAssociatedObject(item);
        convert(helper, item);
        return helper.getView();
    }
}
