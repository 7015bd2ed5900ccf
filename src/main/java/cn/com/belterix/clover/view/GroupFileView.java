/*
 * Lists a group's files on the paged list of GroupForumListActivity and opens, downloads and
 * uploads them. A tap looks for the file at a local path built from its id and suffix and opens it
 * if present. Otherwise a download request is built and an OpusFileLoadingWindow is shown, which
 * opens the same path when it finishes. The "+" button starts the file picker, and
 * onActivityResult turns the chosen paths into Files for upload. upload runs syncGroupFile in a
 * background task and restarts the list refresh on success.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.reflect.TypeToken;
import com.tools.FileUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 群文件: the files of the group in "key_forum_dto", newest first. A file opens from the SD card
 * once downloaded, and is downloaded first otherwise; "+" uploads files chosen in the file picker
 * (ClassRoomApi.syncGroupFile), then the list reloads.
 */
public class GroupFileView extends GroupForumListActivity<GroupFileView.GroupFile> {

	/**
	 * The same model number goes both into the download request's model id and into the loading
	 * window's constructor.
	 */
	private static final int MODEL_GROUP_FILE = 11;
	private final FileAdapter adapter = new FileAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate returns before setContentView when the group extra is missing, so
		// header_plus does not exist then; returning here avoids a null view.
		if (forumDTO == null) {
			return;
		}
		View plus = findViewById(R.id.header_plus);
		plus.setVisibility(View.VISIBLE);
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker's answer comes back through onActivityResult below.
				UIhelper.startSelectFile(GroupFileView.this, 0);
			}
		});
	}

	@Override
	protected int getTitleRes() {
		return R.string.gf_group_file_title;
	}

	@Override
	protected String loadPage(int page, int limit) throws Exception {
		return groupApi.loadForumFiles(forumDTO.getId(), page, limit);
	}

	@Override
	protected Type getPageType() {
		return new TypeToken<List<GroupFile>>() {}.getType();
	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onItemClick(final GroupFile file, int index) {
		// The path is the download directory plus saveName(); for id "42" and suffix "pdf" that is
		// the directory followed by "42.pdf".
		final String path = file.localPath();
		// A file already on disk is opened at once with no network call.
		if (new File(path).exists()) {
			open(path);
			return;
		}
		// savePath plus saveName here equals localPath(), so a finished download lands exactly
		// where the next tap looks for it.
		ClassFileDTO dto = new ClassFileDTO();
		dto.setModelId(MODEL_GROUP_FILE);
		dto.setId(file.id);
		dto.setName(file.name);
		dto.setUrl(Constants.buildFileUrl(SettingManager.getBaseUrl(), file.id));
		dto.setSavePath(Constants.buildFilePath());
		dto.setSaveName(file.saveName());
		dto.setFilePath(path);
		dto.setAction("download");
		dto.setUid(appContext.getHost().getId());
		dto.setNotityStatus(2);
		// The window is told the same path that onFinished opens.
		OpusFileLoadingWindow window = new OpusFileLoadingWindow(this, MODEL_GROUP_FILE) {
			@Override
			public String getFilePath() {
				return path;
			}
		};
		window.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
			@Override
			public void onFinished(OpusFileLoadingWindow w) {
				// After a download the file is opened from the path computed before the download
				// began.
				open(path);
			}

			@Override
			public void onError() {
				FoxToast.showException(GroupFileView.this, R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
			}

			// A cancelled download needs no handling; nothing was opened or changed.
			@Override
			public void onCancled() {
			}
		});
		// The download is started first, and then the window is shown over the list.
		window.download(dto);
		window.show(listView);
	}

	private void open(String path) {
		try {
			// Any failure to open, such as no app for the file type, ends in a toast instead of a
			// crash.
			FileUtils.openFile(path, this);
		} catch (Exception e) {
			FoxToast.showException(this, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other requests, a cancelled picker or a result without data are all ignored.
		if (requestCode != UIhelper.REQUEST_SELECT_FILE || resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<String> paths = data.getStringArrayListExtra(FileExp.FILES_DATA);
		// An empty choice uploads nothing.
		if (paths == null || paths.isEmpty()) {
			return;
		}
		final List<File> files = new ArrayList<File>();
		for (String p : paths) {
			files.add(new File(p));
		}
		upload(files);
	}

	/** POST multipart services/lexin/forum/{forumId}/file/sync (uid, eventKey, the files). */
	private void upload(final List<File> files) {
		// The task returns RESULT_OK only when syncGroupFile throws nothing; on an exception it
		// wraps and publishes it and returns null.
		BaseTask<Void, String> task = new BaseTask<Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Each upload call sends a fresh random UUID as its event key, and the last
					// argument is null.
					new ClassRoomApiImpl().syncGroupFile(GroupFileView.this, String.valueOf(forumDTO.getId()),
							UUID.randomUUID().toString(), files, null);
					return BaseTask.RESULT_OK;
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String result) {
				// A successful upload reloads the list through the same pull-to-refresh that loads
				// the screen at first, so the new files show up.
				listView.startRefresh();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(GroupFileView.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/** One group file: its resource id, name, suffix, size (bytes), uploader and time (epoch s). */
	public static class GroupFile {
		/**
		 * Gson fills these fields by name from the server's JSON; there are no setters, and only
		 * code in this file reads them.
		 */
		private String id;
		private String name;
		private String suffix;
		private long size;
		private String uid;
		private String userName;
		private long dateline;

		String saveName() {
			// Without a suffix the bare id is the file name: id "42" with suffix "doc" gives
			// "42.doc", and id "42" with an empty suffix gives "42".
			return StringUtils.isEmpty(suffix) ? id : id + "." + suffix;
		}

		String localPath() {
			return Constants.buildFilePath() + saveName();
		}
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public GroupFile getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position is used as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_file, parent, false);
			}
			GroupFile file = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_file_name)).setText(file.name);
			// The info line is the formatted size, then the uploader when known, then the date;
			// dateline is in seconds and is multiplied by 1000 for milliseconds, so 1500000000
			// becomes 1500000000000.
			StringBuilder info = new StringBuilder(FileUtils.formatFileSize(file.size));
			if (file.userName != null) {
				info.append("  ").append(file.userName);
			}
			// A zero or negative dateline counts as no time, so no date is added.
			if (file.dateline > 0) {
				info.append("  ").append(DateUtils.getDateToStr(file.dateline * 1000L));
			}
			((TextView) convertView.findViewById(R.id.tv_file_info)).setText(info);
			((ImageView) convertView.findViewById(R.id.iv_file_icon))
					.setImageBitmap(UIhelper.getFileBm(parent.getContext(), file.suffix));
			return convertView;
		}
	}
}
