/*
 * Handles a tap on a search result for the simple list page, through the fragment held by
 * SimpleSearchClickListener. In selection mode it checks the user, raises count and refreshes the
 * list. In forward mode it opens the forward dialog. Otherwise it returns false.
 */
package cn.com.belterix.clover.view.fragment;

import android.widget.AdapterView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.model.ContactItem;

class SimpleSearchItemClickListener implements SearchDialog.DialogItemClickListener {
	final SimpleSearchClickListener listener;

	SimpleSearchItemClickListener(SimpleSearchClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
		boolean result = true;
		if(listener.fragment.selectionModeEnabled) {
			String id = String.valueOf(item.getUser().getUserId());
			// user id 10 cannot be selected
			if("10".equals(id)) {
				return true;
			}
			// Users already checked and users with isHas are ignored, so one user never raises
			// count twice.
			if(item.getUser().isChecked() || item.getUser().isHas()) {
				return true;
			}
			item.getUser().setChecked(true);
			// The pre-increment updates count before formatting: with count 2, the back text shows
			// 3.
			listener.fragment.backTv.setText(AppContext.getInstance()
					.getString(R.string.format_back, ++listener.fragment.count));
			// Refreshing the adapter makes the row's checkbox show the new checked flag.
			listener.fragment.mAdapter.notifyDataSetChanged();
			listener.fragment.updateRepName(5, item.getUser().getUserId(), true);
		}else if(listener.fragment.isShowModel()) {
			listener.fragment.showForwardDialog(item.getUser().getName(), 
					String.valueOf(item.getUser().getUserId()));
		}else {
			return false;
		}
		return result;
	}
}
