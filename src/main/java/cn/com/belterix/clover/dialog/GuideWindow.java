package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * The first-run guide: a dimmed layer over the whole screen with a hint, shown over the given
 * view's window; a tap anywhere closes it.
 */
public class GuideWindow extends PopupWindow {

	private final View anchor;

	public GuideWindow(Activity activity, View anchor) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_guide, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.anchor = anchor;
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		getContentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** Shows the guide once the anchor is in a window (right away when it already is). */
	public void show() {
		if (anchor.getWindowToken() != null) {
			showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, 0);
		} else {
			anchor.post(new Runnable() {
				@Override
				public void run() {
					if (anchor.getWindowToken() != null) {
						showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, 0);
					}
				}
			});
		}
	}
}
