package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.widget.CheckBox;

import com.joanzapata.android.BaseAdapterHelper;

import java.util.List;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.model.TagItem;

/**
 * The choices of a list dialog, by title. With checkable a box shows each item's selection;
 * with onlyEnabled the items that are not enabled are greyed and cannot be picked.
 */
public class ListDialogAdapter extends SimpleListAdapter<TagItem> {

	private final boolean checkable;
	private final boolean onlyEnabled;

	public ListDialogAdapter(List<TagItem> list, boolean checkable, Context context, boolean onlyEnabled) {
		super(context, R.layout.item_list_dialog, list);
		this.checkable = checkable;
		this.onlyEnabled = onlyEnabled;
	}

	@Override
	public boolean isEnabled(int position) {
		return !onlyEnabled || getItem(position).isEnabled();
	}

	@Override
	protected void convert(BaseAdapterHelper helper, TagItem item, int position) {
		helper.setText(R.id.item_dialog_title, text(item.getTitle()));
		helper.getView(R.id.item_dialog_title).setEnabled(isEnabled(position));
		CheckBox box = helper.getView(R.id.item_dialog_check);
		box.setVisibility(checkable ? android.view.View.VISIBLE : android.view.View.GONE);
		box.setChecked(item.isSelected());
	}
}
