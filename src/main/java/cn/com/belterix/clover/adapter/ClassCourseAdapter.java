/*
 * Binds each ClassCourse to a single-text row with its course name. It is built with a null list
 * and uses the same item_single_text layout as ChannelAdapter.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ClassCourse;

/**
 * Courses to choose from, by name.
 */
public class ClassCourseAdapter extends SimpleListAdapter<ClassCourse> {

	public ClassCourseAdapter(Context context) {
		super(context, R.layout.item_single_text, null);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, ClassCourse item, int position) {
		helper.setText(R.id.item_text, text(item.getCourseName()));
	}
}
