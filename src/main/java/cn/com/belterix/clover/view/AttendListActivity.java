/*
 * Shows a paged list of the attendees of one activity, each row with an avatar and a name, and
 * opens a signature screen for a tapped attendee. onCreate reads the activity id from the intent
 * and binds the adapter to the shared attends list. It then hands the list, adapter and
 * empty-state text to a PagedListLoader whose request override asks ActivityApiImpl for each page.
 * The adapter and the click handler both read attends, so they index the same rows that the loader
 * is given.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.bean.AttendBean;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.PagedReply;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.widget.xlistview.IXListView;

import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与人员: all attendees of the activity in "ativityId" (long), paged, with avatar and name. A
 * row opens the attendee's SignatureActivity.
 */
public class AttendListActivity extends BaseActivity {

	/**
	 * Passed to the loader as the limit of each page request.
	 */
	private static final int PAGE_LIMIT = 20;

	private final ActivityApiImpl api = new ActivityApiImpl();
	/**
	 * Backing list of the adapter; the same instance is given to the loader.
	 */
	private final List<AttendBean> attends = new ArrayList<AttendBean>();
	private IXListView listView;
	private TextView tvEmpty;
	private AttendAdapter adapter;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	private long activityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_paged_list);
		((TextView) findViewById(R.id.header_title)).setText(R.string.activity_attend_list_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// BriefActivityDescribe spells the key "ativityId".
		activityId = getIntent().getLongExtra("ativityId", -1);
		// -1 is the default when the extra is absent, so the screen closes before any view or
		// loader is set up, and the return stops the rest of onCreate.
		if (activityId == -1) {
			finish();
			return;
		}
		bitmapManager = AppContext.getInstance().getBitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.no_data_msg);
		listView = (IXListView) findViewById(R.id.listView);
		adapter = new AttendAdapter();
		listView.setAdapter(adapter);
		// The loader is not kept in a field. Its request override passes the page and limit it is
		// asked for to requestAttendList, together with this screen's activity id.
		new PagedListLoader<AttendBean>(this, listView, tvEmpty, attends, adapter, PAGE_LIMIT) {
			@Override
			protected PagedReply<AttendBean> request(int page, int limit) throws AlbumConnectException {
				return api.requestAttendList(activityId, page, limit);
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views come before the rows, so the position is shifted back by their
				// count; with one header, position 1 is attends index 0. The bounds check ignores
				// taps on headers or footers.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < attends.size()) {
					AttendBean bean = attends.get(index);
					Intent intent = new Intent(AttendListActivity.this, SignatureActivity.class);
					// The uid is sent as a String under "key_user_center_id".
					intent.putExtra("key_user_center_id", String.valueOf(bean.getUid()));
					intent.putExtra(SignatureActivity.NAME, bean.getName());
					startActivity(intent);
				}
			}
		});
		// Called last, after the loader and the click listener are attached.
		listView.startRefresh();
	}

	private class AttendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return attends.size();
		}

		@Override
		public Object getItem(int position) {
			return attends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; only a missing row is inflated, and either way its avatar
			// and name are bound again below.
			if (convertView == null) {
				convertView = View.inflate(AttendListActivity.this, R.layout.attend_head_item, null);
			}
			AttendBean bean = attends.get(position);
			// The avatar URL is built from the HTTP host and the uid, so a reused row loads the
			// image of its new attendee.
			bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), String.valueOf(bean.getUid())),
					(ImageView) ViewHolderUtil.get(convertView, R.id.iv_attend_head));
			((TextView) ViewHolderUtil.get(convertView, R.id.tv_attend_name)).setText(bean.getName());
			return convertView;
		}
	}
}
