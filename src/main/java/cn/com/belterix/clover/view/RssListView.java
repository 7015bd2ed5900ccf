/*
 * One activity serves two levels. With no rss_id it fetches the feed list; with one it fetches
 * that feed's entries. Both kinds of result land in the single rows list. The click listener and
 * the adapter tell the levels apart by instanceof: a feed row starts a new instance of this screen
 * carrying the feed's id and title, and an entry row opens its link. Loading runs once per screen
 * in a BaseTask on the thread pool. Success replaces the rows; failure keeps them and shows a
 * warning.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RssApi;
import cn.com.belterix.clover.album.api.RssApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.dto.RssContentDTO;
import cn.com.belterix.clover.manager.dto.RssItem;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯订阅. Without extras it lists the user's feeds (RssApi.getRssList); a feed opens this
 * screen again with its "rss_id" and "rss_title", which lists the feed's entries
 * (getRssContentList); an entry opens its link in the web view.
 */
public class RssListView extends BaseActivity {

	static final String KEY_RSS_ID = "rss_id";
	static final String KEY_RSS_TITLE = "rss_title";

	private final RssApi api = new RssApiImpl();
	/** RssItem rows (feeds) or RssContentDTO.Entry rows (entries of one feed). */
	private final List<Object> rows = new ArrayList<Object>();
	private RowAdapter adapter;
	private TextView tvEmpty;
	private TextView tvTitle;
	/**
	 * Null at the feed level. When set from the intent, it makes load fetch that feed's entries.
	 */
	private String rssId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_plain_list);
		rssId = getIntent().getStringExtra(KEY_RSS_ID);
		tvTitle = (TextView) findViewById(R.id.header_title);
		String title = getIntent().getStringExtra(KEY_RSS_TITLE);
		// The feed's title needs both extras; if either is missing, the generic title is shown,
		// though rssId alone still decides what is loaded.
		if (rssId == null || title == null) {
			tvTitle.setText(R.string.application_rss);
		} else {
			tvTitle.setText(title);
		}
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.no_data_msg);
		adapter = new RowAdapter();
		ListView listView = (ListView) findViewById(R.id.lv_content);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object row = rows.get(position);
				if (row instanceof RssItem) {
					RssItem feed = (RssItem) row;
					Intent intent = new Intent(RssListView.this, RssListView.class);
					intent.putExtra(KEY_RSS_ID, feed.getId());
					intent.putExtra(KEY_RSS_TITLE, feed.getTitle());
					startActivity(intent);
				} else {
					RssContentDTO.Entry entry = (RssContentDTO.Entry) row;
					// An entry without a link is ignored, so no web view opens with an empty
					// address.
					if (!StringUtils.isEmpty(entry.getLink())) {
						UIhelper.goToWebView(RssListView.this, entry.getLink(), entry.getTitle());
					}
				}
			}
		});
		load();
	}

	private void load() {
		BaseTask<Void, List<?>> task = new BaseTask<Void, List<?>>() {
			@Override
			protected List<?> doInBackground(Void... params) {
				try {
					if (rssId == null) {
						return api.getRssList();
					}
					RssContentDTO content = api.getRssContentList(rssId);
					List<RssContentDTO.Entry> entries = content.getList();
					// A feed whose reply has no list gives an empty list instead of null, so
					// onSucess can add it and show the empty tip.
					return entries == null ? new ArrayList<RssContentDTO.Entry>() : entries;
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<?>>() {
			@Override
			public void onSucess(List<?> result) {
				rows.clear();
				// rows is typed Object so either level's list fits. Each load puts in only one
				// kind of row, which the instanceof checks in the click listener and the adapter
				// depend on.
				rows.addAll(result);
				tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException exce) {
				// On failure the rows from an earlier success stay, and the tip shows only if
				// there were none.
				tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				FoxToast.showWarning(RssListView.this, R.string.ex_network_error, 1000);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Uses the platform's two-line row: a feed fills only the first line, and an entry
				// adds its publication date on the second.
				convertView = View.inflate(RssListView.this, android.R.layout.simple_list_item_2, null);
			}
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
			Object row = rows.get(position);
			if (row instanceof RssItem) {
				text1.setText(((RssItem) row).getTitle());
				// Set explicitly so that a recycled row never keeps older text.
				text2.setText("");
			} else {
				RssContentDTO.Entry entry = (RssContentDTO.Entry) row;
				text1.setText(entry.getTitle());
				text2.setText(entry.getPubDate());
			}
			return convertView;
		}
	}
}
