/*
 * Opens the search dialog over a simple list fragment's users. The dialog and its handler are
 * created on the first click and stored on the fragment, so later clicks reuse them. Each click
 * hides the fragment's header before showing the dialog. The dialog's sources are rebuilt from the
 * fragment's current mData each time the dialog asks for them, and item clicks go to a
 * SimpleSearchItemClickListener that receives this listener.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The search field of a SimpleListFragment: opens a search over the group's users (built once,
 * reused) and hides the page's header until the dialog closes.
 */
class SimpleSearchClickListener implements View.OnClickListener {
	final ContactFragmentManager.SimpleListFragment fragment;

	SimpleSearchClickListener(ContactFragmentManager.SimpleListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// A detached fragment has no activity to host the dialog, so the click is ignored.
		if (fragment.getActivity() == null) {
			return;
		}
		if (fragment.mDialog == null) {
			if (fragment.mHandler == null) {
				fragment.mHandler = new ContactFragmentManager.BaseDetailFragment.MHandler(fragment);
			}
			fragment.mDialog = new SearchDialog(fragment.getActivity(), fragment.mHandler) {
				@Override
				public List<ContactItem> getSources() {
					List<ContactItem> items = new ArrayList<ContactItem>();
					if (fragment.mData != null) {
						String baseUrl = SettingManager.getBaseUrl();
						for (User user : fragment.mData) {
							items.add(new ContactItem(user, baseUrl, fragment.mTitle));
						}
					}
					return items;
				}
			};
			fragment.mDialog.setOnItemClickListener(new SimpleSearchItemClickListener(this));
		}
		fragment.header.setVisibility(View.GONE);
		fragment.mDialog.show();
	}
}
