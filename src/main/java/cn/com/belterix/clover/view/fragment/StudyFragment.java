package cn.com.belterix.clover.view.fragment;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.manager.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The classroom tab for hosts who are not parents: the same app grid as ClassAppFragment, with
 * the study apps (homework, micro-lessons, activities) first. {@link #setCurrentItem(int)} opens
 * the entry at that place (0 = homework).
 */
public class StudyFragment extends ClassAppFragment {

	/** Index asked for before the fragment was attached; -1 for none. */
	private int pendingItem = -1;

	@Override
	protected List<ClassApp> defaultApps() {
		List<ClassApp> list = new ArrayList<ClassApp>();
		list.add(createApp(R.string.appliction_homework, Constants.APP_ID_HOMEWORK, R.drawable.ic_homework));
		list.add(createApp(R.string.view_weike_title, Constants.APP_TAG_ID_WEIKE, R.drawable.ic_weik));
		list.add(createApp(R.string.view_action_title, Constants.APP_ID_ACTIVITY, R.drawable.ic_activity));
		return list;
	}

	/** Opens the entry at index; waits for the fragment to be shown if it is not yet. */
	public void setCurrentItem(int index) {
		if (getActivity() == null || !isResumed()) {
			pendingItem = index;
			return;
		}
		List<ClassApp> items = appItems.isEmpty() ? defaultApps() : appItems;
		if (index >= 0 && index < items.size()) {
			openApp(items.get(index));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingItem >= 0) {
			int index = pendingItem;
			pendingItem = -1;
			setCurrentItem(index);
		}
	}
}
