package cn.com.belterix.clover.adapter;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Switches the tab fragments of a screen inside one container as the tabs (the children of a
 * LinearLayout, tab i showing fragment i) are tapped: the current tab's view is selected, the
 * others not; fragments are added on their first showing and hidden/shown afterwards (a shown
 * one that was already added gets onResume, the hidden one onPause). Starts on tab 0. A second
 * tap on the current tab within {@link #DOUBLE_CLICK_TIME} ms is reported as a double click.
 */
public class FragmentTabAdapter implements View.OnClickListener {

	private static final long DOUBLE_CLICK_TIME = 500;

	private final FragmentActivity activity;
	private final List<Fragment> fragments;
	private final int fragmentContentId;
	private final LinearLayout tabs;
	private int currentTab = -1;
	private long lastClickTime;
	private OnDoubleClickLister doubleClickListener;
	private OnRgsExtraCheckedChangedListener checkedChangedListener;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int fragmentContentId, LinearLayout tabs) {
		this.activity = activity;
		this.fragments = fragments;
		this.fragmentContentId = fragmentContentId;
		this.tabs = tabs;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setOnClickListener(this);
		}
		toPage(0);
	}

	@Override
	public void onClick(View v) {
		int index = tabs.indexOfChild(v);
		if (index < 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (index == currentTab) {
			if (now - lastClickTime < DOUBLE_CLICK_TIME && doubleClickListener != null) {
				doubleClickListener.onDoubleClick(v, index);
				lastClickTime = 0;
			} else {
				lastClickTime = now;
			}
			return;
		}
		lastClickTime = now;
		toPage(index);
	}

	/** Shows tab index (ignored when out of range); the listener hears of it before and after. */
	public void toPage(int index) {
		if (index < 0 || index >= fragments.size() || index >= tabs.getChildCount()) {
			return;
		}
		int checkedId = tabs.getChildAt(index).getId();
		if (checkedChangedListener != null) {
			checkedChangedListener.onPreChecked(checkedId);
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			if (i == index) {
				if (f.isAdded()) {
					ft.show(f);
					if (i != currentTab && f.isResumed()) {
						f.onResume();
					}
				} else {
					ft.add(fragmentContentId, f);
				}
			} else if (f.isAdded() && !f.isHidden()) {
				if (i == currentTab && f.isResumed()) {
					f.onPause();
				}
				ft.hide(f);
			}
		}
		ft.commitAllowingStateLoss();
		currentTab = index;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == index);
		}
		if (checkedChangedListener != null) {
			checkedChangedListener.OnRgsExtraCheckedChanged(tabs, checkedId, index);
		}
	}

	public void setDoubleClickListener(OnDoubleClickLister listener) {
		this.doubleClickListener = listener;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.checkedChangedListener = listener;
	}

	/** A tab tapped twice in a row. */
	public interface OnDoubleClickLister {
		void onDoubleClick(View v, int index);
	}

	/** Told before a tab is shown (onPreChecked) and after (with the tab's view id and index). */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(LinearLayout ll, int checkedId, int index);

		void onPreChecked(int checkedId);
	}
}
