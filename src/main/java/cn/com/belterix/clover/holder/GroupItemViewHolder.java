/*
 * Builds the row for one user in the contact tree and keeps the row's check box, its TreeNode and
 * its User marked the same way. User taps go to the listener, if one is set. Calls from a group
 * row go through setChecked, which changes the marks without telling the listener.
 */
package cn.com.belterix.clover.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;

/**
 * Row of a user in the contact tree: avatar, name and, in selection mode, a check box. The box
 * carries its TreeNode as tag; ticking it marks the node and the user, then tells the listener.
 */
public class GroupItemViewHolder extends TreeNode.BaseNodeViewHolder<User> {

	private CompoundButton.OnCheckedChangeListener listener;
	private CheckBox checkBox;
	/**
	 * This flag is true only while setChecked runs. During that time the box's listener still
	 * marks the node and the user, but it does not call the outer listener.
	 */
	private boolean silent;

	public GroupItemViewHolder(Context context) {
		super(context);
	}

	public GroupItemViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public View createNodeView(final TreeNode node, final User value) {
		// The row is inflated with no parent; the tree attaches it later.
		View view = LayoutInflater.from(context).inflate(R.layout.item_tree_contact_user, null);
		((TextView) view.findViewById(R.id.item_tree_user_name)).setText(value.getName());
		ImageView avatar = (ImageView) view.findViewById(R.id.item_tree_user_avatar);
		// The avatar address is built from the server base URL and the user id as text.
		AppContext.getInstance().getBitmapManager().displayRoundImage(
				Constants.buildAvatarUrl(SettingManager.getBaseUrl(), String.valueOf(value.getUserId())), avatar, -1);
		// The field holds the box of the latest built view. Before createNodeView runs it is null,
		// which is why toggle and toggleSelectionMode check it.
		checkBox = (CheckBox) view.findViewById(R.id.item_tree_user_check);
		checkBox.setTag(node);
		// A user for whom isHas() is true shows as checked and cannot be changed, because the box
		// is disabled.
		checkBox.setChecked(node.isSelected() || value.isHas());
		checkBox.setEnabled(!value.isHas());
		// The listener is attached after the first setChecked, so setting the starting state does
		// not mark anything or call the outer listener.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				node.setSelected(isChecked);
				value.setChecked(isChecked);
				// The outer listener is called only when the change did not come from setChecked
				// and a listener has been set.
				if (!silent && listener != null) {
					listener.onCheckedChanged(buttonView, isChecked);
				}
			}
		});
		return view;
	}

	/**
	 * If checkBox.setChecked changes the state, its listener already marks the node and the user.
	 * The next two lines repeat those marks so they also hold when there is no view or the state
	 * was already the same.
	 */
	@Override
	public void toggle(boolean active) {
		if (checkBox != null) {
			checkBox.setChecked(active);
		}
		mNode.setSelected(active);
		((User) mNode.getValue()).setChecked(active);
	}

	/** Sets the mark without telling the listener (a whole group is being ticked). */
	void setChecked(boolean checked) {
		// The flag is raised before toggle and lowered after it, so only the box change made
		// inside toggle stays silent.
		silent = true;
		toggle(checked);
		silent = false;
	}

	/**
	 * Without a built view there is nothing to show or hide.
	 */
	@Override
	public void toggleSelectionMode(boolean selectionModeEnabled) {
		if (checkBox != null) {
			checkBox.setVisibility(selectionModeEnabled ? View.VISIBLE : View.GONE);
		}
	}
}
