/*
 * Fetches per-class read counts for one notice and shows each class as one text row. onCreate
 * reads id and uid from the extras and calls load. load's background step does the GET, and its
 * listener turns the JSON into strings in rows, the list behind the ArrayAdapter. stateText serves
 * as both the no-data label and the error label.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How many read a class notice, per class it went to (extras "id": the notice, "uid": its
 * publisher). The counts come from services/lexin/notice/{uid}/{id}/classes, which answers
 * {"success", "list": [{"id", "name", "readCount", "total"}]}.
 */
public class NoticeClassList extends BaseActivity {

	private String id;
	private String uid;
	/**
	 * The ArrayAdapter wraps this list, so it is changed in place and then notified.
	 */
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list_screen);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing extras leave id and uid null, and they then appear in the URL as "null".
			id = bundle.getString("id");
			uid = bundle.getString("uid");
		}
		HeaderView headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.notice_tv_title);
		stateText = (TextView) findViewById(R.id.simple_list_state);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		((ListView) findViewById(R.id.simple_list)).setAdapter(adapter);
		load();
	}

	private void load() {
		BaseTask<String, String> task = new BaseTask<String, String>(this) {
			@Override
			protected String doInBackground(String... params) {
				try {
					HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
					// For example, uid "u1" and id "n9" give host +
					// "services/lexin/notice/u1/n9/classes".
					return httpUtils.httpGetForString(mContext,
							httpUtils.getHost() + "services/lexin/notice/" + uid + "/" + id + "/classes");
				} catch (Exception e) {
					// Only the exception's message is kept in the wrapped error.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String json) {
				rows.clear();
				try {
					JSONArray list = new JSONObject(json).optJSONArray("list");
					// A reply without "list" skips the loop and leaves rows empty.
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						// Each row is the name, two spaces, then read_statics filled with
						// readCount and total. Missing fields give "" and 0.
						rows.add(item.optString("name") + "  "
								+ getString(R.string.read_statics, item.optInt("readCount"), item.optInt("total")));
					}
				} catch (Exception e) {
					// not a list: shown as no data below
				}
				adapter.notifyDataSetChanged();
				// The no-data text is set even while the label is hidden, which replaces an
				// earlier network-error text.
				stateText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				stateText.setText(R.string.no_data_msg);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// On failure rows is not cleared, so earlier rows stay visible.
				stateText.setVisibility(View.VISIBLE);
				stateText.setText(R.string.ex_network_error);
			}
		});
		task.execute();
	}
}
