/*
 * Shows a small text popup centred just above an anchor view, closing on an outside tap. The
 * caller sets the text and its click handler, may reveal a second passcode-reset item, and can
 * register a listener that runs whenever the popup closes, by dismiss or by an outside tap.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 长按弹出的小浮窗（默认"复制"），显示在被长按的控件上方。
 */
public class CopyPopuWindow {

	/** 浮窗关闭时回调 */
	public interface WindowDismissListener {
		void dismiss();
	}

	private final View anchor;
	private final PopupWindow popupWindow;
	private final TextView tvText;
	private final TextView tvPasscodeReset;
	private WindowDismissListener dismissListener;

	public CopyPopuWindow(Activity activity, View anchor) {
		this.anchor = anchor;
		View content = LayoutInflater.from(activity).inflate(R.layout.popup_copy, null);
		tvText = (TextView) content.findViewById(R.id.popup_copy_text);
		tvPasscodeReset = (TextView) content.findViewById(R.id.popup_copy_passcode_reset);
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.dismiss();
				}
			}
		});
	}

	public void setTvText(String text) {
		tvText.setText(text);
	}

	public void setTvOnClickListener(View.OnClickListener listener) {
		tvText.setOnClickListener(listener);
	}

	/** "找回密码"一项：调用者取用时才显示 */
	public TextView getPasscodeResetText() {
		tvPasscodeReset.setVisibility(View.VISIBLE);
		return tvPasscodeReset;
	}

	public void setDismissListener(WindowDismissListener listener) {
		this.dismissListener = listener;
	}

	public void show() {
		View content = popupWindow.getContentView();
		// Measured unconstrained because the popup is not laid out yet and its size is needed to
		// place it.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int xoff = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
		// showAsDropDown places the popup below the anchor, so it is moved up by both heights;
		// e.g. a 200×60 anchor and a 100×40 popup give xoff 50 and yoff -100, putting the popup
		// right above the anchor and centred.
		int yoff = -anchor.getHeight() - content.getMeasuredHeight();
		popupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
