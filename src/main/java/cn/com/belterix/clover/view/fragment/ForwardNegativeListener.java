package cn.com.belterix.clover.view.fragment;

import android.content.DialogInterface;

/**
 * "Cancel" of a detail page's forward dialog: closes the dialog and forgets it.
 */
class ForwardNegativeListener implements DialogInterface.OnClickListener {
	final ContactFragmentManager.BaseDetailFragment fragment;

	ForwardNegativeListener(ContactFragmentManager.BaseDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.forwardDialog = null;
	}
}
