package cn.com.belterix.clover.view.fragment;

import android.view.View;

/**
 * The search field of a TreeListFragment: opens a TreeSearchDialog over every user of the tree
 * (built once, reused) and hides the page's header until the dialog closes.
 */
class TreeSearchClickListener implements View.OnClickListener {
	final ContactFragmentManager.TreeListFragment fragment;

	TreeSearchClickListener(ContactFragmentManager.TreeListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.getActivity() == null) {
			return;
		}
		if (fragment.mDialog == null) {
			if (fragment.mHandler == null) {
				fragment.mHandler = new ContactFragmentManager.BaseDetailFragment.MHandler(fragment);
			}
			fragment.mDialog = new TreeSearchDialog(this, fragment.getActivity(), fragment.mHandler);
			fragment.mDialog.setOnItemClickListener(new TreeSearchItemClickListener(this));
		}
		fragment.header.setVisibility(View.GONE);
		fragment.mDialog.show();
	}
}
