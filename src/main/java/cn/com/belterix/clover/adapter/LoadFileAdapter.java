package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.joanzapata.android.BaseAdapterHelper;
import com.tools.FileUtils;

import java.util.List;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

/**
 * Transfers still queued or running for one module: icon, name, progress and the bytes done of
 * the total ("failed" after an error). The delete button cancels and drops the transfer.
 */
public class LoadFileAdapter extends SimpleListAdapter<RemoteJob> {

	private OperatingStatus type;

	/** modeId: the module whose transfers the screen lists (they are fetched by getQueuedJobs). */
	public LoadFileAdapter(Context context, int modeId) {
		super(context, R.layout.item_load_file, null);
	}

	/** The module's transfers that are waiting, running or failed. */
	public List<RemoteJob> getQueuedJobs(int modeId) {
		return AppContext.getInstance().getRemoteManager().getQueuedRemotes(modeId);
	}

	/** The last status the transfer manager reported. */
	public void setType(OperatingStatus type) {
		this.type = type;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, final RemoteJob item, int position) {
		ClassFileDTO file = item.getClassFile();
		String name = text(file.getName());
		helper.setText(R.id.item_load_name, name);
		String ext = file.getSuffix() != null ? file.getSuffix() : FileUtils.getExt(name);
		((ImageView) helper.getView(R.id.item_load_icon)).setImageBitmap(UIhelper.getFileBm(mContext, ext));
		ProgressBar bar = helper.getView(R.id.item_load_progress);
		bar.setProgress(item.getProgress());
		String size = FileUtils.formatFileSize(item.getLoadedSize()) + "/" + FileUtils.formatFileSize(file.getSize());
		if (item.getStatus() == OperatingStatus.ERRED) {
			size = size + "  " + mContext.getString(R.string.ex_file_download_fail);
		}
		helper.setText(R.id.item_load_size, size);
		helper.setOnClickListener(R.id.item_load_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.getInstance().getRemoteManager().deleteRemote(item);
			}
		});
	}
}
