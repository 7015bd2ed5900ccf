/*
 * Binds online-disk entries to rows, telling folders from files by the file type field, and keeps
 * each row's selection on its bean rather than in the adapter. Screens switch edit mode with
 * setEditMode and read the ticked beans with getSelectedItem; taps on a row's button or box go to
 * the ClickListener. pageType changes what a row shows: the sharer appears only on the receive
 * page, and the downloaded mark never appears on the download page.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.OnlineDiskFileBean;
import cn.com.belterix.clover.view.OnlineDiskFileListActivity;

/**
 * Files and folders of an online-disk page: icon, name, size and time (and the sharer on the
 * received page), "downloaded" once the file is in the local folder. Outside edit mode a row
 * has a function button; in edit mode (download page) a box selects the row.
 */
public class OnlineDiskFileAdapter extends SimpleListAdapter<OnlineDiskFileBean> {

	private final int pageType;
	/**
	 * The local folder checked for downloaded files. When it is null the file check is skipped and
	 * only the bean's down flag counts.
	 */
	private final String savePath;
	private boolean editMode;
	private ClickListener clickListener;

	public OnlineDiskFileAdapter(Context context, int pageType, String savePath) {
		super(context, R.layout.item_online_disk_file, null);
		this.pageType = pageType;
		this.savePath = savePath;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/** Shows or hides the selection boxes. */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Every visible row must rebind so it shows or hides its box and function button.
		notifyDataSetChanged();
	}

	/** The selected rows. */
	public List<OnlineDiskFileBean> getSelectedItem() {
		List<OnlineDiskFileBean> selected = new ArrayList<OnlineDiskFileBean>();
		// Scans the whole current list, so the result follows list order, not the order of taps.
		for (OnlineDiskFileBean bean : mList) {
			if (bean.isSelected()) {
				selected.add(bean);
			}
		}
		return selected;
	}

	@Override
	protected void convert(final BaseAdapterHelper helper, final OnlineDiskFileBean item, final int position) {
		boolean folder = OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType());
		ImageView icon = helper.getView(R.id.item_disk_icon);
		if (folder) {
			icon.setImageResource(R.drawable.ic_onlinedisk_folder);
			helper.setText(R.id.item_disk_name, text(item.getFolderName()));
			helper.setText(R.id.item_disk_info, text(item.getScrq()));
		} else {
			String name = text(item.getFileName());
			icon.setImageBitmap(UIhelper.getFileBm(mContext, FileUtils.getExt(name)));
			helper.setText(R.id.item_disk_name, name);
			String info = FileUtils.formatFileSize(item.getFileSize()) + "  " + text(item.getScrq());
			if (pageType == OnlineDiskFileListActivity.PAGE_TYPE_RECEIVE && item.getUsername() != null) {
				info = mContext.getString(R.string.online_disk_sharer, item.getUsername()) + "  " + info;
			}
			helper.setText(R.id.item_disk_info, info);
		}
		// A file counts as downloaded when its flag says so or when savePath followed directly by
		// the last segment of the name exists. For example, savePath "/sd/disk/" and name
		// "a/b.pdf" check "/sd/disk/b.pdf". Folders never count.
		boolean downloaded = !folder && (item.isDown()
				|| (savePath != null && item.getFileName() != null && new File(savePath + new File(item.getFileName()).getName()).exists()));
		helper.setVisible(R.id.item_disk_downloaded, downloaded && pageType != OnlineDiskFileListActivity.PAGE_TYPE_DOWNLOAD);
		helper.setVisible(R.id.iv_function, !editMode);
		helper.setOnClickListener(R.id.iv_function, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onFunctionBtnClick(item, position, helper.getView());
				}
			}
		});
		final CheckBox box = helper.getView(R.id.item_disk_check);
		box.setVisibility(editMode ? View.VISIBLE : View.GONE);
		box.setChecked(item.isSelected());
		// Uses a click listener rather than a checked-change listener, so setChecked during
		// binding fires nothing. The tap writes the new state into the bean, where getSelectedItem
		// and later binds read it.
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.setSelected(box.isChecked());
				if (clickListener != null) {
					clickListener.onChooseBtnClick(box.isChecked());
				}
			}
		});
	}

	/** Taps on a row's function button or selection box. */
	public interface ClickListener {
		void onFunctionBtnClick(OnlineDiskFileBean item, int position, View view);

		void onChooseBtnClick(boolean isChecked);
	}
}
