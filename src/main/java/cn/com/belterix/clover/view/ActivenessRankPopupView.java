/*
 * Fetches the ranking with the same page and limit as ActivenessMainView and builds its rows
 * through ActivenessMainView.rankRows. It opens only when there is at least one row and the
 * activity isn't finishing. When the anchor isn't yet attached to a window, showing waits for a
 * post on the anchor and checks both conditions again. Close only dismisses, while "More"
 * dismisses and starts ActivenessMainView.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivenessApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ActivenessRankResult;

import java.util.List;

/**
 * The weekly popup of last week's activeness ranking, shown by Main over its title. show() loads
 * the ranking and opens the popup once rows have come (nothing is shown for an empty ranking or
 * a failure). "More" opens ActivenessMainView.
 */
public class ActivenessRankPopupView extends PopupWindow {

	private final Main activity;
	/**
	 * The view the popup is shown over, centred. It must be in a window before showAtLocation can
	 * be used.
	 */
	private final View anchor;
	private final LinearLayout llRank;

	public ActivenessRankPopupView(Main activity, View anchor) {
		super(View.inflate(activity, R.layout.popup_activeness_rank, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.anchor = anchor;
		// A transparent background together with outside touch lets a tap outside the popup
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		View content = getContentView();
		llRank = (LinearLayout) content.findViewById(R.id.ll_rank);
		content.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		content.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				ActivenessRankPopupView.this.activity.startActivity(
						new Intent(ActivenessRankPopupView.this.activity, ActivenessMainView.class));
			}
		});
	}

	/** Loads last week's ranking, then shows it. */
	public void show() {
		BaseTask<Void, ActivenessRankResult> task = new BaseTask<Void, ActivenessRankResult>() {
			@Override
			protected ActivenessRankResult doInBackground(Void... params) {
				try {
					return new ActivenessApiImpl().getActvnsRank(1, ActivenessMainView.RANK_LIMIT);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ActivenessRankResult>() {
			@Override
			public void onSucess(ActivenessRankResult result) {
				List<String> rows = ActivenessMainView.rankRows(activity, result);
				// A failed reply gives no rows, so nothing opens. A finishing activity is skipped
				// so the popup is never attached to a closing window.
				if (rows.isEmpty() || activity.isFinishing()) {
					return;
				}
				// Cleared so calling show() again rebuilds the rows instead of adding a second
				// set.
				llRank.removeAllViews();
				for (String row : rows) {
					TextView tv = (TextView) View.inflate(activity, android.R.layout.simple_list_item_1, null);
					tv.setText(row);
					llRank.addView(tv);
				}
				showOverAnchor();
			}

			@Override
			public void onFailed(AlbumConnectException exce) {
				// The ranking is a weekly extra; a failure shows nothing.
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showOverAnchor() {
		// A null window token means the anchor isn't attached yet, as can happen when the ranking
		// arrives early. The post runs after layout and checks again before showing.
		if (anchor.getWindowToken() != null) {
			showAtLocation(anchor, Gravity.CENTER, 0, 0);
		} else {
			anchor.post(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing() && anchor.getWindowToken() != null) {
						showAtLocation(anchor, Gravity.CENTER, 0, 0);
					}
				}
			});
		}
	}
}
