/*
 * Binds each File of the given list to a row. Folders get a folder icon and a date; files get an
 * icon chosen by extension plus a formatted size and date. The checkbox is ticked when the file's
 * absolute path is in the caller's selected list, which is read again on every bind.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.tools.FileUtils;
import com.utils.DateUtils;

import java.io.File;
import java.util.List;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;

/**
 * Files and folders of the folder being browsed: icon, name, size and date; files whose path is
 * in the selection show a ticked box.
 */
public class FileExpAdapter extends SimpleListAdapter<File> {

	private final List<String> selected;

	public FileExpAdapter(Context context, List<File> files, List<String> selected) {
		super(context, R.layout.item_file_exp, files);
		this.selected = selected;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, File item, int position) {
		helper.setText(R.id.item_file_name, item.getName());
		ImageView icon = helper.getView(R.id.item_file_icon);
		// A path that is neither a folder nor a file, for example one deleted since it was listed,
		// takes the file branch, and its box stays hidden because isFile is false.
		if (item.isDirectory()) {
			icon.setImageResource(R.drawable.ic_onlinedisk_folder);
			helper.setText(R.id.item_file_info, DateUtils.getDateToStr(item.lastModified()));
		} else {
			icon.setImageBitmap(UIhelper.getFileBm(mContext, FileUtils.getExt(item.getName())));
			helper.setText(R.id.item_file_info, FileUtils.formatFileSize(item.length()) + "  "
					+ DateUtils.getDateToStr(item.lastModified()));
		}
		// Only regular files show the box, so folders never look selected; setChecked still runs
		// for a hidden box, so a recycled view drops a tick left from another row.
		helper.setVisible(R.id.item_file_check, item.isFile());
		((android.widget.CheckBox) helper.getView(R.id.item_file_check))
				.setChecked(selected != null && selected.contains(item.getAbsolutePath()));
	}
}
