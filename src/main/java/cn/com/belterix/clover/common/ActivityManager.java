package cn.com.belterix.clover.common;

import android.app.Activity;

import java.util.Stack;

/**
 * A stack of the open screens of one flow (e.g. correcting homework student by student), so the
 * last one or all of them can be closed together.
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final Stack<Activity> activities = new Stack<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes and forgets the screen added last. */
	public void finishActivity() {
		if (!activities.isEmpty()) {
			Activity activity = activities.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Finishes and forgets every screen added. */
	public void finishAllActivity() {
		while (!activities.isEmpty()) {
			finishActivity();
		}
	}
}
