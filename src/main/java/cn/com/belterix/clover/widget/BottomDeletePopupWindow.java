/*
 * Shows a full-width popup at the bottom of the given parent with delete-friend and cancel items.
 * Their clicks go to the activity when it implements View.OnClickListener; otherwise the items get
 * no listener. Neither item closes the popup by itself, so the handler must call hide.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 底部"删除好友 / 取消"弹窗；两项的点击交给 Activity 的 onClick（ll_delete_friend、ll_cancel）。
 */
public class BottomDeletePopupWindow {

	private final View parent;
	private final PopupWindow popupWindow;

	public BottomDeletePopupWindow(Activity activity, View parent) {
		this.parent = parent;
		View content = LayoutInflater.from(activity).inflate(R.layout.popup_delete_friend, null);
		View.OnClickListener l = activity instanceof View.OnClickListener
				? (View.OnClickListener) activity : null;
		content.findViewById(R.id.ll_delete_friend).setOnClickListener(l);
		content.findViewById(R.id.ll_cancel).setOnClickListener(l);
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background; with focusable true and outside touch allowed, a tap outside
		// closes the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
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
