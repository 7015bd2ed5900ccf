package cn.com.belterix.clover.common;

import android.content.pm.PackageManager;
import android.os.Process;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.widget.FoxToast;

/**
 * Runs a while after the camera was opened: when the app holds no camera permission, it shows the
 * given refusal message. There is one Runnable, so getInstance(0) can cancel a posted check.
 */
public class PerssionCheck implements Runnable {

	private static final PerssionCheck INSTANCE = new PerssionCheck();

	private int msgRes;

	private PerssionCheck() {
	}

	/** The one check; a non-zero msgRes sets the message it shows. */
	public static Runnable getInstance(int msgRes) {
		if (msgRes != 0) {
			INSTANCE.msgRes = msgRes;
		}
		return INSTANCE;
	}

	@Override
	public void run() {
		AppContext app = AppContext.getInstance();
		if (msgRes != 0 && app.checkPermission(android.Manifest.permission.CAMERA, Process.myPid(),
				Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			FoxToast.showWarning(app, msgRes, 1);
		}
	}
}
