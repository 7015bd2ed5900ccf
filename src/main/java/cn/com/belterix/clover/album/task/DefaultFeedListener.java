package cn.com.belterix.clover.album.task;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * Shows a spinner in a popup centred over the window of the given view while a task runs. Nothing
 * is shown when the view is not attached to a window.
 */
public class DefaultFeedListener implements FeedListener {

	private final View anchor;
	private PopupWindow window;

	public DefaultFeedListener(View anchor) {
		this.anchor = anchor;
	}

	@Override
	public void showProgress() {
		if (anchor == null || anchor.getWindowToken() == null) {
			return;
		}
		if (window == null) {
			ProgressBar bar = new ProgressBar(anchor.getContext());
			window = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (!window.isShowing()) {
			window.showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void close() {
		if (window != null && window.isShowing()) {
			try {
				window.dismiss();
			} catch (IllegalArgumentException e) {
				// the window was already removed with its activity
			}
		}
	}
}
