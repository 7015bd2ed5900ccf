/*
 * Backs an expandable list whose groups are TagItems and whose children are each group's
 * ClassNoticeReceiver list. Selection lives on the model objects: a grade's box shows its selected
 * flag and a class's box shows its checked flag, and the adapter never changes either flag itself.
 * A tap on a grade box goes to the operation, which may change the models; the adapter then
 * redraws every row so the class ticks show the result.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;

import com.joanzapata.android.BaseAdapterHelper;

import java.util.ArrayList;
import java.util.List;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.model.ClassNoticeReceiver;
import cn.com.belterix.clover.model.TagItem;

/**
 * Receivers of a school notice: grades (groups, each with a box that selects the whole grade)
 * and their classes (children, ticked as they are checked). Box taps go to the
 * {@link SNoticeReceiverOperation}; a grade that is not enabled shows a disabled box.
 */
public class SNoticeReceiverAdapter extends BaseExpandableListAdapter {

	private final Activity context;
	private final List<TagItem> groups;
	private SNoticeReceiverOperation operation;

	public SNoticeReceiverAdapter(List<TagItem> groups, Activity context) {
		this.context = context;
		// A null list becomes an empty one, so the counts below never see null.
		this.groups = groups == null ? new ArrayList<TagItem>() : groups;
	}

	public void setOperation(SNoticeReceiverOperation operation) {
		this.operation = operation;
	}

	/**
	 * Returns the same list the adapter shows, so a caller reading it sees the same selections as
	 * the rows.
	 */
	public List<TagItem> getGroupList() {
		return groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A grade with no class list counts as having no children.
		List<ClassNoticeReceiver> clazzs = groups.get(groupPosition).getClazzs();
		return clazzs == null ? 0 : clazzs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getClazzs().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds is false, so the list does not rely on ids across
		// data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, R.layout.item_s_notice_grade, groupPosition);
		TagItem item = groups.get(groupPosition);
		helper.setText(R.id.item_grade_name, item.getTitle() == null ? "" : item.getTitle());
		CheckBox box = helper.getView(R.id.item_grade_check);
		box.setChecked(item.isSelected());
		box.setEnabled(item.isEnabled());
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operation != null) {
					operation.onGroupSelect(groupPosition);
				}
				// Redraws after the callback so the grade's own box and its class rows show what
				// onGroupSelect changed. With no operation set, it only redraws.
				notifyDataSetChanged();
			}
		});
		return helper.getView();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, R.layout.item_s_notice_class, childPosition);
		ClassNoticeReceiver item = (ClassNoticeReceiver) getChild(groupPosition, childPosition);
		helper.setText(R.id.item_class_name, item.getName() == null ? "" : item.getName());
		((CheckBox) helper.getView(R.id.item_class_check)).setChecked(item.isChecked());
		return helper.getView();
	}

	/** Taps on a grade's box or on a class. */
	public interface SNoticeReceiverOperation {
		void onGroupSelect(int groupIndex);

		void onChildSelect(int groupIndex, int childIndex);
	}
}
