/*
 * Binds one SchoolAnnouncement per row, putting getXxbt, getFjrsf and getFbsj into the title,
 * publisher and time fields.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;

import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.bj8z.parent.R;

/**
 * Announcements of a column: title, publisher and time; a dot marks the unread ones (ydbj "0").
 */
public class AnnouncementNewestAdapter extends SimpleListAdapter<SchoolAnnouncement> {

	public AnnouncementNewestAdapter(Context context) {
		super(context, R.layout.item_announcement_newest, null);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, SchoolAnnouncement item, int position) {
		helper.setText(R.id.item_announcement_title, text(item.getXxbt()));
		helper.setText(R.id.item_announcement_publisher, text(item.getFjrsf()));
		helper.setText(R.id.item_announcement_time, text(item.getFbsj()));
		// The dot shows only when getYdbj is exactly "0"; null or any other value hides it, and
		// calling equals on the constant keeps a null from throwing.
		helper.setVisible(R.id.item_announcement_unread, "0".equals(item.getYdbj()));
	}
}
