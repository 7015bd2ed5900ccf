/*
 * Shows the details of one shared online-disk file or folder passed in the launching intent. The
 * fields already in the bean (name, icon, upload time, size and sharer) are filled in at once. The
 * remark and the receiver names come from api.getReceiveDetail, which runs on a background task
 * and whose listener fills the two views kept as fields. The loading dialog is shown before that
 * fetch and dismissed on success, on failure or in onDestroy. Without a "file" extra the activity
 * finishes before any view or request is set up.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.OnlineDiskApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.OnlineDiskFileBean;
import cn.com.belterix.clover.entity.OnlineDiskReceiveDetail;
import cn.com.belterix.clover.entity.OnlineDiskReceiverInfo;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.utils.StringUtils;

public class OnlineDiskReceiveDetailActivity extends BaseActivity {

	private Context ctx;
	private OnlineDiskFileBean file;
	private OnlineDiskApiImpl api;
	private TextView receiver, remark;
	private Resources res;

	private BaseTask<Void, OnlineDiskReceiveDetail> getDataTask;

	private LoadingDialog dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_disk_receive_detail_layout);
		ctx = this;
		res = getResources();
		// Created before getDetail runs, because getDetail shows it at once; showLoadingDialog and
		// hideLoadingDialog also guard against it being null.
		dialogLoading = new LoadingDialog(this);
		initHeader();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The extra must be an OnlineDiskFileBean; any other type stored under "file" makes
			// this cast throw.
			file = (OnlineDiskFileBean) bundle.get("file");
		}
		if (file == null) {
			// Returning here skips the API and the views, so getDataTask stays null, which the
			// null check in onDestroy allows for.
			finish();
			return;
		}
		api = new OnlineDiskApiImpl();

		ImageView type = (ImageView) findViewById(R.id.iv_receiver_detail);
		TextView name = (TextView) findViewById(R.id.tv_receiver_detail_name);
		TextView time = (TextView) findViewById(R.id.tv_receiver_detail_time);
		TextView size = (TextView) findViewById(R.id.tv_receiver_detail_size);
		TextView share = (TextView) findViewById(R.id.tv_receiver_detail_share);
		receiver = (TextView) findViewById(R.id.tv_receiver_detail_receiver);
		remark = (TextView) findViewById(R.id.tv_receiver_detail_remark);
		// The request starts before the static fields are filled; receiver and remark are already
		// assigned above, so the listener can write to them whenever it returns.
		getDetail();

		// Folders show the folder icon and folder name and hide the size row; files get a
		// type-specific bitmap and a formatted size.
		if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(file.getFileType())) {
			type.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_onlinedisk_folder));
			size.setVisibility(View.GONE);
			name.setText(file.getFolderName());
		} else {
			type.setImageBitmap(UIhelper.getFileBm(ctx, file.getFileType()));
			size.setText(FileUtils.formatFileSize(file.getFileSize()));
			name.setText(file.getFileName());
		}
		time.setText(file.getScrq());
		if (StringUtils.isEmpty(file.getUsername())) {
			share.setVisibility(View.GONE);
		} else {
			// The formatted string is parsed as HTML, so markup in the resource renders as styled
			// text around the username.
			share.setText(Html.fromHtml(getResources().getString(R.string.online_disk_sharer, file.getUsername())));
		}
	}

	private void initHeader() {
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(res.getString(R.string.online_disk_file_detail));

		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getDetail() {
		showLoadingDialog();
		// A fetch still running is cancelled before a new one is created, so only the newest
		// task's listener is kept.
		if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, OnlineDiskReceiveDetail>() {

			@Override
			protected OnlineDiskReceiveDetail doInBackground(Void... params) {
				OnlineDiskReceiveDetail result = null;
				try {
					result = api.getReceiveDetail(file.getId(), file.getFileType());
				} catch (Exception e) {
					// On any exception the failure goes to publishProgress wrapped as
					// AlbumConnectException, and null is returned.
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getDataTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskReceiveDetail>() {

			@Override
			public void onSucess(OnlineDiskReceiveDetail result) {
				hideLoadingDialog();
				if (StringUtils.isEmpty(result.getRemark())) {
					remark.setVisibility(View.GONE);
				} else {
					remark.setText(Html.fromHtml(getResources().getString(R.string.online_disk_bz, result.getRemark())));
				}
				StringBuilder receStr = new StringBuilder();
				// Names are joined with a trailing space each, e.g. receivers "Li" and "Wang" give
				// "Li Wang ".
				for (OnlineDiskReceiverInfo str : result.getReceivePersonList()) {
					receStr.append(str.getName()).append(" ");
				}
				receiver.setText(Html.fromHtml(getResources().getString(R.string.online_disk_receiver, receStr.toString())));
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error,
						Toast.LENGTH_SHORT);
			}
		});
		// Runs on the shared thread pool rather than the default executor, so it is not queued
		// behind other AsyncTasks.
		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and reports the key as handled; every other key goes to the
		// base class.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Cancels the fetch, with interruption, before the activity goes away.
		if (getDataTask != null) {
			getDataTask.cancel(true);
		}
		hideLoadingDialog();
		super.onDestroy();
	}

	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	/**
	 * Dismisses the dialog so its window is released.
	 */
	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.dismiss();
		}
	}

}
