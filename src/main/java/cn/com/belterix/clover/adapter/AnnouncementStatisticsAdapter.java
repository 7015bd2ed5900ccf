/*
 * Turns each key of keyList into a row and looks it up in gyMap for that group's names. The opened
 * set records which rows are expanded; because it is keyed by the row's key and not its position,
 * expansion stays with the right group when rows are recycled.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.joanzapata.android.BaseAdapterHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * Readers of an announcement by group: a row per key of keyList with the number of its readers;
 * a tap on a row shows or hides their names.
 */
public class AnnouncementStatisticsAdapter extends SimpleListAdapter<String> {

	private final Map<String, List<String>> gyMap;
	private final Set<String> opened = new HashSet<String>();

	public AnnouncementStatisticsAdapter(Context context, List<String> keyList, Map<String, List<String>> gyMap) {
		super(context, R.layout.item_announcement_statistics, keyList);
		this.gyMap = gyMap;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, final String key, int position) {
		// A null map, or a key missing from it, counts as zero names with an empty names line.
		List<String> names = gyMap == null ? null : gyMap.get(key);
		helper.setText(R.id.item_statistics_group, text(key));
		helper.setText(R.id.item_statistics_count, String.valueOf(names == null ? 0 : names.size()));
		helper.setText(R.id.item_statistics_names, names == null ? "" : TextUtils.join("、", names));
		helper.setVisible(R.id.item_statistics_names, opened.contains(key));
		helper.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the key was not open, so a single tap toggles it
				// either way; notifyDataSetChanged then rebinds the rows so the names line follows
				// the set.
				if (!opened.remove(key)) {
					opened.add(key);
				}
				notifyDataSetChanged();
			}
		});
	}
}
