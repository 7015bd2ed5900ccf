/*
 * Binds each HomeWorkDTO to one homework row; SimpleListAdapter inflates the row layout and calls
 * convert for each position.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.utils.DateUtils;

import java.util.ArrayList;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkDTO;

/**
 * The homework list: title, subject and teacher, date, hand-in count, a star for starred
 * homework and a dot until the homework is opened (readed 0).
 */
public class HomeworkListAdapter extends SimpleListAdapter<HomeWorkDTO> {

	public HomeworkListAdapter(Context context, ArrayList<HomeWorkDTO> list) {
		super(context, R.layout.item_homework_list, list);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, HomeWorkDTO item, int position) {
		helper.setText(R.id.item_homework_title, text(item.getTitle()));
		helper.setText(R.id.item_homework_subject, text(item.getSubject()) + "  " + text(item.getAuthorName()));
		// A dateline of 0 or less leaves the date empty instead of formatting it.
		helper.setText(R.id.item_homework_date, item.getDateline() > 0 ? DateUtils.getDateToStr(item.getDateline()) : "");
		// Shows handed-in over expected, so 3 submissions out of 40 show as 3/40. The expected
		// count is a string and shows empty when it is null.
		helper.setText(R.id.item_homework_count, item.getSubmitCount() + "/" + text(item.getStdCount()));
		helper.setImageResource(R.id.item_homework_star, item.getStar() > 0 ? R.drawable.hw_star_selected : R.drawable.hw_star_default);
		// Visibility is set both ways on every bind, because rows are recycled.
		helper.setVisible(R.id.item_homework_unread, item.getReaded() == 0);
	}
}
