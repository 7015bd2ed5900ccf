/*
 * Reuses the cropper screen to cut a user's picture to the size of a built-in background and
 * upload it as their background. outputSize replaces the requested size with the pixel size of one
 * bundled drawable, so the crop frame takes that aspect. onCropped saves the crop to a local file
 * and gives it to ChangeBackTask. On success it stores the returned value, clears the cached
 * background image, and finishes with result code 1.
 */
package cn.com.belterix.clover.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.ChangeBackTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;

import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.tools.SharedPreferenceUtils;

import java.io.File;

/**
 * Crops a picture of the user's own (extra "uri") to the shape of the built-in backgrounds and
 * uploads it as the user's background (cover), as PreviewActivity does for a built-in one. On
 * success the result code is 1, which closes ChangeBackgroudActivity.
 */
public class CropViewActivity extends CropperActivity {

	private LoadingWindow loadingWindow;
	private int[] outSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate finishes the screen when the picture cannot be read; the title is then
		// left alone.
		if (headerView != null && !isFinishing()) {
			headerView.setTitle(R.string.preview_chage_title);
		}
	}

	/** The pixel size of the built-in backgrounds. */
	@Override
	protected int[] outputSize() {
		// Computed once and cached. The bounds-only decode reads the size without loading pixels,
		// and inScaled false gives the drawable's raw size rather than a density-scaled one. A
		// failed decode is clamped to 0, which the cropper treats as a free frame with no scaling.
		if (outSize == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inScaled = false;
			BitmapFactory.decodeResource(getResources(), R.drawable.preview_backgroud_1, opts);
			outSize = new int[] { Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0) };
		}
		return outSize;
	}

	@Override
	protected void onCropped(Bitmap cropped) {
		// A fixed file name, so each crop overwrites the one before it.
		final File file = new File(Constants.buildOriginPictureName("cover_crop.jpg"));
		if (!save(cropped, file.getPath(), 90)) {
			FoxToast.showException(this, R.string.crop_save_failed, Toast.LENGTH_SHORT);
			return;
		}
		loadingWindow = new LoadingWindow(this, cropView);
		loadingWindow.show();
		ChangeBackTask task = new ChangeBackTask(this);
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String result) {
				loadingWindow.dismiss();
				// A result of "0" counts as failure. Any other result is stored for this user
				// under "center_room_update" plus the uid.
				if (!"0".equals(result)) {
					String uid = AppContext.getInstance().getHost().getId();
					HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
					FoxToast.showToast(CropViewActivity.this, R.string.preview_success_chage, 1000);
					SharedPreferenceUtils.getInstances("account_settings", CropViewActivity.this)
							.put("center_room_update" + uid, result);
					// The cached image at the user's background URL is cleared so that the next
					// load fetches the new one.
					AppContext.getInstance().getBitmapManager().clearFrontCache(CropViewActivity.this,
							Constants.buildLoadBgViewUrl(httpUtils.getHost(), uid));
					// The caller reads result code 1 as a changed background.
					setResult(1);
					finish();
				} else {
					FoxToast.showWarning(CropViewActivity.this, R.string.preview_fail_chage, 1000);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loadingWindow.dismiss();
				FoxToast.showWarning(CropViewActivity.this, R.string.preview_fail_chage, 1000);
			}
		});
		task.execute(file);
	}
}
