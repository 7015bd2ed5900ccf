/*
 * Serves a fixed grid of bundled cover drawables plus one trailing add cell. Captions come from
 * the preview_name_list string array, matched to the pictures by index. getItem gives the drawable
 * id for a picture cell and null for the add cell.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * The cover pictures to choose from (in the order PreviewActivity takes them by position),
 * then a last cell that adds one's own picture.
 */
public class ChangeAdapter extends BaseAdapter {

	/**
	 * Grid position i shows entry i, so with these eight entries positions 0 to 7 are pictures and
	 * position 8 is the add cell; reordering them changes what each position means.
	 */
	private static final int[] PICTURES = { R.drawable.preview_backgroud_1, R.drawable.preview_backgroud_2,
			R.drawable.preview_backgroud_3, R.drawable.preview_backgroud_4, R.drawable.preview_backgroud_5,
			R.drawable.preview_backgroud_6, R.drawable.preview_backgroud_7, R.drawable.preview_backgroud_8 };

	private final Context context;
	private final String[] names;

	public ChangeAdapter(Context context) {
		this.context = context;
		this.names = context.getResources().getStringArray(R.array.preview_name_list);
	}

	/** Number of cells, the add cell included. */
	public int getTotalItem() {
		return getCount();
	}

	@Override
	public int getCount() {
		// The extra one is the add cell, so eight pictures give a count of nine.
		return PICTURES.length + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < PICTURES.length ? PICTURES[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, R.layout.item_change_background, position);
		ImageView image = helper.getView(R.id.item_change_picture);
		TextView name = helper.getView(R.id.item_change_name);
		if (position < PICTURES.length) {
			image.setImageResource(PICTURES[position]);
			// A captions array shorter than PICTURES leaves the remaining pictures unnamed instead
			// of throwing.
			name.setText(position < names.length ? names[position] : "");
		} else {
			// Both branches set the image and the caption, because a recycled cell may still hold
			// another position's picture or name.
			image.setImageResource(R.drawable.icon_addpic_unfocused);
			name.setText("");
		}
		return helper.getView();
	}
}
