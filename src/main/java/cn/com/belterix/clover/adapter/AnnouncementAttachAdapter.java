package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.tools.FileUtils;

import java.io.File;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.AnnouncementAttachFile;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.utils.Constants;

/**
 * Attachments of an announcement: type icon, file name, and "download" or "downloaded" as the
 * file is already in the app's file folder or not. A tap hands the attachment to the
 * {@link FileDownloadOperation}, which downloads (or opens) it.
 */
public class AnnouncementAttachAdapter extends SimpleListAdapter<AnnouncementAttachFile> {

	private FileDownloadOperation operation;

	public AnnouncementAttachAdapter(Context context) {
		super(context, R.layout.item_announcement_attach, null);
	}

	public void setFileDownloadOperation(FileDownloadOperation operation) {
		this.operation = operation;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, final AnnouncementAttachFile item, int position) {
		String name = text(item.getFileName());
		helper.setText(R.id.item_attach_name, name);
		String ext = item.getFileType() != null ? item.getFileType() : FileUtils.getExt(name);
		((ImageView) helper.getView(R.id.item_attach_icon)).setImageBitmap(UIhelper.getFileBm(mContext, ext));
		boolean local = name.length() > 0 && new File(Constants.buildFilePath() + new File(name).getName()).exists();
		helper.setText(R.id.item_attach_state, mContext.getString(local
				? R.string.online_disk_operate_downloaded : R.string.online_disk_operate_download));
		helper.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operation != null) {
					operation.download(item);
				}
			}
		});
	}

	/** Downloads (or opens) an attachment. */
	public interface FileDownloadOperation {
		void download(AnnouncementAttachFile item);
	}
}
