/*
 * Loads two lists at once on the thread pool: the host's classes with this week's activeness, and
 * the first page of last week's ranking. Liking a class through support() reloads only the class
 * list. rankRows and percentOf are package-level so ActivenessRankPopupView builds the same
 * ranking rows. The class list is held in myClasses, which ClassAdapter reads directly, so each
 * change is followed by notifyDataSetChanged.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivenessApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessMyClassesResult;
import cn.com.belterix.clover.entity.ActivenessRankResult;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级活跃度: this week's activeness of the host's classes (each can be liked, which reloads
 * the list), and last week's ranking of the school's classes. A class row opens
 * ActivenessWeekDetailView with its "classId".
 */
public class ActivenessMainView extends BaseActivity {

	/** Rows of last week's ranking that are loaded. */
	static final int RANK_LIMIT = 10;

	/**
	 * One API object is shared by all three background tasks.
	 */
	private final ActivenessApiImpl api = new ActivenessApiImpl();
	/**
	 * The adapter's only backing store. It is replaced in place, never reassigned, so ClassAdapter
	 * and the click listener always see the current rows.
	 */
	private final List<ActivenessClassItem> myClasses = new ArrayList<ActivenessClassItem>();
	private ClassAdapter classAdapter;
	private ArrayAdapter<String> rankAdapter;
	/**
	 * Shown when myClasses ends up empty, whether from an empty reply or a failure before any load
	 * succeeded.
	 */
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activeness_main);
		((TextView) findViewById(R.id.header_title)).setText(R.string.activeness_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.no_data_msg);
		classAdapter = new ClassAdapter();
		ListView lvClasses = (ListView) findViewById(R.id.lv_my_classes);
		lvClasses.setAdapter(classAdapter);
		lvClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActivenessMainView.this, ActivenessWeekDetailView.class);
				// The position indexes myClasses directly, since this ListView adds no header rows
				// here.
				intent.putExtra("classId", myClasses.get(position).getClassId());
				startActivity(intent);
			}
		});
		rankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lv_rank)).setAdapter(rankAdapter);
		// Both loads run in parallel on the thread pool, and their results arrive in either order.
		loadMyClasses();
		loadRank();
	}

	private void loadMyClasses() {
		BaseTask<Void, ActivenessMyClassesResult> task = new BaseTask<Void, ActivenessMyClassesResult>() {
			@Override
			protected ActivenessMyClassesResult doInBackground(Void... params) {
				try {
					// A connection failure is handed to publishProgress instead of being thrown,
					// and the task then returns null.
					return api.getMyClassActvnsInfo();
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ActivenessMyClassesResult>() {
			@Override
			public void onSucess(ActivenessMyClassesResult result) {
				// Cleared first so a reload after a like replaces the rows instead of appending to
				// them.
				myClasses.clear();
				// An unsuccessful reply with a null message shows no toast and leaves the list
				// empty. A successful reply with an empty list just shows the empty text.
				if (result.isSuccess() && !CollectionUtils.isEmpty(result.getList())) {
					myClasses.addAll(result.getList());
				} else if (!result.isSuccess() && result.getMsg() != null) {
					FoxToast.showWarning(ActivenessMainView.this, result.getMsg(), 1000);
				}
				tvEmpty.setVisibility(myClasses.isEmpty() ? View.VISIBLE : View.GONE);
				classAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException exce) {
				// The rows from an earlier successful load stay on screen. The empty text appears
				// only if nothing has loaded yet.
				tvEmpty.setVisibility(myClasses.isEmpty() ? View.VISIBLE : View.GONE);
				FoxToast.showWarning(ActivenessMainView.this, R.string.ex_network_error, 1000);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void loadRank() {
		BaseTask<Void, ActivenessRankResult> task = new BaseTask<Void, ActivenessRankResult>() {
			@Override
			protected ActivenessRankResult doInBackground(Void... params) {
				try {
					// Page 1 with RANK_LIMIT, so at most 10 rows are requested.
					return api.getActvnsRank(1, RANK_LIMIT);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ActivenessRankResult>() {
			@Override
			public void onSucess(ActivenessRankResult result) {
				// Cleared before adding, so a failed reply, for which rankRows returns no rows,
				// empties the list.
				rankAdapter.clear();
				rankAdapter.addAll(rankRows(ActivenessMainView.this, result));
			}

			@Override
			public void onFailed(AlbumConnectException exce) {
				FoxToast.showWarning(ActivenessMainView.this, R.string.ex_network_error, 1000);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** "n. class  activeness" rows of a ranking reply; none when it failed. */
	static List<String> rankRows(Context ctx, ActivenessRankResult result) {
		// Numbering starts at 1 and follows the reply's order. With items A and B, the second row
		// is built from activeness_rank_row with 2 and "B", then two spaces, then
		// activeness_percent with B's percent.
		List<String> rows = new ArrayList<String>();
		if (result.isSuccess() && result.getList() != null) {
			int i = 1;
			for (ActivenessClassItem item : result.getList()) {
				rows.add(ctx.getString(R.string.activeness_rank_row, i++, item.getClassName()) + "  "
						+ ctx.getString(R.string.activeness_percent, percentOf(item)));
			}
		}
		return rows;
	}

	static String percentOf(ActivenessClassItem item) {
		// Uses getPercent, falls back to getPrecent, and ends with "0". An item whose percent is
		// null and whose precent is "20" shows "20". An item with both null shows "0".
		return item.getPercent() != null ? item.getPercent() : (item.getPrecent() != null ? item.getPrecent() : "0");
	}

	/** Likes the class; on success the classes are loaded again to show the new activeness. */
	private void support(final ActivenessClassItem item) {
		// The class id is sent as its decimal string.
		BaseTask<Void, ActivenessClassItem> task = new BaseTask<Void, ActivenessClassItem>() {
			@Override
			protected ActivenessClassItem doInBackground(Void... params) {
				try {
					return api.powerClassActvns(String.valueOf(item.getClassId()));
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ActivenessClassItem>() {
			@Override
			public void onSucess(ActivenessClassItem result) {
				// Success triggers a full reload of the classes so the new activeness shows. A
				// failure shows the server's message, or fail_msg when the message is null.
				if (result.getSuccess()) {
					FoxToast.showToast(ActivenessMainView.this, R.string.activeness_support_success, 1000);
					loadMyClasses();
				} else {
					FoxToast.showWarning(ActivenessMainView.this,
							result.getMsg() != null ? result.getMsg() : getString(R.string.fail_msg), 1000);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exce) {
				FoxToast.showWarning(ActivenessMainView.this, R.string.ex_network_error, 1000);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reads myClasses live, so getCount and getView match whatever the last load left in it.
	 */
	private class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return myClasses.size();
		}

		@Override
		public Object getItem(int position) {
			return myClasses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ActivenessMainView.this, R.layout.item_activeness_class, null);
			}
			final ActivenessClassItem item = myClasses.get(position);
			((TextView) ViewHolderUtil.get(convertView, R.id.tv_class_name)).setText(item.getClassName());
			((TextView) ViewHolderUtil.get(convertView, R.id.tv_percent))
					.setText(getString(R.string.activeness_percent, percentOf(item)));
			// The listener is set again on each bind, so a recycled row likes the item it now
			// shows and not the one it showed before.
			ViewHolderUtil.get(convertView, R.id.tv_support).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					support(item);
				}
			});
			return convertView;
		}
	}
}
