/*
 * Shows a fixed three-entry menu. A tapped position is mapped to a page type through PAGE_TYPES,
 * and OnlineDiskFileListActivity is started with that type and the isCloud flag passed on
 * unchanged.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

import com.ioc.view.BaseActivity;

/**
 * 网盘: the three pages of the online disk (all files, received files, downloaded files). Each
 * opens OnlineDiskFileListActivity with its page type and this screen's "isCloud" (cloud or
 * school disk; the caller has set Constants.leXueHost to match).
 */
public class OnlineDiskActivity extends BaseActivity {

	/**
	 * The order must match the string array given to the adapter: position 0 is all files, 1
	 * received, 2 downloaded.
	 */
	private static final int[] PAGE_TYPES = { OnlineDiskFileListActivity.PAGE_TYPE_ALL,
			OnlineDiskFileListActivity.PAGE_TYPE_RECEIVE, OnlineDiskFileListActivity.PAGE_TYPE_DOWNLOAD };

	private boolean isCloud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_plain_list);
		// Defaults to false when the caller sets no "isCloud" extra.
		isCloud = getIntent().getBooleanExtra("isCloud", false);
		((TextView) findViewById(R.id.header_title)).setText(R.string.online_disk_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_content);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
				getString(R.string.online_disk_all_file), getString(R.string.online_disk_receive_file),
				getString(R.string.online_disk_download_file) }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OnlineDiskActivity.this, OnlineDiskFileListActivity.class);
				// The position indexes PAGE_TYPES directly; tapping row 1, for example, sends
				// PAGE_TYPE_RECEIVE.
				intent.putExtra(OnlineDiskFileListActivity.KEY_PAGE_TYPE, PAGE_TYPES[position]);
				intent.putExtra("isCloud", isCloud);
				startActivity(intent);
			}
		});
	}
}
