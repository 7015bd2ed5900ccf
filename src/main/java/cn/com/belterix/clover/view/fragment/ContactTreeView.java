package cn.com.belterix.clover.view.fragment;

import android.app.Activity;

import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.widget.AndroidTreeView;

/**
 * The contact tree of a TreeListFragment. In selection mode a tap on a user who is already a
 * member (User.isHas) does nothing, as in the flat list.
 */
class ContactTreeView extends AndroidTreeView {
	final ContactFragmentManager.TreeListFragment fragment;

	ContactTreeView(ContactFragmentManager.TreeListFragment fragment, Activity activity, TreeNode root) {
		super(activity, root);
		this.fragment = fragment;
	}

	@Override
	protected void onNodeClick(TreeNode node) {
		if (fragment.selectionModeEnabled && node.getValue() instanceof User
				&& ((User) node.getValue()).isHas()) {
			return;
		}
		super.onNodeClick(node);
	}
}
