/*
 * Extends the image gallery with file pages. Type 1 items are shown as images by the parent, and
 * type 3 items show a file's name, size and icon with a button that downloads or opens the file.
 * Download state comes from RemoteManager jobs of module 8, matched to the current item by id. As
 * a RemotoObserver, the helper hears about job status changes and re-reads the job list on the
 * main-thread Handler after 500 ms to update the progress bar and button. An error removes the
 * newest queued job and offers the download again. Only the most recently shown item is tracked,
 * through curParam, btn and progress.
 */
package cn.com.belterix.clover.common.gallery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;

import com.lidroid.xutils.db.DbManager;
import com.tools.FileUtils;
import com.utils.CollectionUtils;

import java.io.FileNotFoundException;
import java.util.List;

public class FilesGalleryHelper extends CommenGalleryHelper implements RemotoObserver{

	private AppContext app;
	private Handler mHanlder = new Handler();
	private Button btn;
	private ProgressBar progress;
	/**
	 * The item most recently passed to showGalleryItem; click handlers, mUpdateRun and
	 * onRemoteStatusChanged all act on it, not on the item that was shown when they were set up.
	 */
	private GalleryParam curParam;
	
	public FilesGalleryHelper() {
		super();
		app = AppContext.getInstance();
	}
	
	@Override
	public void showGalleryItem(View itemView, final GalleryParam param) {
		curParam = param;
		// Drops a refresh still pending from the previous item so it cannot repaint this item's
		// views.
		mHanlder.removeCallbacks(mUpdateRun);
		if(param.getType() == 1){
			super.showGalleryItem(itemView, param);
		}else if(param.getType() == 3){
			progress = (ProgressBar) itemView.findViewById(R.id.progress);
			TextView mFileName = (TextView) itemView.findViewById(R.id.fileName);
			TextView mFileSize = (TextView) itemView.findViewById(R.id.fileSize);
			ImageView mFileIcon = (ImageView) itemView.findViewById(R.id.fileIcon);
			btn = (Button) itemView.findViewById(R.id.btn);
			mFileName.setText(param.getName());
			mFileIcon.setImageBitmap(UIhelper.getFileBm(app,
					FileUtils.getExt(param.getName())));
			mFileSize.setText(FileUtils.formatFileSize(param.getSize()));
			
			
			if(!FileUtils.isFileExist(param.getFilePath())){
				// Queued and completed jobs are merged so that a finished download is still found;
				// a job at progress 100 counts as done.
				List<RemoteJob> mJobs = app.getRemoteManager().getQueuedRemotes(8);
				mJobs.addAll(app.getRemoteManager().getCompletedRemotes(8));
				boolean isInQ = false;
				for (RemoteJob job : mJobs) {
					if (curParam.getId().equals(job.getClassFile().getId())) {
						isInQ = true;
						// 已在队列中
						if (job.getProgress() == 100) {
							updateView(OperatingStatus.FINISHED);
						} else {
							progress.setProgress(job.getProgress());
							updateView(OperatingStatus.RUNNING);
						}
						break;
					}
				}
				if (!isInQ) {
					// 正要下载
					updateView(OperatingStatus.PENDING);
				}
			}else {
				updateView(OperatingStatus.FINISHED);
			}
		}
	}
	
