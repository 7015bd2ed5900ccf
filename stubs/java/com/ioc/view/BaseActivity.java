// Replacement of the com.ioc.view base activity, written from its callers: a support-v4 FragmentActivity that binds @Bind fields with ButterKnife after setContentView.
package com.ioc.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;

/**
 * Base of the app's screens. Each setContentView binds the activity's @Bind fields and click
 * handlers (ButterKnife) to the new content. Set showTitleBar to false before setContentView for
 * a window without the system title bar.
 */
public class BaseActivity extends FragmentActivity {

	/** Whether the window keeps the system title bar; read by setContentView. */
	protected boolean showTitleBar = true;

	@Override
	public void setContentView(int layoutResID) {
		applyTitleBar();
		super.setContentView(layoutResID);
		ButterKnife.bind(this);
	}

	@Override
	public void setContentView(View view) {
		applyTitleBar();
		super.setContentView(view);
		ButterKnife.bind(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		applyTitleBar();
		super.setContentView(view, params);
		ButterKnife.bind(this);
	}

	private void applyTitleBar() {
		if (!showTitleBar) {
			try {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (RuntimeException e) {
				// Content was already set once; the window features cannot change any more.
			}
		}
	}
}
