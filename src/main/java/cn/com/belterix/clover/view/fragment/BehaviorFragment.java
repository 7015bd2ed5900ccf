/*
 * Shows a child's behavior score for one day: a ring progress bar, a signed score label with an up
 * or down state text, a list of scored items and a list of teacher comments, each list with its
 * own empty-state label. onCreateView builds the view once, sets the date field to today and
 * starts loadBehaviorData. loadBehaviorData runs a BaseTask that fetches JSON for
 * appContext.getHost().getId() and the current date, parses it with Gson and hands the result to
 * mListener, which fills the widgets. The date field is shared state: the date dialog rewrites it
 * and reloads, and the header button passes it on to ClassRankingFragment.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.EvaluateAdapter;
import cn.com.belterix.clover.adapter.TeacherEvaluateAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.DateTimeDialog;
import cn.com.belterix.clover.model.BehaviorEvaluate;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.RoundProgressBar;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;
import com.tools.HttpUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

/**
 * 行为表现界面
 */
public class BehaviorFragment extends BaseFragment {

	/**
	 * Cached root view, kept across onCreateView calls so the widgets and loaded data survive when
	 * the fragment's view is recreated.
	 */
	private View view;

	private Main mainActivity;

	private AppContext appContext;

	private RoundProgressBar rBehavior;

	private ListView lvEvaluate;

	private ListView lvTeacherEvaluate;

	private TextView tvDate;

	private TextView tvState;

	private TextView tvNoEvaluate;

	private TextView tvNoTeacherEvaluate;

	private TextView title;

	private RotateImageView rivOperator;

	private HttpUtils httpUtils;

	private EvaluateAdapter mAdapter;

	private TeacherEvaluateAdapter mTeacherAdapter;

	private BaseTask<Void, BehaviorEvaluate> mTask;

