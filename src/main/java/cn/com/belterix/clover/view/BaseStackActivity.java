package cn.com.belterix.clover.view;

import android.app.Activity;
import android.os.Bundle;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of a stack of screens opened one from another (exam classes, students, questions).
 * {@link #resertStack()} closes every open screen of the stack at once, back to the screen that
 * opened the first of them.
 */
public class BaseStackActivity extends BaseActivity {

	private static final List<Activity> STACK = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		STACK.add(this);
	}

	@Override
	protected void onDestroy() {
		STACK.remove(this);
		super.onDestroy();
	}

	/** Finishes all open screens of the stack, this one included. */
	public void resertStack() {
		List<Activity> open = new ArrayList<Activity>(STACK);
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		STACK.clear();
	}
}
