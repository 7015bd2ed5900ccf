/*
 * Pages are loaded through a PagedListLoader whose request reads the current appType on each call,
 * so switching category only needs a refresh. Categories arrive on a separate task. They rebuild
 * the tab row with an "all" tab (tag "") first and then reselect the current filter. Returning
 * RESULT_OK from AppDetailsActivity reloads from the first refresh.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AppApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.AppCategoryResult;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.entity.PagedReply;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.widget.xlistview.IXListView;

import com.ioc.view.BaseActivity;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用市场: the paged list of store apps, filtered by category (the tabs on top, "all" first).
 * A row opens AppDetailsActivity with "app"; when that screen added or removed the app
 * (RESULT_OK) the list is loaded again.
 */
public class AppStoreActivity extends BaseActivity {

	/**
	 * Rows requested per page from the store.
	 */
	private static final int PAGE_LIMIT = 15;
	private static final int REQUEST_DETAILS = 1;
	/** Scope sent with both store calls: every app the store offers. */
	static final String APP_SCOPE = "all";

	private final AppApiImpl api = new AppApiImpl();
	/**
	 * Shared by the loader, the adapter and the click handler, and filled only by the loader.
	 */
	private final List<ClassApp> apps = new ArrayList<ClassApp>();
	private IXListView listView;
	private TextView tvEmpty;
	private LinearLayout llCategories;
	private AppAdapter adapter;
	private BitmapManager bitmapManager;
	/** Category filter, "" for all. */
	private String appType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_paged_list);
		((TextView) findViewById(R.id.header_title)).setText(R.string.app_store_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bitmapManager = AppContext.getInstance().getBitmapManager();
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		tvEmpty.setText(R.string.no_data_msg);
		llCategories = (LinearLayout) findViewById(R.id.ll_top_container);
		listView = (IXListView) findViewById(R.id.listView);
		adapter = new AppAdapter();
		listView.setAdapter(adapter);
		// Only request is supplied here. It passes a null first argument, the current appType and
		// APP_SCOPE with the loader's page and limit.
		new PagedListLoader<ClassApp>(this, listView, tvEmpty, apps, adapter, PAGE_LIMIT) {
			@Override
			protected PagedReply<ClassApp> request(int page, int limit) throws AlbumConnectException {
				return api.getAppList(null, appType, APP_SCOPE, page, limit);
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list may hold header rows, so the position is shifted. Taps outside the app
				// rows are ignored by the bounds check.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < apps.size()) {
					Intent intent = new Intent(AppStoreActivity.this, AppDetailsActivity.class);
					intent.putExtra("app", apps.get(index));
					startActivityForResult(intent, REQUEST_DETAILS);
				}
			}
		});
		// The categories load in parallel with the first page, and the list doesn't wait for them.
		loadCategories();
		listView.startRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAILS && resultCode == RESULT_OK) {
			// Stopping first replaces any load in progress, so the list restarts from the first
			// page after an add or remove.
			listView.stopRefresh();
			listView.startRefresh();
		}
	}

	private void loadCategories() {
		BaseTask<Void, AppCategoryResult> task = new BaseTask<Void, AppCategoryResult>() {
			@Override
			protected AppCategoryResult doInBackground(Void... params) {
				try {
					return api.getAppCategoryList(APP_SCOPE);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<AppCategoryResult>() {
			@Override
			public void onSucess(AppCategoryResult result) {
				// On failure or an empty category list, the tab bar is never made visible, because
				// only showCategories shows it.
				if (result.isSuccess() && !CollectionUtils.isEmpty(result.getList())) {
					showCategories(result.getList());
				}
			}

			@Override
			public void onFailed(AlbumConnectException exce) {
				// Without categories the store lists all apps.
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showCategories(List<String> categories) {
		llCategories.removeAllViews();
		// The "all" tab uses "" as its tag, matching appType's initial value, so it starts
		// selected.
		addCategory(getString(R.string.app_store_all), "");
		for (String category : categories) {
			addCategory(category, category);
		}
		// Reselects the current filter, so a tab picked before the category reply arrived stays
		// highlighted.
		selectCategory(appType);
		findViewById(R.id.hs_top_container).setVisibility(View.VISIBLE);
	}

	private void addCategory(String text, final String type) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTag(type);
		// 12 dp converted to pixels. At density 2.0 that is 24 px on the sides and 12 px above and
		// below.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad / 2, pad, pad / 2);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing and starts no reload.
				if (!type.equals(appType)) {
					appType = type;
					selectCategory(type);
					// A load still running for the old category is replaced.
					listView.stopRefresh();
					listView.startRefresh();
				}
			}
		});
		llCategories.addView(tv);
	}

	private void selectCategory(String type) {
		for (int i = 0; i < llCategories.getChildCount(); i++) {
			TextView tv = (TextView) llCategories.getChildAt(i);
			// Tags are the category strings, and "" is the tag of the "all" tab.
			boolean selected = type.equals(tv.getTag());
			tv.setSelected(selected);
			tv.setTextColor(getResources().getColor(selected ? R.color.green : R.color.main_text));
		}
	}

	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(AppStoreActivity.this, R.layout.item_app_store, null);
			}
			ClassApp app = apps.get(position);
			bitmapManager.displayAppIcon((ImageView) ViewHolderUtil.get(convertView, R.id.iv_app_icon), app.getImg());
			((TextView) ViewHolderUtil.get(convertView, R.id.tv_app_name)).setText(app.getName());
			((TextView) ViewHolderUtil.get(convertView, R.id.tv_app_classify)).setText(app.getContentClassify());
			TextView tvStatus = (TextView) ViewHolderUtil.get(convertView, R.id.tv_app_status);
			// The operation AppDetailsActivity offers for this status.
			if ("0".equals(app.getAppStatus())) {
				tvStatus.setText(R.string.app_op_add);
			} else if ("1".equals(app.getAppStatus())) {
				tvStatus.setText(R.string.app_op_remove);
			} else if ("-1".equals(app.getAppStatus())) {
				tvStatus.setText(R.string.app_op_not_auth);
			} else {
				tvStatus.setText("");
			}
			return convertView;
		}
	}
}
