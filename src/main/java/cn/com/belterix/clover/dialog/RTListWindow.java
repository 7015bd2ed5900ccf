/*
 * Shows a dropdown popup of OperItem rows, half the screen wide, with its right edge lined up with
 * the anchor's right edge. setList swaps in the rows and the inner adapter redraws them. Row taps
 * go to the listener set through setOnItemClickListener.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.OperItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu that drops down from a header button (top right): one row per OperItem, icon and
 * text. A tap outside closes it; the item listener decides what a row does.
 */
public class RTListWindow extends PopupWindow {

	private final Activity activity;
	private final ListView listView;
	/**
	 * This field is never null, because setList turns a null list into an empty one; the list
	 * given is kept as it is, not copied.
	 */
	private List<OperItem> items = new ArrayList<OperItem>();

	public RTListWindow(Activity activity) {
		super(activity);
		this.activity = activity;
		listView = new ListView(activity);
		listView.setBackgroundColor(activity.getResources().getColor(R.color.white));
		// The adapter field is declared further down, but field initializers run before the
		// constructor body, so it is already set here.
		listView.setAdapter(adapter);
		setContentView(listView);
		// Half of the screen width in pixels, so 1080 px gives a 540 px menu.
		setWidth(activity.getResources().getDisplayMetrics().widthPixels / 2);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setList(List<OperItem> list) {
		items = list != null ? list : new ArrayList<OperItem>();
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** Drops the menu down below the anchor, at its right edge. */
	public void show(View anchor) {
		// The x offset moves the popup left by the difference in widths: a 100 px anchor and a 540
		// px window give -440, which lines up the two right edges.
		showAsDropDown(anchor, anchor.getWidth() - getWidth(), 0);
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public OperItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated only when the list has none to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_rt_list, parent, false);
			}
			OperItem item = items.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.iv_oper_icon);
			// A drawable id of 0 means the item has no icon, and the icon view is removed from the
			// layout so the text takes its place.
			if (item.getDrawableId() != 0) {
				icon.setImageResource(item.getDrawableId());
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.tv_oper_text)).setText(item.getStrId());
			return convertView;
		}
	};
}
