/*
 * Fills a LinearLayout with one text row per homework attachment and handles taps on them. A file
 * already present at its local path is opened; otherwise it is fetched on a background thread into
 * that path and opened once done. Audio plays through the single MediaPlayer held here, and other
 * files go to FileUtils.openFile. The handler hears MSG_LOADING_START when a fetch begins and
 * MSG_LOADING_END when it ends, or when interrupt is called with notify.
 */
package cn.com.belterix.clover.widget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;

import com.tools.FileUtils;
import com.tools.HttpUtils;

/**
 * 作业附件列表：每个附件一行（名称，语音带秒数），点击时本地已有则打开（语音直接播放），
 * 否则先下载到 录音/文件目录/id.后缀 再打开。下载开始、结束时向 handler 发 -1000、-1001
 * （调用者据此显示/隐藏加载框）。可展开时超过 3 个附件先只显示 3 个，点"…"展开其余。
 */
public class AttachLinearView {

	public static final int MSG_LOADING_START = -1000;
	public static final int MSG_LOADING_END = -1001;
	/**
	 * With expand support on, longer lists show only this many rows plus a '…' row; e.g. 5
	 * attachments show rows 0 to 2, and tapping '…' appends rows 3 and 4.
	 */
	private static final int FOLD_COUNT = 3;

	private final Context context;
	private final Handler handler;
	private final List<HomeWorkAttachDTO> attachs;
	private final LinearLayout layout;
	private Activity activity;
	private HttpUtils httpUtils;
	private boolean expandSupport = true;
	/**
	 * Set on the calling thread by interrupt and read by the download thread in its copy loop, so
	 * it is volatile.
	 */
	private volatile boolean interrupted;
	private MediaPlayer player;

	public AttachLinearView(Context context, Handler handler, List<HomeWorkAttachDTO> attachs, LinearLayout layout) {
		this.context = context;
		this.handler = handler;
		this.attachs = attachs;
		this.layout = layout;
	}

	public void setExpandSupport(boolean expandSupport) {
		this.expandSupport = expandSupport;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void create(HttpUtils httpUtils, int iconSize) {
		this.httpUtils = httpUtils;
		// Old rows are cleared first, so create can be called again to rebuild the list.
		layout.removeAllViews();
		if (attachs == null) return;
		int shown = expandSupport && attachs.size() > FOLD_COUNT ? FOLD_COUNT : attachs.size();
		for (int i = 0; i < shown; i++) {
			layout.addView(buildRow(attachs.get(i), iconSize));
		}
		if (shown < attachs.size()) {
			final TextView more = new TextView(context);
			more.setText("…");
			more.setGravity(Gravity.CENTER);
			more.setMinHeight(iconSize);
			final int iconSizeF = iconSize;
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The '…' row is removed before the remaining rows are appended, so they
					// follow the first FOLD_COUNT rows.
					layout.removeView(more);
					for (int i = FOLD_COUNT; i < attachs.size(); i++) {
						layout.addView(buildRow(attachs.get(i), iconSizeF));
					}
				}
			});
			layout.addView(more);
		}
	}

	private View buildRow(final HomeWorkAttachDTO attach, int iconSize) {
		TextView row = new TextView(context);
		row.setMinHeight(iconSize);
		row.setGravity(Gravity.CENTER_VERTICAL);
		String name = attach.getName() + "." + attach.getSuffix();
		if (isAudio(attach)) {
			// Audio rows add the length, e.g. a 12 second 'a.amr' reads 'a.amr  12″'.
			name = name + "  " + attach.getLength() + "″";
		}
		row.setText(name);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = filePath(attach);
				if (FileUtils.isFileExist(path)) {
					open(attach, path);
				} else {
					download(attach, path);
				}
			}
		});
		return row;
	}

	private static boolean isAudio(HomeWorkAttachDTO attach) {
		// The suffix is compared lower-cased, so 'MP3' counts as audio; a null suffix never does.
		String s = attach.getSuffix() == null ? "" : attach.getSuffix().toLowerCase();
		return s.equals("amr") || s.equals("mp3") || s.equals("wav") || s.equals("aac");
	}

	private static String filePath(HomeWorkAttachDTO attach) {
		// Files are named by attachment id, so a repeat tap finds the earlier download whatever
		// the display name.
		return Constants.buildFilePath() + attach.getId() + "." + attach.getSuffix();
	}

	private void download(final HomeWorkAttachDTO attach, final String path) {
		// Cleared for each new fetch; there is one flag, so interrupt stops whichever fetch is
		// running.
		interrupted = false;
		handler.sendEmptyMessage(MSG_LOADING_START);
		new Thread() {
			@Override
			public void run() {
				File file = new File(path);
				boolean ok = false;
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(
							Constants.buildFileUrl(httpUtils.getHost(), attach.getResourceId())).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = null;
					try {
						out = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						int n;
						while (!interrupted && (n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
						ok = !interrupted;
					} finally {
						if (out != null) out.close();
						in.close();
						conn.disconnect();
					}
				} catch (Exception e) {
					ok = false;
				}
				// A failed or interrupted fetch deletes the partial file, so the existence check
				// on the next tap does not open a truncated file.
				if (!ok) file.delete();
				final boolean done = ok;
				// Result handling is posted to the handler's thread, so the end message, the open
				// and the toast all happen there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(MSG_LOADING_END);
						if (done) {
							open(attach, path);
						} else if (!interrupted) {
							FoxToast.showWarning(context, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}.start();
	}

	private void open(HomeWorkAttachDTO attach, String path) {
		if (isAudio(attach)) {
			// Only one clip plays at a time: any earlier player is stopped and released first.
			stopAudio();
			try {
				player = new MediaPlayer();
				player.setDataSource(path);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopAudio();
					}
				});
				player.prepare();
				player.start();
			} catch (Exception e) {
				stopAudio();
				FoxToast.showWarning(context, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
			}
			return;
		}
		try {
			FileUtils.openFile(path, activity != null ? activity : context);
		} catch (Exception e) {
			FoxToast.showWarning(context, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
	}

	/** 停止正在进行的下载；notify 为 true 时同时通知隐藏加载框 */
	public void interrupt(boolean notify) {
		interrupted = true;
		if (notify) handler.sendEmptyMessage(MSG_LOADING_END);
	}

	public void stopAudio() {
		if (player != null) {
			try {
				// isPlaying throws IllegalStateException on a player in an error state; it is
				// ignored so that release still runs.
				if (player.isPlaying()) player.stop();
			} catch (IllegalStateException ignored) {
			}
			player.release();
			player = null;
		}
	}
}
