/*
 * Lists the classes that one homework or one exam went to, and opens a class's student list.
 * onCreate reads the mode and ids from the extras, sets the header and an ArrayAdapter over names,
 * then calls loadClasses. That method fetches JSON in a BaseTask and rebuilds classes and names
 * together. Because the two lists stay index-aligned, a clicked position maps to the same class's
 * id and name in onItemClick. showState shows or hides the no-data or network-error text.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ExamDTO;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.tools.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes a homework ("isHomeWork", "HomeWorkId") or an exam ("ExamDTO") went to. A class
 * opens its students' homework (HWStudentWorksActivity) or exam papers (ExamStdsView).
 * Homework classes come from services/lexin/homework/{id}/classes, exam classes from
 * ClassRoomApi.getExamClasses; both answer {"success", "list": [{"id", "name"}]}.
 */
public class ExamClassList extends BaseStackActivity implements AdapterView.OnItemClickListener {

	private boolean isHomeWork;
	private String homeWorkId;
	private ExamDTO examDTO;
	/**
	 * Each entry is {id, name}, kept in step with names, which is what the adapter displays.
	 */
	private final List<String[]> classes = new ArrayList<String[]>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list_screen);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isHomeWork = bundle.getBoolean("isHomeWork");
			homeWorkId = bundle.getString("HomeWorkId");
			examDTO = bundle.getParcelable("ExamDTO");
		}
		// isHomeWork is false when there are no extras, so exam mode is chosen.
		HeaderView headerView = new HeaderView(this, isHomeWork ? ViewType.FROM_HOMEWORK : ViewType.FROM_EXAM);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(isHomeWork ? getString(R.string.hw_homework_title)
				: examDTO != null && examDTO.getTitle() != null ? examDTO.getTitle() : getString(R.string.titile_exam_header));
		headerView.getTvClose().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resertStack();
			}
		});
		stateText = (TextView) findViewById(R.id.simple_list_state);
		ListView listView = (ListView) findViewById(R.id.simple_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadClasses();
	}

	private void loadClasses() {
		BaseTask<String, String> task = new BaseTask<String, String>(this) {
			@Override
			protected String doInBackground(String... params) {
				try {
					if (isHomeWork) {
						HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
						return httpUtils.httpGetForString(mContext,
								httpUtils.getHost() + "services/lexin/homework/" + homeWorkId + "/classes");
					}
					// A missing ExamDTO sends an empty id instead of failing here.
					return new ClassRoomApiImpl().getExamClasses(mContext,
							examDTO == null ? "" : String.valueOf(examDTO.getId()));
				} catch (Exception e) {
					// Any exception, whether network or other, is wrapped as an
					// AlbumConnectException, the type onFailed receives.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String json) {
				// Both lists are cleared first, so a reply replaces the earlier rows rather than
				// adding to them.
				classes.clear();
				names.clear();
				try {
					// optJSONArray gives null when "list" is missing, which leaves both lists
					// empty. A reply that is not a JSON object throws and is caught below, also
					// ending as no data.
					JSONArray list = new JSONObject(json).optJSONArray("list");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						// optString returns an empty string for a missing id or name, so a row can
						// show a blank label.
						classes.add(new String[] {item.optString("id"), item.optString("name")});
						names.add(item.optString("name"));
					}
				} catch (Exception e) {
					// not a list: shown as no data below
				}
				adapter.notifyDataSetChanged();
				// null hides the state text; an empty list shows the no-data message instead.
				showState(names.isEmpty() ? getString(R.string.no_data_msg) : null);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				showState(getString(R.string.ex_network_error));
			}
		});
		task.execute();
	}

	private void showState(String text) {
		stateText.setVisibility(text == null ? View.GONE : View.VISIBLE);
		stateText.setText(text);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly because this list adds no header rows.
		String[] clazz = classes.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", clazz[0]);
		bundle.putString("HeaderTitle", clazz[1]);
		if (isHomeWork) {
			bundle.putString("HomeWorkId", homeWorkId);
			intent.setClass(this, HWStudentWorksActivity.class);
		} else {
			bundle.putParcelable("ExamDTO", examDTO);
			intent.setClass(this, ExamStdsView.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
