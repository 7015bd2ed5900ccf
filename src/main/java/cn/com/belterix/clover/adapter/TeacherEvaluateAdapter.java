/*
 * Binds each BehaviorEvaluate.Comment to a row with its name, date and content, each shown as an
 * empty string when null.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;

import java.util.List;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.model.BehaviorEvaluate;

/**
 * Teachers' comments on a day's behaviour: who, when and what.
 */
public class TeacherEvaluateAdapter extends SimpleListAdapter<BehaviorEvaluate.Comment> {

	/**
	 * The list is kept by reference, not copied; a null list starts the adapter empty.
	 */
	public TeacherEvaluateAdapter(Context context, List<BehaviorEvaluate.Comment> list) {
		super(context, R.layout.item_teacher_evaluate, list);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, BehaviorEvaluate.Comment item, int position) {
		helper.setText(R.id.item_teacher_evaluate_name, text(item.getName()));
		helper.setText(R.id.item_teacher_evaluate_date, text(item.getDate()));
		helper.setText(R.id.item_teacher_evaluate_content, text(item.getContent()));
	}
}
