/*
 * Search dialog for the tree page. Its candidates are every user in the fragment's group
 * hierarchy, each paired with the path of the groups that contain it. getSources builds this list
 * on first use by walking the tree depth first, then caches it. If the tree holds no users,
 * sources stays null and the walk repeats on each call.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.os.Handler;

import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.User;

import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

class TreeSearchDialog extends SearchDialog {
	final TreeSearchClickListener  listener;
	List<ContactItem> sources;

	TreeSearchDialog(TreeSearchClickListener listener, Activity context,
			Handler handler) {
		super(context, handler);
		this.listener = listener;
	}

	@Override
	public List<ContactItem> getSources() {
		if(sources == null) {
			StringBuilder builder = new StringBuilder();
			fillSources(listener.fragment.group, builder);
		}
		return sources;
	}

	// builder holds the group path, joined with ">"
	private void fillSources(ContactGroup group, StringBuilder builder) {
		// Example: users in sub group B of root A get the path A>B.
		if(builder.length() > 0) {
			builder.append(">"+group.getName());
		}else {
			builder.append(group.getName());
		}
		if(!CollectionUtils.isEmpty(group.getList())) {
			for(User user : group.getList()) {
				fillSources(user, builder.toString());
			}
		}
		if(!group.isLeaf()) {
			for(ContactGroup item : group.getChilds()) {
				// Each sub group gets its own copy of the path so siblings do not stack: without
				// it, the second of B and C under A would get A>B>C.
				StringBuilder sb = new StringBuilder(builder.toString());
				fillSources(item, sb);
			}
		}
	}

	/**
	 * Creates the list lazily and appends one item per user, in walk order.
	 */
	private void fillSources(User user, String groupName) {
		if(sources == null) {
			sources = new ArrayList<ContactItem>();
		}
		ContactItem contactItem = new ContactItem(user, 
				SettingManager.getBaseUrl(), groupName);
		sources.add(contactItem);
		contactItem.setUser(user);
	}
}
