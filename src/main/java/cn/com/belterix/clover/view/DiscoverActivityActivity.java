/*
 * Shows a paged, filterable list of activities and opens the filter, create and detail screens
 * from it. onCreate sets up the header buttons. It then gives the shared activities list, the
 * adapter and the list view to a PagedListLoader, whose request callback reads the four current
 * SiftDTO filters each time it runs. Filter choices and successful creations come back through
 * onActivityResult. That method stores any new filters and restarts the list refresh, so the next
 * request uses them. The adapter and the item click handler read the same activities list that was
 * handed to the loader.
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
import cn.com.belterix.clover.bean.ActivityListItemBean;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.PagedReply;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.widget.xlistview.IXListView;

import com.ioc.view.BaseActivity;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动: the paged list of school activities, filtered by ActivitySift's four choices (header
 * "筛选", result code 1). A row opens BriefActivityDescribe with "activity_bean_2" and
 * "isCreator" (the host published it). Teachers and admins may add one (header plus →
 * CreateActivityActivity); the list is loaded again when that returns RESULT_OK.
 */
public class DiscoverActivityActivity extends BaseActivity {

	/**
	 * Rows asked for per page, passed to PagedListLoader as its limit.
	 */
	private static final int PAGE_LIMIT = 15;
	/**
	 * The two request codes tell the returning screens apart in onActivityResult.
	 */
	private static final int REQUEST_SIFT = 1;
	private static final int REQUEST_CREATE = 2;

