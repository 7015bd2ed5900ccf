/*
 * Handles a tap on a tree search result, through the fragment held by TreeSearchClickListener. In
 * selection mode it selects the user's node, updates each ancestor up to the root, and recounts
 * the selection from the tree. In forward mode it opens the forward dialog unless the user is the
 * host. Otherwise only the host's entry is handled, opening its own profile; any other user
 * returns false.
 */
package cn.com.belterix.clover.view.fragment;

import android.widget.AdapterView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.widget.FoxToast;

class TreeSearchItemClickListener implements SearchDialog.DialogItemClickListener {
	final TreeSearchClickListener listener;

	TreeSearchItemClickListener(TreeSearchClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
		boolean result = true;
		if(listener.fragment.selectionModeEnabled) {
			// Users with isHas, already selected nodes and users with no node are left alone, and
			// each of these cases returns true.
			if(item.getUser().isHas()) {
				return true;
			}
			TreeNode node = item.getUser().getTreeNode();
			if(node != null) {
				if(node.isSelected()) {
					return true;
				}
				// select the user and refresh every ancestor group up to the root
				while(node != null && node != listener.fragment.root) {
					if(node.getValue() instanceof User) {
						// When the holder's view is initialized, the checkbox is toggled on screen
						// as well; otherwise only the node and user flags change.
						if(node.getViewHolder().isInitialized()) {
							node.setSelected(true);
							node.getViewHolder().toggle(true);
							User user = (User) node.getValue();
							user.setChecked(true);
						}else {
							User user = (User) node.getValue();
							user.setChecked(true);
							node.setSelected(true);
						}
					}else {
						// Group nodes on the way up get their title refreshed as selected.
						node.getViewHolder().updateTitle(true);
					}
					node = node.getParent();
				}
				// count is taken from the tree's selected users, the same way onCheckedChanged
				// counts, so it covers every node the walk changed.
				listener.fragment.count = listener.fragment.tView.getSelectedValues(User.class).size();
				listener.fragment.backTv.setText(AppContext.getInstance()
						.getString(R.string.format_back, listener.fragment.count));
			}
		}else if(listener.fragment.isShowModel()) {
			String uid = String.valueOf(item.getUser().getUserId());
			if(!listener.fragment.appContext.getHost().getId().equals(uid)) {
				listener.fragment.showForwardDialog(item.getUser().getName(), uid);
			}else {
				FoxToast.showToast(listener.fragment.appContext, R.string.forward_self_enable_tips, 0);
			}
		}else {
			String uid = String.valueOf(item.getUser().getUserId());
			// Outside both modes, only the host's own entry is handled here; it opens the host's
			// profile with the host role and name.
			if(listener.fragment.appContext.getHost().getId().equals(uid)) {
				UIhelper.toSinature(listener.fragment.getActivity(), uid, 
						listener.fragment.appContext.getHostRole(), 
						listener.fragment.appContext.getHost().getName());
			}else {
				return false;
			}
		}
		return result;
	}
}
