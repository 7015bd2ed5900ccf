/*
 * Lists the files of the host's class and downloads and opens a file when it is tapped. load runs
 * a background GET on the class's files path and, on success, parses the "list" array into two
 * parallel lists. files keeps id, name and suffix per entry, and names feeds the ArrayAdapter.
 * onItemClick reads files at the tapped position, so the two lists must stay in step, and it
 * builds a ClassFileDTO for a DownloadWindow that opens the file once the download finishes.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.DownloadWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of the host's class, from services/lexin/class/{classId}/files
 * ({"success", "list": [{"id", "name", "suffix"}]}). A tap downloads the file and opens it; the
 * header's action lists the downloads.
 */
public class ClassFileView extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Each entry is {id, name, suffix}, index-aligned with names.
	 */
	private final List<String[]> files = new ArrayList<String[]>();
	/**
	 * Backing list of the ArrayAdapter; it is changed in place, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView stateText;
	private ListView listView;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list_screen);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		HeaderView headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.class_files_title);
		// the class files' downloads (model 6), as ClassFilesDown lists them
		headerView.getOperateTextView().setText(R.string.online_disk_download_file);
		headerView.getOperateTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 6 is the same model id that onItemClick sets on each download's DTO.
				UIhelper.gotoClassFilesDown(ClassFileView.this, 6);
			}
		});
		stateText = (TextView) findViewById(R.id.simple_list_state);
		listView = (ListView) findViewById(R.id.simple_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		load();
	}

	private void load() {
		// Read on the UI thread and captured for the background request.
		final String classId = AppContext.getInstance().getHost().getClassId();
		BaseTask<String, String> task = new BaseTask<String, String>(this) {
			@Override
			protected String doInBackground(String... params) {
				try {
					return httpUtils.httpGetForString(mContext,
							httpUtils.getHost() + "services/lexin/class/" + classId + "/files");
				} catch (Exception e) {
					// The failure is handed on through publishProgress rather than thrown out of
					// the background thread, and null is returned.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String json) {
				// Both lists are cleared together before parsing so their indices stay aligned. A
				// reply that fails to parse therefore leaves an empty list, not the previous
				// files.
				files.clear();
				names.clear();
				try {
					JSONArray list = new JSONObject(json).optJSONArray("list");
					// A missing "list" gives null, and the loop adds nothing. optString gives an
					// empty string for an absent field, so an entry without a suffix is still
					// kept.
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						files.add(new String[] {item.optString("id"), item.optString("name"), item.optString("suffix")});
						names.add(item.optString("name"));
					}
				} catch (Exception e) {
					// not a list: shown as no data below
				}
				adapter.notifyDataSetChanged();
				// The state text appears only when nothing was parsed, and it then reads as no
				// data.
				stateText.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
				stateText.setText(R.string.no_data_msg);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// On failure the rows already shown stay; only the state text switches to the
				// network error.
				stateText.setVisibility(View.VISIBLE);
				stateText.setText(R.string.ex_network_error);
			}
		});
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String[] file = files.get(position);
		// The file is saved under its id plus its suffix, not its display name; id "42" with
		// suffix "pdf" gives "42.pdf". getFilePath below appends the same name to buildFilePath,
		// so the opener looks where the download wrote.
		final String saveName = file[0] + "." + file[2];
		ClassFileDTO dto = new ClassFileDTO();
		dto.setModelId(6);
		dto.setId(file[0]);
		dto.setName(file[1]);
		dto.setSuffix(file[2]);
		dto.setUrl(Constants.buildFileUrl(httpUtils.getHost(), file[0]));
		dto.setSavePath(Constants.buildFilePath());
		dto.setSaveName(saveName);
		dto.setAction("download");
		dto.setUid(AppContext.getInstance().getHost().getId());
		dto.setNotityStatus(2);
		DownloadWindow window = new DownloadWindow(this) {
			@Override
			public String getFilePath() {
				return Constants.buildFilePath() + saveName;
			}
		};
		window.setOnDownloadListener(new DownloadWindow.OnDownloadListener() {
			@Override
			public void onFinished(DownloadWindow dw) {
				// Any exception while opening, such as a missing file, ends in a warning toast
				// instead.
				try {
					FileUtils.openFile(dw.getFilePath(), ClassFileView.this);
				} catch (Exception e) {
					FoxToast.showWarning(ClassFileView.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
				}
			}
		});
		// The download starts before the window is shown, anchored at the list.
		window.download(dto);
		window.show(listView);
	}
}