	/**
	 * Sets the button and progress bar for one state; btn and progress must already be bound by a
	 * type 3 showGalleryItem. ERRED and any other state leave the views unchanged.
	 */
	private void updateView(OperatingStatus status) {
		switch (status) {
		case PENDING:
			btn.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btn.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					createDownloadTask(curParam);
				}
			});
			break;
		case RUNNING:
			progress.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			btn.setOnClickListener(null);
			break;
		case FINISHED:
			// Stores the local path on the chat message row whose uuid is the item id; this runs
			// every time the FINISHED state is shown.
			SQLiteDatabase db = DbManager.getChatDbUtils(app).getDatabase();
			db.execSQL("update t_message set localPath = ? where uuid = ?;", new Object[] { curParam.getFilePath(), curParam.getId() });
			progress.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			btn.setText(R.string.preview_title);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// A missing file offers to download it again; if no app can open the file,
						// a warning toast is shown instead.
						FileUtils.openFile(curParam.getFilePath(), v.getContext());
					} catch (FileNotFoundException e) {
						showDialog(v.getContext(), app.getString(R.string.reload_file_tips));
					} catch (ActivityNotFoundException e2){
						FoxToast.showWarning(app, app.getString(R.string.the_file_not_open, curParam.getName()), 1);
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	private void showDialog(Context cxt, String msg) {
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(cxt,
				cxt.getString(R.string.notice_msg), msg);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				createDownloadTask(curParam);
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}
	
	/**
	 * Builds the download request and sets the item's file path to the save folder plus its name,
	 * so later isFileExist checks and the FINISHED preview look where the download will land.
	 * Module id 8 matches the id used to look up jobs.
	 */
	private void createDownloadTask(final GalleryParam param) {
		ClassFileDTO classFileDTO = new ClassFileDTO();
		classFileDTO.setId(param.getId());
		classFileDTO.setSuffix(FileUtils.getExt(param.getName()));
		classFileDTO.setUrl(param.getUrl());
		classFileDTO.setSavePath(Constants.buildFilePath());
		classFileDTO.setSaveName(param.getName());
		
		param.setFilePath(classFileDTO.getSavePath() + classFileDTO.getSaveName());
				
		classFileDTO.setAction("download");
		classFileDTO.setModelId(8);
		app.getRemoteManager().remoteLoad(classFileDTO);
	}
	
	/**
	 * Re-reads the job list and updates the views for the current item's job; if no job matches,
	 * the views are left unchanged.
	 */
	private Runnable mUpdateRun = new Runnable() {
		@Override
		public void run() {
			List<RemoteJob> mJobs = app.getRemoteManager().getQueuedRemotes(8);
			mJobs.addAll(app.getRemoteManager().getCompletedRemotes(8));
			
			for (RemoteJob job : mJobs) {
				if (!curParam.getId().equals(job.getClassFile().getId()))
					continue;
				if (job.getProgress() == 100) {
					updateView(OperatingStatus.FINISHED);
				} else {
					progress.setProgress(job.getProgress());
					updateView(OperatingStatus.RUNNING);
				}
				break;
			}
		}
	};
	
	@Override
	public void onRemoteStatusChanged(RemoteManager manager,
			OperatingStatus status) {
		// Image items have no download views to update.
		if (curParam == null 
				|| curParam.getType() == 1 )
			return;
		if (status == OperatingStatus.ERRED) {
			// Deletes the last queued job of module 8, which may belong to a different item than
			// the current one.
			List<RemoteJob> mJobs = manager.getQueuedRemotes(8);
			if (!CollectionUtils.isEmpty(mJobs))
				manager.deleteRemote(mJobs.get(mJobs.size() - 1));
			
			mHanlder.post(new Runnable() {
				@Override
				public void run() {
					FoxToast.showWarning(app, R.string.ex_audio_is_broken, 0);
					// Show the download button again when the current file item has no job left.
					if (curParam.getType() != 3 || FileUtils.isFileExist(curParam.getFilePath()))
						return;
					List<RemoteJob> jobs = app.getRemoteManager().getQueuedRemotes(8);
					jobs.addAll(app.getRemoteManager().getCompletedRemotes(8));
					for (RemoteJob job : jobs) {
						if (curParam.getId().equals(job.getClassFile().getId()))
							return;
					}
					updateView(OperatingStatus.PENDING);
				}
			});
		} else {
			// Any non-error status schedules a refresh after 500 ms; because the same Runnable is
			// reused, showGalleryItem can cancel it with removeCallbacks.
			mHanlder.postDelayed(mUpdateRun, 500);
		}
	}
}
