package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;

import com.ioc.view.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The score report of an exam (arguments "classId", "examId", "title"): a teacher gets the class's
 * results (ClassRoomApi.loadExamResults), others their own scores (ClassRoomApi.loadScore). Both
 * answer {"success", "msg", "title", "list": [{"name", "score"}]}. Without an exam id the server
 * answers for the latest exam.
 */
public class ScoreResultFragment extends BaseFragment {

	protected String classId;
	protected String examId;
	private String title;
	private TextView titleText;
	private TextView stateText;
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public static ScoreResultFragment newInstance(String classId, String examId, String title) {
		ScoreResultFragment fragment = new ScoreResultFragment();
		Bundle args = new Bundle();
		args.putString("classId", classId);
		args.putString("examId", examId);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			classId = args.getString("classId");
			examId = args.getString("examId");
			title = args.getString("title");
		}
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.score_result_fragment, null);
		titleText = (TextView) view.findViewById(R.id.score_result_title);
		titleText.setText(title != null ? title : getString(R.string.school_Report));
		stateText = (TextView) view.findViewById(R.id.simple_list_state);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows);
		((ListView) view.findViewById(R.id.simple_list)).setAdapter(adapter);
		view.findViewById(R.id.score_result_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
		load();
		return view;
	}

	/** Shows the report of another exam. */
	public void refresh(String examId) {
		this.examId = examId;
		this.title = null;
		if (adapter != null) {
			titleText.setText(R.string.school_Report);
			load();
		}
	}

	private void load() {
		final boolean teacher = "teacher".equals(AppContext.getInstance().getHostRole());
		BaseTask<String, String> task = new BaseTask<String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					ClassRoomApiImpl api = new ClassRoomApiImpl();
					return teacher ? api.loadExamResults(mContext, params[0], params[1])
							: api.loadScore(mContext, params[0]);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String json) {
				if (getActivity() == null) {
					return;
				}
				rows.clear();
				String msg = null;
				try {
					JSONObject result = new JSONObject(json);
					msg = result.optString("msg", null);
					if (title == null && result.has("title")) {
						titleText.setText(result.getString("title"));
					}
					JSONArray list = result.optJSONArray("list");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						rows.add(item.optString("name") + "  " + item.optString("score"));
					}
				} catch (Exception e) {
					// not a report: shown as no data below
				}
				adapter.notifyDataSetChanged();
				stateText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				stateText.setText(msg != null ? msg : getString(R.string.no_data_msg));
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				if (getActivity() == null) {
					return;
				}
				stateText.setVisibility(View.VISIBLE);
				stateText.setText(R.string.ex_network_error);
			}
		});
		task.execute(examId, classId);
	}
}