	private String date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (Main) getActivity();
		appContext = AppContext.getInstance();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.view_behavioral, null);
			rBehavior = (RoundProgressBar) view.findViewById(R.id.view_behavior);
			// The ring shows 0 until the first task result arrives.
			rBehavior.setProgress(0);
			rBehavior.setText("0");
			lvEvaluate = (ListView) view.findViewById(R.id.lv_evaluate);
			lvTeacherEvaluate = (ListView) view.findViewById(R.id.lv_teacher_evaluate);
			tvDate = (TextView) view.findViewById(R.id.tv_date);
			tvState = (TextView) view.findViewById(R.id.tv_state);
			tvNoEvaluate = (TextView) view.findViewById(R.id.tv_no_evaluate);
			tvNoTeacherEvaluate = (TextView) view.findViewById(R.id.tv_no_teacher_evaluate);

			tvDate.setOnClickListener(tvDateClickListener);
			
			initHeader(view);
			// The date must be set before loadBehaviorData, because the background task reads the
			// date field when it runs.
			date = DateUtils.getDate();
			loadBehaviorData();
			
			tvDate.setText(date);
		} else {
			// Reusing the cached view: removeAllViews clears every child of the old parent,
			// including this view, so it can be attached again; returning a view that still has a
			// parent would make the new attach fail.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeAllViews();
			}
		}
		return view;
	}
	
	/**
	 * A null result, from a failed fetch, an empty or non-JSON response or an exception in
	 * doInBackground, falls through both branches, so nothing on screen changes.
	 */
	private BaseTask.TaskListener<BehaviorEvaluate> mListener = new BaseTask.TaskListener<BehaviorEvaluate>() {

		@Override
		public void onSucess(BehaviorEvaluate result) {
			if (result != null && result.isSuccess()) {
				if (result.getList().size() > 0) {
					// The ring runs from 0 to the total score and is filled by the lost score,
					// e.g. total 100 and lost 20 fills 20 of 100.
					rBehavior.setMax(result.getTotalScore());
					rBehavior.setProgress(result.getLoseScore());
					// Positive scores get an explicit "+". Negative ones already carry their "-".
					// Zero shows the "up" state and sets the ring text to "0".
					if (result.getComputedScore() > 0) {
						rBehavior.setText("+" + result.getComputedScore());
						tvState.setText(R.string.behavior_performance_state_up);
					} else if (result.getComputedScore() < 0) {
						rBehavior.setText(result.getComputedScore() + "");
						tvState.setText(R.string.behavior_performance_state_down);
					} else {
						rBehavior.setText("0");
						tvState.setText(R.string.behavior_performance_state_up);
					}
					mAdapter = new EvaluateAdapter(getActivity(), result.getList(), httpUtils.getHost());
					lvEvaluate.setAdapter(mAdapter);
					tvNoEvaluate.setVisibility(View.GONE);
				} else {
					// With no items for this date, the ring text, progress and state are reset and
					// any previous adapter is emptied, so items from an earlier date are not left
					// on screen; the ring's max keeps its last value.
					tvNoEvaluate.setVisibility(View.VISIBLE);
					rBehavior.setProgress(0);
					rBehavior.setText("0");
					tvState.setText(R.string.behavior_performance_state_up);
					if (mAdapter != null) {
						mAdapter.setList(null);
					}
				}
				// Teacher comments follow the same pattern: a new adapter when there are any,
				// otherwise the empty label is shown and the old adapter is cleared.
				if (result.getComments().size() > 0) {
					mTeacherAdapter = new TeacherEvaluateAdapter(getActivity(), result.getComments());
					lvTeacherEvaluate.setAdapter(mTeacherAdapter);
					tvNoTeacherEvaluate.setVisibility(View.GONE);
				} else {
					tvNoTeacherEvaluate.setVisibility(View.VISIBLE);
					if (mTeacherAdapter != null) {
						mTeacherAdapter.setList(null);
					}
				}
			} else if (result != null && !result.isSuccess()) {
				// The server answered but reported failure; its message is shown as a warning and
				// the widgets keep their current contents.
				FoxToast.showWarning(getActivity(), result.getMsg(), 1000);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(getActivity(), exception.getMessage(), 1000);
		}
	};
	
	/**
	 * 加载数据
	 */
	private void loadBehaviorData() {
		// A new task is built on each call and mTask keeps only the latest one; the date is read
		// when doInBackground runs, not when the task is created.
		mTask = new BaseTask<Void, BehaviorEvaluate>(getActivity()) {

			@Override
			protected BehaviorEvaluate doInBackground(Void... params) {
				ClassRoomApiImpl service = new ClassRoomApiImpl();
				try {
					String data = service.getBehaviorEvaluateList(getActivity(), appContext.getHost().getId(), date);
					// Only a non-empty string that passes the JSON check is parsed; anything else,
					// or any exception, returns null, which mListener ignores.
					if (!StringUtils.isEmpty(data) && StringUtils.isJson(data)) {
						Gson gson = new Gson();
						return gson.fromJson(data, BehaviorEvaluate.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};

		mTask.setTaskListener(mListener);
		mTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		mTask.execute();
	}

	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener tvDateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			DateTimeDialog dateTimeDialog = new DateTimeDialog(getActivity());
			dateTimeDialog.init();
			dateTimeDialog.setOnlyShowYearMonthDay();
			dateTimeDialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {
				
				@Override
				public void onDateTimeChange(String dateTime) {
					// Keeps everything but the last eight characters of the dialog's string and
					// trims the whitespace left at the end; a string shorter than eight characters
					// would make substring throw StringIndexOutOfBoundsException.
					date = dateTime.substring(0, dateTime.length() - 8).trim();
					// Both loadBehaviorData and the label read the updated date field, so the
					// request and the text shown agree.
					loadBehaviorData();
					tvDate.setText(date);
				}
			});
		}
	};

	/**
	 * 初始化头部
	 * 
	 * @param view
	 */
	private void initHeader(View view) {
		//设置右按钮
		rivOperator = (RotateImageView) view.findViewById(R.id.header_plus);
		rivOperator.setImageResource(R.drawable.class_person);
		rivOperator.setVisibility(View.VISIBLE);
		// Opens the class ranking for the date being viewed, pushed onto the activity's fragment
		// stack.
		rivOperator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClassRankingFragment fragment = new ClassRankingFragment();
				Bundle args = new Bundle();
				// The date is null only before onCreateView has set it; in that case the "date"
				// key is left out of the arguments.
				if (date != null) {
					args.putString("date", date);
				}
				fragment.setArguments(args);
				mainActivity.addFragmentToStack(fragment);
			}
		});

		// 设置返回键
		View back = view.findViewById(R.id.header_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back pops the top entry of the activity's fragment back stack.
				mainActivity.getSupportFragmentManager().popBackStack();
			}
		});

		//设置标题
		title = (TextView) view.findViewById(R.id.header_title);
		title.setText(R.string.Behavior_performance);
	}
}