	private final ActivityApiImpl api = new ActivityApiImpl();
	/**
	 * One backing list shared by the loader, the adapter and the click handler; its indexes are
	 * list positions minus header views.
	 */
	private final List<ActivityListItemBean> activities = new ArrayList<ActivityListItemBean>();
	private IXListView listView;
	private TextView tvEmpty;
	private ActivityAdapter adapter;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	/**
	 * The four choices last returned by ActivitySift. Each stays null until the user filters, and
	 * idOf then sends null for that criterion.
	 */
	private SiftDTO curAboutMe;
	private SiftDTO curAboutRanking;
	private SiftDTO curAboutTime;
	private SiftDTO curAboutStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_paged_list);
		((TextView) findViewById(R.id.header_title)).setText(R.string.view_action_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvSift = (TextView) findViewById(R.id.header_operate);
		tvSift.setText(R.string.tv_sort);
		tvSift.setVisibility(View.VISIBLE);
		tvSift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiscoverActivityActivity.this, ActivitySift.class);
				// All four are sent even when null; ActivitySift answers under the same keys,
				// which onActivityResult reads back.
				intent.putExtra("curAboutMe", curAboutMe);
				intent.putExtra("curAboutRanking", curAboutRanking);
				intent.putExtra("curAboutTime", curAboutTime);
				intent.putExtra("curAboutStatus", curAboutStatus);
				startActivityForResult(intent, REQUEST_SIFT);
			}
		});
		// As ActivitySift's "my published" choice: only hosts that are neither parent nor student
		// publish activities.
		ContactItem host = AppContext.getInstance().getHost();
		if (!host.isParent() && !host.isStudent()) {
			View plus = findViewById(R.id.header_plus);
			plus.setVisibility(View.VISIBLE);
			plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(DiscoverActivityActivity.this, CreateActivityActivity.class),
							REQUEST_CREATE);
				}
			});
		}
		bitmapManager = AppContext.getInstance().getBitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.no_data_msg);
		listView = (IXListView) findViewById(R.id.listView);
		adapter = new ActivityAdapter();
		listView.setAdapter(adapter);
		// The loader is not kept in a field. request reads the filter fields at call time, so a
		// changed filter takes effect on the next refresh without a new loader.
		new PagedListLoader<ActivityListItemBean>(this, listView, tvEmpty, activities, adapter, PAGE_LIMIT) {
			@Override
			protected PagedReply<ActivityListItemBean> request(int page, int limit) throws AlbumConnectException {
				return api.requestActivityList(idOf(curAboutMe), idOf(curAboutRanking), idOf(curAboutTime),
						idOf(curAboutStatus), page, limit);
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the list's header views first: with one header, position 1 is
				// activities[0]. Clicks on header or footer rows give an index outside the list
				// and are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < activities.size()) {
					ActivityListItemBean bean = activities.get(index);
					Intent intent = new Intent(DiscoverActivityActivity.this, BriefActivityDescribe.class);
					intent.putExtra("activity_bean_2", bean);
					intent.putExtra("isCreator", isCreator(bean));
					startActivity(intent);
				}
			}
		});
		// Starts the first load once the loader and the click handling are in place.
		listView.startRefresh();
	}

	/**
	 * True without any name check when the list is filtered to "publish". Otherwise it compares
	 * the host's name with the row's publisher, so a null host name never matches.
	 */
	private boolean isCreator(ActivityListItemBean bean) {
		if (curAboutMe != null && "publish".equals(curAboutMe.getId())) {
			return true;
		}
		String name = AppContext.getInstance().getHost().getName();
		return name != null && name.equals(bean.getPublisher());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ActivitySift answers with result code 1 rather than RESULT_OK, so any other result, such
		// as a cancel, leaves the filters as they were.
		if (requestCode == REQUEST_SIFT && resultCode == 1 && data != null) {
			curAboutMe = (SiftDTO) data.getSerializableExtra("curAboutMe");
			curAboutRanking = (SiftDTO) data.getSerializableExtra("curAboutRanking");
			curAboutTime = (SiftDTO) data.getSerializableExtra("curAboutTime");
			curAboutStatus = (SiftDTO) data.getSerializableExtra("curAboutStatus");
			// Ends any refresh under way before starting one that reads the new filters; the
			// create branch below does the same.
			listView.stopRefresh();
			listView.startRefresh();
		} else if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK) {
			listView.stopRefresh();
			listView.startRefresh();
		}
	}

	/**
	 * An unset filter gives null rather than failing on a null SiftDTO.
	 */
	private static String idOf(SiftDTO sift) {
		return sift == null ? null : sift.getId();
	}

	/**
	 * Item ids are plain positions; rows come straight from activities.
	 */
	private class ActivityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activities.size();
		}

		@Override
		public Object getItem(int position) {
			return activities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(DiscoverActivityActivity.this, R.layout.item_discover_activity, null);
			}
			// Each bind sets every field, because a reused row still holds the previous activity's
			// image and text. The time line stays blank unless both start and end are set.
			ActivityListItemBean bean = activities.get(position);
			ImageView ivCover = (ImageView) ViewHolderUtil.get(convertView, R.id.iv_cover);
			FoxBitmap cover = bean.getCover();
			// The same test as BriefActivityDescribe: no cover, or one without id and path, shows
			// the placeholder.
			if (cover == null || (cover.getId() == null && cover.getResPath() == null)) {
				ivCover.setImageResource(R.drawable.activity_no_picture_thumb);
			} else {
				// The thumbnail URL is built by Constants.buildThumbPictureUrl from the HttpUtils
				// host and the cover.
				bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), cover), ivCover);
			}
			((TextView) ViewHolderUtil.get(convertView, R.id.tv_title)).setText(bean.getTitle());
			((TextView) ViewHolderUtil.get(convertView, R.id.tv_time)).setText(
					bean.getStart() != null && bean.getEnd() != null
							? getString(R.string.start_to_end, bean.getStart(), bean.getEnd()) : "");
			((TextView) ViewHolderUtil.get(convertView, R.id.tv_location)).setText(bean.getLocation());
			((TextView) ViewHolderUtil.get(convertView, R.id.tv_attends))
					.setText(getString(R.string.activity_attends_count, bean.getAttends()));
			return convertView;
		}
	}
}
