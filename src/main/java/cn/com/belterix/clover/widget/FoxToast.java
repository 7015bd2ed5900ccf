/*
 * Shows system toasts from any thread. Each public method resolves its text, then show()
 * normalises the duration and runs the toast on the main looper. The warning and exception
 * variants use the same default placement as showToast; only showExceptionAtBottom changes the
 * gravity.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 应用内统一的提示：普通提示、警告、异常三种，文字可为字符串或资源 id。
 * duration 可传 Toast.LENGTH_SHORT/LENGTH_LONG，或毫秒数（3 秒及以上按长提示）。
 */
public class FoxToast {

	/**
	 * Bound to the main looper, so runnables posted from worker threads run on the UI thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void showToast(Context context, String text, int duration) {
		show(context, text, duration, false);
	}

	public static void showToast(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration, false);
	}

	public static void showWarning(Context context, String text, int duration) {
		show(context, text, duration, false);
	}

	public static void showWarning(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration, false);
	}

	public static void showException(Context context, String text, int duration) {
		show(context, text, duration, false);
	}

	public static void showException(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration, false);
	}

	/** 显示在屏幕底部的异常提示 */
	public static void showExceptionAtBottom(Context context, String text, int duration) {
		show(context, text, duration, true);
	}

	private static void show(final Context context, final String text, int duration, final boolean bottom) {
		// LENGTH_SHORT or 2000 gives a short toast; LENGTH_LONG or 3500 gives a long one.
		final int length = (duration == Toast.LENGTH_LONG || duration >= 3000)
				? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Built with the application context rather than the context that was passed in.
				Toast toast = Toast.makeText(context.getApplicationContext(), text, length);
				if (bottom) {
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				toast.show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it is queued and
		// appears asynchronously.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			MAIN.post(r);
		}
	}
}
