/*
 * Shows one row per top-level announcement category: its name, and below it the names of its child
 * columns joined into a single line.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;

import cn.com.belterix.clover.bean.AnnouncementClassify;
import cn.com.belterix.clover.bean.AnnouncementOneClassify;
import cn.com.belterix.clover.bj8z.parent.R;

/**
 * The announcement categories: each row shows the category and the names of its columns.
 */
public class AnnouncementMainAdapter extends SimpleListAdapter<AnnouncementOneClassify> {

	public AnnouncementMainAdapter(Context context) {
		super(context, R.layout.item_announcement_main, null);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, AnnouncementOneClassify item, int position) {
		helper.setText(R.id.item_announcement_classify_name, text(item.getText()));
		StringBuilder columns = new StringBuilder();
		if (item.getChildren() != null) {
			for (AnnouncementClassify column : item.getChildren()) {
				// The separator goes only before the second and later names, so columns "A" and
				// "B" give "A、B" with no leading or trailing mark.
				if (columns.length() > 0) {
					columns.append("、");
				}
				columns.append(text(column.getText()));
			}
		}
		helper.setText(R.id.item_announcement_classify_columns, columns.toString());
		// A null or empty children list leaves the builder empty, and the columns line is then
		// hidden rather than shown blank.
		helper.setVisible(R.id.item_announcement_classify_columns, columns.length() > 0);
	}
}
