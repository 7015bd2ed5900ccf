/*
 * Binds each ClassModel to a single-text row that shows its name, or an empty string when the name
 * is null. The list starts empty until setList is called.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;

import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.bj8z.parent.R;

/**
 * The classes to pick a timetable for, by name.
 */
public class SelectClassAdapter extends SimpleListAdapter<ClassModel> {

	public SelectClassAdapter(Context context) {
		super(context, R.layout.item_single_text, null);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, ClassModel item, int position) {
		helper.setText(R.id.item_text, text(item.getName()));
	}
}
