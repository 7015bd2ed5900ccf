/*
 * A cancelable, title-less dialog whose whole content is an indeterminate spinning ProgressBar.
 */
package cn.com.belterix.clover.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框：只有一个转圈的进度条，可由返回键取消。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// Must be requested before setContentView; a later request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(true);
	}
}
