package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.widget.Toast;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.widget.FoxToast;

import java.io.File;

/**
 * A download window whose caller only hears of success; a failure shows a toast. The file is
 * saved at the DTO's savePath/saveName unless getFilePath is overridden.
 */
public class DownloadWindow extends OpusFileLoadingWindow {

	private ClassFileDTO dto;

	public DownloadWindow(Activity activity) {
		super(activity, 0);
	}

	@Override
	public void download(ClassFileDTO dto) {
		this.dto = dto;
		super.download(dto);
	}

	@Override
	public String getFilePath() {
		return dto == null ? null : new File(dto.getSavePath(), dto.getSaveName()).getPath();
	}

	public void setOnDownloadListener(final OnDownloadListener listener) {
		setOnDownloadListener(new OnLoadingListener() {
			@Override
			public void onFinished(OpusFileLoadingWindow window) {
				if (listener != null) {
					listener.onFinished(DownloadWindow.this);
				}
			}

			@Override
			public void onError() {
				FoxToast.showWarning(activity, R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancled() {
			}
		});
	}

	public interface OnDownloadListener {
		void onFinished(DownloadWindow window);
	}
}
