/*
 * Shows a full-width list popup at the bottom of the parent's root view, with a cancel row that
 * closes it. Callers set the item texts with setInitAdapter and handle picks through
 * setListViewItemListener; a pick does not close the popup unless the listener calls dismiss.
 */
package cn.com.belterix.clover.widget;

import java.util.List;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 底部弹出的选项列表（如拍照/相册），点击某项由调用者处理，"取消"关闭弹窗。
 */
public class BottomPopuWindow {

	protected final Activity activity;
	private final View parent;
	private final PopupWindow popupWindow;
	private final ListView listView;

	public BottomPopuWindow(Activity activity, View parent) {
		this.activity = activity;
		this.parent = parent;
		View content = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_list, null);
		listView = (ListView) content.findViewById(R.id.item_bottom_pup_list);
		content.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	/** 设置选项文字 */
	public void setInitAdapter(List<String> items) {
		// Each call installs a new adapter, replacing any earlier items.
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
	}

	public void setListViewItemListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void show() {
		if (!popupWindow.isShowing()) {
			// Anchored to the root view, so the popup sits at the bottom of the window whatever
			// view was passed. The isShowing check keeps a second call from showing it twice.
			popupWindow.showAtLocation(parent.getRootView(), Gravity.BOTTOM, 0, 0);
		}
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
