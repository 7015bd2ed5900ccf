/*
 * Reads an AnnouncementOneClassify from the "data" extra and lists the text of each of its
 * children. The tapped child is passed on under the same "data" key. A missing bundle or extra
 * ends the screen before any view is set up.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.bean.AnnouncementClassify;
import cn.com.belterix.clover.bean.AnnouncementOneClassify;
import cn.com.belterix.clover.bj8z.parent.R;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of one top-level announcement category ("data", an AnnouncementOneClassify, from
 * AnnouncementMainActivity). A column opens AnnouncementListActivity with that column
 * (AnnouncementClassify) as "data".
 */
public class AnnouncementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_plain_list);
		// Either a null bundle or an absent extra leads to finish. The return stops the rest of
		// onCreate from dereferencing null.
		Bundle bundle = getIntent().getExtras();
		final AnnouncementOneClassify data = bundle == null ? null
				: (AnnouncementOneClassify) bundle.getSerializable("data");
		if (data == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.header_title)).setText(data.getText());
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A null children list is treated as empty, so the loop and the empty text both work.
		final List<AnnouncementClassify> columns = data.getChildren() == null
				? new ArrayList<AnnouncementClassify>() : data.getChildren();
		// Names are built in the same order as columns, so a list position indexes both.
		List<String> names = new ArrayList<String>();
		for (AnnouncementClassify column : columns) {
			names.add(column.getText());
		}
		TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.no_data_msg);
		// The empty text is decided once, because the column list never changes on this screen.
		tvEmpty.setVisibility(columns.isEmpty() ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) findViewById(R.id.lv_content);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AnnouncementActivity.this, AnnouncementListActivity.class);
				intent.putExtra("data", columns.get(position));
				startActivity(intent);
			}
		});
	}
}
