/*
 * Inflates a popup with two choice rows and a cancel row, labels the rows from a string array and
 * shows a check mark beside the current setting. Clicks are not handled here. They go to the
 * activity when it implements View.OnClickListener, and the activity can then call noticeRefresh
 * and hide. The popup starts with setting 0 checked.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 群消息设置弹窗："接收并提醒"（设置值 0）与"不接收消息"（设置值 2）两行加"取消"；
 * 行点击交给 Activity 的 onClick（Activity 实现 View.OnClickListener 时）。
 */
public class GroupSettingPopupWindow {

	private final View parent;
	private final PopupWindow popupWindow;
	private final View checkReceiveAlert;
	private final View checkUnreceive;

	public GroupSettingPopupWindow(Activity activity, View parent) {
		this.parent = parent;
		View content = LayoutInflater.from(activity).inflate(R.layout.popup_group_setting, null);
		// Only the first and last entries are used, so the array must not be empty; with a single
		// entry both rows show the same text.
		String[] names = activity.getResources().getStringArray(R.array.group_msg_setting_arrary);
		((TextView) content.findViewById(R.id.tv_receive_alert)).setText(names[0]);
		((TextView) content.findViewById(R.id.tv_unreceive)).setText(names[names.length - 1]);
		checkReceiveAlert = content.findViewById(R.id.check_receive_alert);
		checkUnreceive = content.findViewById(R.id.check_unreceive);
		// If the activity is not a listener, null is set and the three rows react to no taps.
		View.OnClickListener l = activity instanceof View.OnClickListener
				? (View.OnClickListener) activity : null;
		content.findViewById(R.id.ll_receive_alert).setOnClickListener(l);
		content.findViewById(R.id.ll_unreceive).setOnClickListener(l);
		content.findViewById(R.id.ll_cancel).setOnClickListener(l);
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		noticeRefresh(0);
	}

	/** 按当前设置值打勾：0 接收并提醒，2 不接收；其他值两行都不打勾 */
	public void noticeRefresh(int set) {
		// INVISIBLE rather than GONE keeps the row layout stable when the mark moves. For a value
		// of 1, both marks are hidden.
		checkReceiveAlert.setVisibility(set == 0 ? View.VISIBLE : View.INVISIBLE);
		checkUnreceive.setVisibility(set == 2 ? View.VISIBLE : View.INVISIBLE);
	}

	public void show() {
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	public void hide() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
