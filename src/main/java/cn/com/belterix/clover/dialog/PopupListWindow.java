package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * A drop-down list (e.g. a class picker below a title): the caller gives the adapter, the size
 * and the row selector; a tap outside closes it.
 */
public class PopupListWindow extends PopupWindow {

	private final ListView listView;

	public PopupListWindow(Activity activity) {
		super(activity);
		listView = new ListView(activity);
		listView.setBackgroundColor(activity.getResources().getColor(R.color.white));
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/** The window's height in pixels, whatever the list holds. */
	public void setFixHeight(int height) {
		setHeight(height);
	}

	/** The drawable shown behind a touched row. */
	public void setSelector(int selectorRes) {
		listView.setSelector(selectorRes);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
