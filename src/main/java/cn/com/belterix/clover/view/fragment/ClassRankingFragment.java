/*
 * Shows the host's class ranking for the current semester as plain text rows. onCreateView fills
 * the header, the date line and the list, then calls loadRanking. loadRanking runs one background
 * task with two chained requests, because the semester reply supplies the id the ranking request
 * needs. The task's listener rebuilds the shared rows list behind the ArrayAdapter on the UI
 * thread and shows or hides the empty text. Exceptions reach the listener as an
 * AlbumConnectException sent through publishProgress and end in a toast.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The behaviour ranking of the host's class in the current semester: the semester comes from
 * loadSchedulerInfo, then getClassEvaluateRanking lists the students by rank. Argument "date"
 * (the day BehaviorFragment shows) is shown above the list; today when absent.
 */
public class ClassRankingFragment extends BaseFragment {

	/** Reply of semester/current. */
	static class Semester extends MsgResult {
		String id;
		String name;
	}

	/** Reply of the class ranking: one row per student. */
	static class Ranking extends MsgResult {
		List<Rank> list;
	}

	static class Rank {
		int rank;
		String name;
		String score;
	}

	/**
	 * Backing list of the adapter, kept by reference: it is cleared and refilled in place and then
	 * notifyDataSetChanged is called, so the adapter never has to be replaced.
	 */
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView emptyText;
	/**
	 * Holds only the latest ranking request; a running one is cancelled before a new one starts.
	 */
	private BaseTask<Void, Ranking> task;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_class_ranking, container, false);
		((TextView) root.findViewById(R.id.header_title)).setText(R.string.class_ranking_title);
		root.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					activity.getSupportFragmentManager().popBackStack();
				}
			}
		});
		// A missing bundle, a missing "date" and an empty "date" all fall back to
		// DateUtils.getDate().
		String date = getArguments() != null ? getArguments().getString("date") : null;
		if (TextUtils.isEmpty(date)) {
			date = DateUtils.getDate();
		}
		((TextView) root.findViewById(R.id.ranking_date)).setText(getString(R.string.format_ranking_date, date));
		emptyText = (TextView) root.findViewById(R.id.ranking_empty);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows);
		((ListView) root.findViewById(R.id.ranking_list)).setAdapter(adapter);
		loadRanking();
		return root;
	}

	private void loadRanking() {
		final String classId = AppContext.getInstance().getHost().getClassId();
		// Without a class id no request is made; the empty text shows the warning and the list
		// stays empty.
		if (TextUtils.isEmpty(classId)) {
			emptyText.setText(R.string.no_class_id_warning);
			emptyText.setVisibility(View.VISIBLE);
			return;
		}
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new BaseTask<Void, Ranking>() {
			@Override
			protected Ranking doInBackground(Void... params) {
				ClassRoomApi api = new ClassRoomApiImpl();
				Gson gson = new Gson();
				try {
					String json = api.loadSchedulerInfo(mContext);
					Semester semester = StringUtils.isJson(json) ? gson.fromJson(json, Semester.class) : null;
					// A non-JSON reply, a reply whose isSuccess is false, or one without an id
					// ends the task with null before the second request, since the ranking is
					// asked for by semester.id.
					if (semester == null || !semester.isSuccess() || semester.id == null) {
						return null;
					}
					json = api.getClassEvaluateRanking(mContext, classId, semester.id);
					return StringUtils.isJson(json) ? gson.fromJson(json, Ranking.class) : null;
				} catch (Exception e) {
					// Errors are handed to onFailed through publishProgress instead of being
					// thrown; the task then returns null.
					publishProgress(new AlbumConnectException(e.getMessage(), e));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Ranking>() {
			@Override
			public void onSucess(Ranking result) {
				// The reply can arrive after the fragment is detached, and getString and the toast
				// both need an attached activity.
				if (getActivity() == null) return;
				rows.clear();
				if (result.isSuccess() && result.list != null) {
					for (Rank r : result.list) {
						// Rows keep the reply's order and are formatted from rank, name and score;
						// for example, a reply with three students gives three rows.
						rows.add(getString(R.string.format_ranking_row, r.rank, r.name, r.score));
					}
				} else if (!TextUtils.isEmpty(result.getMsg())) {
					// On a failed reply the rows stay cleared, and the server's message is shown
					// only when it is not empty.
					FoxToast.showWarning(getActivity(), result.getMsg(), Toast.LENGTH_SHORT);
				}
				adapter.notifyDataSetChanged();
				// The text is reset to no_data_msg and is visible only when no row was added.
				emptyText.setText(R.string.no_data_msg);
				emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException exce) {
				if (getActivity() == null) return;
				emptyText.setText(R.string.no_data_msg);
				// Rows already shown are kept, and the empty text appears only if there are none.
				emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				FoxToast.showWarning(getActivity(), String.valueOf(exce.getMessage()), Toast.LENGTH_SHORT);
			}
		});
		task.asynExecute();
	}
}
