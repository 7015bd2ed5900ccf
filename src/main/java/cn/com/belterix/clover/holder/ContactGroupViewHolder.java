package cn.com.belterix.clover.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;

/**
 * Row of a group in the contact tree: name, member count ("checked/total" while some are
 * checked) and, in selection mode, a box that ticks or clears every user below the group.
 * The box carries its TreeNode as tag; after a tap the listener refreshes the ancestors.
 */
public class ContactGroupViewHolder extends TreeNode.BaseNodeViewHolder<ContactGroup> {

	private CompoundButton.OnCheckedChangeListener listener;
	private CheckBox checkBox;
	private TextView numsView;

	public ContactGroupViewHolder(Context context) {
		super(context);
	}

	public ContactGroupViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public View createNodeView(final TreeNode node, ContactGroup value) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_tree_contact_group, null);
		((TextView) view.findViewById(R.id.view_item_contact_group_name)).setText(value.getName());
		numsView = (TextView) view.findViewById(R.id.view_item_contact_group_nums);
		checkBox = (CheckBox) view.findViewById(R.id.cb_all_selected);
		checkBox.setTag(node);
		checkBox.setChecked(node.isSelected());
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = checkBox.isChecked();
				node.setSelected(checked);
				selectAll(node, checked);
				updateTitle(true);
				if (listener != null) {
					listener.onCheckedChanged(checkBox, checked);
				}
			}
		});
		updateTitle(false);
		return view;
	}

	/** Marks every user and group below parent, and ticks the boxes of the rows already built. */
	private static void selectAll(TreeNode parent, boolean checked) {
		for (TreeNode child : parent.getChildren()) {
			Object value = child.getValue();
			if (value instanceof User && ((User) value).isHas()) {
				continue;
			}
			if (child.getViewHolder() instanceof GroupItemViewHolder) {
				((GroupItemViewHolder) child.getViewHolder()).setChecked(checked);
			} else {
				child.setSelected(checked);
				if (value instanceof User) {
					((User) value).setChecked(checked);
				}
			}
			selectAll(child, checked);
			if (value instanceof ContactGroup) {
				((ContactGroup) value).setChecked(checked);
				if (child.getViewHolder() != null) {
					child.getViewHolder().updateTitle(true);
				}
			}
		}
	}

	@Override
	public void toggle(boolean active) {
		mNode.setSelected(active);
		if (checkBox != null) {
			checkBox.setChecked(active);
		}
	}

	/** Shows the member count, and the checked count when refresh recounts it from the users. */
	@Override
	public void updateTitle(boolean refresh) {
		ContactGroup group = (ContactGroup) mNode.getValue();
		int total = group.getCount();
		int checked = refresh ? group.forceRefreshCheckCount() : group.getCheckedCount();
		if (refresh) {
			group.setCheckedCount(checked);
			group.setChecked(total > 0 && checked == total);
			mNode.setSelected(group.isChecked());
		}
		if (numsView != null) {
			numsView.setText(checked > 0 ? context.getString(R.string.format_page_index, checked, total) : String.valueOf(total));
			checkBox.setChecked(mNode.isSelected());
		}
	}

	@Override
	public void toggleSelectionMode(boolean selectionModeEnabled) {
		if (checkBox != null) {
			checkBox.setVisibility(selectionModeEnabled ? View.VISIBLE : View.GONE);
		}
	}
}
