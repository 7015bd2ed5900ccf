/*
 * Shows a pull-to-refresh list of calendars grouped under header rows and sends the tapped
 * calendar back to the target fragment. A refresh calls the calendar service. Its callback parses
 * the JSON body with Gson, caches the result, refills the shared list and notifies the adapter.
 * Header rows are MobileCalendar objects with a name but no id; the adapter disables them and
 * gives them their own style. A tap returns the calendar and the manager flag through
 * onActivityResult and pops the back stack. The back button only pops.
 */
package cn.com.belterix.clover.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.calendar.CalendarList.MobileCalendar;
import cn.com.belterix.clover.calendar.CalendarList.OtherCalendar;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.tools.CacheUtils;

import http.WebCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class ChangeCalendarFragment extends BaseFragment implements
		OnClickListener, IXListViewRefreshListener {
	@Bind(R.id.header_title)
	TextView titleTv;
	@Bind(R.id.listview)
	IXListView mListView;
	@Bind(R.id.header_back)
	View backV;
	@Bind(R.id.tv_back)
	TextView backTv;

	private CalendarApi service = new CalendarApiImpl();
	private String cacheKey;
	private QuickAdapter<MobileCalendar> mAdapter;
	/**
	 * The adapter is built on this same instance, so initDatas must clear and refill it rather
	 * than replace it.
	 */
	private List<MobileCalendar> list = new ArrayList<MobileCalendar>();
	private AppContext appContext = AppContext.getInstance();
	private CacheUtils cacheUtils = appContext.getCacheUtils();
	private int largePadding;
	private int smallPadding;
	/**
	 * Copied from the last successful response and returned with the chosen calendar; false until
	 * a refresh succeeds.
	 */
	private boolean isManager;
	private WebCallback<CalendarList> callback = new WebCallback.SimpleCallback<CalendarList>() {
		@Override
		public CalendarList parseNetworkResponse(Response response)
				throws Exception {
			// The whole body is read as UTF-8 text before Gson maps it onto CalendarList.
			String json = response.body().source().readUtf8();
			return new Gson().fromJson(json, CalendarList.class);
		}

		@Override
		public void onSuccess(CalendarList result) {
			// Stored under the key fetched in onCreate.
			cacheUtils.saveObject(result, cacheKey);
			mListView.stopRefresh();
			isManager = result.isSchoolCalendarManager();
			// Refills the list the adapter already holds, so notifyDataSetChanged is enough to
			// redraw it.
			initDatas(result);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Exception e) {
			mListView.stopRefresh();
			FoxToast.showWarning(appContext, e.getMessage(), Toast.LENGTH_SHORT);
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheKey = CacheUtils.getCalendayCacheKey();
		largePadding = appContext.getResources().getDimensionPixelSize(
				R.dimen.padding_large);
		smallPadding = appContext.getResources().getDimensionPixelSize(
				R.dimen.padding_small);
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.single_ixlistview, null);
		titleTv.setText(R.string.select);
		backTv.setText(R.string.schedules);
		backTv.setVisibility(View.VISIBLE);
		backV.setOnClickListener(this);
		backTv.setOnClickListener(this);
		// The adapter must exist before refreshing, because the success callback calls
		// mAdapter.notifyDataSetChanged.
		initListView();
		mListView.startRefresh();
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row object comes from the view's tag, which holds the helper that convert
				// filled, rather than from position. Header rows are disabled, so only rows with
				// an id reach here.
				BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
				MobileCalendar calendar = (MobileCalendar) helper.getAssociatedObject();
				Intent data = new Intent();
				data.putExtra("calendar", calendar);
				data.putExtra("isManager", isManager);
				// The caller must have set a target fragment and request code. The result goes
				// straight to that fragment.
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, data);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		return root;
	}

	@Override
	public void onClick(View v) {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Example: one department calendar and one other group with two calendars give 8 rows:
	 * personal header, self, public header, the department calendar, school, group header, then
	 * the two group calendars.
	 */
	private void initDatas(CalendarList calendarList) {
		list.clear();
		MobileCalendar selfTitle = new MobileCalendar();
		selfTitle.setCalendarName(appContext
				.getString(R.string.personal_calendar));
		list.add(selfTitle);
		list.add(calendarList.getSelf());

		MobileCalendar commCalendarTitle = new MobileCalendar();
		commCalendarTitle.setCalendarName(appContext
				.getString(R.string.public_calendar));
		list.add(commCalendarTitle);
		for (MobileCalendar mc : calendarList.getDepartmentList()) {
			list.add(mc);
		}
		list.add(calendarList.getSchool());
		// Each other group gets its own header row named after its department, followed by its
		// calendars.
		for (OtherCalendar oc : calendarList.getOtherList()) {
			MobileCalendar groupCalendarTitle = new MobileCalendar();
			groupCalendarTitle.setCalendarName(oc.getDeptName());
			list.add(groupCalendarTitle);
			for (MobileCalendar mc : oc.getCalendarNameList()) {
				list.add(mc);
			}
		}
	}

	private void initListView() {
		mAdapter = new QuickAdapter<CalendarList.MobileCalendar>(getActivity(),
				R.layout.textview, list) {
			@Override
			public boolean isEnabled(int position) {
				MobileCalendar item = getItem(position);
				// Header rows built in initDatas have no id, so the list treats them as not
				// clickable.
				return item.getId() != null;
			}

			@Override
			protected void convert(BaseAdapterHelper helper, MobileCalendar item) {
				TextView text = (TextView) helper.getView();
				text.setGravity(Gravity.NO_GRAVITY);
				// Header rows get smaller vertical padding and the tag color; real calendars get
				// large padding all round and a button background.
				if (item.getId() == null) {
					text.setPadding(largePadding, smallPadding, largePadding,
							smallPadding);
					text.setBackgroundColor(appContext.getResources().getColor(
							R.color.calendar_tag_color));
				} else {
					text.setPadding(largePadding, largePadding, largePadding,
							largePadding);
					text.setBackgroundResource(R.drawable.bg_white_btn);
				}
				text.setText(item.getCalendarName());
			}
		};
		// This fragment is passed as the refresh listener, so a pull calls onRefresh.
		mListView.setPullRefreshEnable(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onRefresh() {
		// Each refresh sends a new request; the list changes only when callback reports success.
		service.getCalendarList(callback);
	}
}
