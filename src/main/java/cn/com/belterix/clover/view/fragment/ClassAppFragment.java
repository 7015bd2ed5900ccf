/*
 * Builds the class app grid from two lists: the built-in apps from defaultApps and the store apps
 * fetched by loadApps. showApps joins them into appItems, which both the adapter and onItemClick
 * read, so a tapped position maps to the item shown there. The built-ins appear at once, and the
 * grid is rebuilt when the request answers. openApp chooses first by app id, then by H5 type or
 * url.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ClassAppAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AppApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.AppListResult;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.DiscoverActivityActivity;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.HomeWorkActivity;
import cn.com.belterix.clover.view.ParentCourseActivity;
import cn.com.belterix.clover.view.TweetWeiKeFragmentActivity;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent's class page (the classroom tab of Main): a grid of the class apps, the built-in
 * ones first, then the app store's class apps (tag {@link Constants#APP_TAG_ID_CLASS}). A tap
 * opens the app: a built-in screen by its id, an H5 app in the web view.
 */
public class ClassAppFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String APP_TERMINAL_TYPE_H5 = "h5";

	/**
	 * Rebuilt by showApps each time, with the built-ins first.
	 */
	protected final List<ClassApp> appItems = new ArrayList<ClassApp>();
	/**
	 * Holds the last store answer so showApps can append it after the built-ins.
	 */
	private final List<ClassApp> storeApps = new ArrayList<ClassApp>();
	private ClassAppAdapter mGridAdapter;
	/**
	 * Kept so a request still running can be cancelled before a new one starts.
	 */
	private BaseTask<Void, AppListResult> mAppTask;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_class_app, container, false);
		mGridAdapter = new ClassAppAdapter(getActivity());
		GridView grid = (GridView) root.findViewById(R.id.class_app_grid);
		grid.setAdapter(mGridAdapter);
		grid.setOnItemClickListener(this);
		// Shown before the request so the built-ins need no network; loadApps appends the store
		// apps later.
		showApps();
		loadApps();
		return root;
	}

	/** Sets Main's header for this tab: the class title alone. */
	public void setTitle(HeaderView headerView) {
		headerView.setVisibility(View.VISIBLE);
		headerView.setTitle(R.string.class_apps_title);
		headerView.getTitleTv().setVisibility(View.VISIBLE);
		headerView.getRivSetting().setVisibility(View.GONE);
		headerView.getSearchView().setVisibility(View.GONE);
		headerView.getStudyRadioGroup().setVisibility(View.GONE);
		headerView.getRivPlus().setVisibility(View.GONE);
	}

	/** The built-in apps shown first. */
	protected List<ClassApp> defaultApps() {
		List<ClassApp> list = new ArrayList<ClassApp>();
		list.add(createApp(R.string.appliction_homework, Constants.APP_ID_HOMEWORK, R.drawable.ic_homework));
		list.add(createApp(R.string.header_course_student, Constants.APP_ID_PARENT_COURSE, R.drawable.ic_course));
		list.add(createApp(R.string.Behavior_performance, Constants.APP_ID_BEHAVIOR_PERFORMANCE, R.drawable.class_person));
		list.add(createApp(R.string.Growth_record, Constants.APP_ID_GROWTH_RECORD, R.drawable.ic_growth_record));
		return list;
	}

	/**
	 * The name is read from the application context, so it does not need the fragment to be
	 * attached.
	 */
	protected ClassApp createApp(int nameRes, String id, int resId) {
		ClassApp app = new ClassApp();
		app.setName(AppContext.getInstance().getString(nameRes));
		app.setId(id);
		app.setResId(resId);
		return app;
	}

	private void showApps() {
		appItems.clear();
		appItems.addAll(defaultApps());
		appItems.addAll(storeApps);
		mGridAdapter.setList(appItems);
	}

	private void loadApps() {
		// Only a task in the RUNNING state is cancelled, but the new task replaces the field in
		// either case.
		if (mAppTask != null && mAppTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAppTask.cancel(true);
		}
		mAppTask = new BaseTask<Void, AppListResult>() {
			@Override
			protected AppListResult doInBackground(Void... params) {
				try {
					// Requests the first page, up to 100 apps with the class tag; store apps
					// beyond that are not shown.
					return new AppApiImpl().getAppList(null, Constants.APP_TAG_ID_CLASS, null, 1, 100);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		mAppTask.setTaskListener(new BaseTask.TaskListener<AppListResult>() {
			@Override
			public void onSucess(AppListResult result) {
				// The answer may arrive after the fragment has left its activity, when there is
				// nothing to show.
				if (getActivity() == null) return;
				// Cleared even on an unsuccessful answer, so the grid falls back to the built-ins
				// alone.
				storeApps.clear();
				if (result.isSuccess() && result.getList() != null) {
					storeApps.addAll(result.getList());
				}
				showApps();
			}

			// A failure leaves the grid as it was.
			@Override
			public void onFailed(AlbumConnectException exce) {
			}
		});
		mAppTask.asynExecute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores any position outside appItems.
		if (position >= 0 && position < appItems.size()) {
			openApp(appItems.get(position));
		}
	}

	/** Opens a built-in app by its id, any other app with a url in the web view. */
	protected void openApp(ClassApp item) {
		FragmentActivity activity = getActivity();
		if (activity == null || item == null || TextUtils.isEmpty(item.getId())) return;
		String appId = item.getId();
		Intent intent = null;
		// Ids are compared in this order, so a built-in id wins over any url the item has. Most
		// branches only build an intent, which is started at the end. Behavior performance pushes
		// a fragment instead and returns.
		if (Constants.APP_ID_HOMEWORK.equals(appId)) {
			intent = new Intent(activity, HomeWorkActivity.class);
			intent.putExtra("key_view_type", ViewType.TWEET_HOMEWORK.toString());
		} else if (Constants.APP_ID_PARENT_COURSE.equals(appId)) {
			intent = new Intent(activity, ParentCourseActivity.class);
		} else if (Constants.APP_ID_GROWTH_RECORD.equals(appId)) {
			intent = new Intent(activity, GrowthRecordActivity.class);
		} else if (Constants.APP_ID_ACTIVITY.equals(appId)) {
			intent = new Intent(activity, DiscoverActivityActivity.class);
		} else if (Constants.APP_TAG_ID_WEIKE.equals(appId)) {
			intent = new Intent(activity, TweetWeiKeFragmentActivity.class);
			intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
		} else if (Constants.APP_ID_BEHAVIOR_PERFORMANCE.equals(appId)) {
			UIhelper.addFragmentToStack(activity, new BehaviorFragment());
			return;
		} else if (APP_TERMINAL_TYPE_H5.equals(item.getAppTerminalType()) || !TextUtils.isEmpty(item.getUrl())) {
			if (!TextUtils.isEmpty(item.getUrl())) {
				UIhelper.goToWebView(activity, item.getUrl(), item.getName(), false);
			}
			return;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}
