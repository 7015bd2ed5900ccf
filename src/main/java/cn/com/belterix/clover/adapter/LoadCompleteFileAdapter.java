/*
 * Binds each finished RemoteJob to a row and makes the whole row open the local copy of its file.
 * The icon's extension comes from the DTO's suffix, or from the name when no suffix is set.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.joanzapata.android.BaseAdapterHelper;
import com.tools.FileUtils;
import com.utils.StringUtils;

import java.io.File;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.widget.FoxToast;

/**
 * Finished transfers: icon, name and size; a tap opens the local file (the download's save
 * folder and name, or an upload's source path).
 */
public class LoadCompleteFileAdapter extends SimpleListAdapter<RemoteJob> {

	public LoadCompleteFileAdapter(Context context) {
		super(context, R.layout.item_load_complete_file, null);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, RemoteJob item, int position) {
		final ClassFileDTO file = item.getClassFile();
		String name = text(file.getName());
		helper.setText(R.id.item_complete_name, name);
		String ext = file.getSuffix() != null ? file.getSuffix() : FileUtils.getExt(name);
		((ImageView) helper.getView(R.id.item_complete_icon)).setImageBitmap(UIhelper.getFileBm(mContext, ext));
		// Shows the larger of the declared size and the bytes transferred, so a job whose DTO size
		// is 0 still shows its 2048 loaded bytes.
		helper.setText(R.id.item_complete_size, FileUtils.formatFileSize(Math.max(file.getSize(), item.getLoadedSize())));
		helper.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A download has both a save folder and a save name and opens the path joined from
				// them. When either is empty, the job's source file path is used.
				String path = StringUtils.isEmpty(file.getSaveName()) || StringUtils.isEmpty(file.getSavePath())
						? file.getFilePath() : new File(file.getSavePath(), file.getSaveName()).getPath();
				try {
					FileUtils.openFile(path, mContext);
				} catch (Exception e) {
					FoxToast.showWarning(mContext, R.string.ex_file_not_open, 0);
				}
			}
		});
	}
}
