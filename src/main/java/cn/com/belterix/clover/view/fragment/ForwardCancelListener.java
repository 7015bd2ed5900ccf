package cn.com.belterix.clover.view.fragment;

import android.content.DialogInterface;

/**
 * A detail page's forward dialog was cancelled (back key or outside tap): the page forgets it.
 */
class ForwardCancelListener implements DialogInterface.OnCancelListener {
	final ContactFragmentManager.BaseDetailFragment fragment;

	ForwardCancelListener(ContactFragmentManager.BaseDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.forwardDialog = null;
	}
}
