/*
 * Wraps a focusable PopupWindow that holds the inflated menu. show() drops it below the anchor,
 * and dismiss() closes it only when it is open. Item taps reach whatever listener is passed to
 * setItemClickListener; until that is called the items do nothing.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 班级相册"+"菜单：上传照片（item_pop_publish）、创建相册（item_pop_create），挂在按钮下方。
 */
public class PhotoOperPopup {

	private final View anchor;
	private final View content;
	private final PopupWindow popupWindow;

	public PhotoOperPopup(Activity activity, View anchor) {
		this.anchor = anchor;
		content = LayoutInflater.from(activity).inflate(R.layout.popup_photo_oper, null);
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background is set so that a tap outside can close the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	/** 两项共用一个点击监听，按 id 区分 */
	public void setItemClickListener(View.OnClickListener listener) {
		content.findViewById(R.id.item_pop_publish).setOnClickListener(listener);
		content.findViewById(R.id.item_pop_create).setOnClickListener(listener);
	}

	public void show() {
		// Unlike dismiss, this call is not guarded by isShowing.
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
