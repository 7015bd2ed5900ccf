/*
 * Shows a six-week grid of days with the selected day's events listed below it. The user can page
 * months, switch calendars, and add, edit, complete or delete events. Paging moves calStartDate,
 * initDates rebuilds the 42-day dateList, and loadEventAction either fetches events for the grid's
 * first-to-last day or replays them from the caches map keyed by the month offset offet.
 * updateList spreads each event over the day cells it covers, and tapping a day copies that cell's
 * events into eventList for the list adapter. Results from the edit and calendar-switch fragments
 * come back through onActivityResult, which patches cells, list and cache in place.
 */
package cn.com.belterix.clover.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FlingGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.CacheUtils;
import com.utils.DateUtils;

import http.WebCallback;
import http.request.OkRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.Response;

public class MonthFragment extends BaseFragment implements FlingGroup.onFlingListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request codes passed to setTargetFragment and matched in onActivityResult. addOrUpdateEvent
     * uses the literals 2 and 3, which must stay equal to the add and update codes.
     */
    private static final int REQUEST_CHANGE = 1;
    private static final int REQUEST_ADD_EVENT = 2;
    private static final int REQUEST_UPDATE_EVENT = 3;

    @Bind(R.id.header_back) View backV;
    @Bind(R.id.header_plus) ImageView plusImage;
    @Bind(R.id.header_title) TextView title;
    @Bind(R.id.calendar_main_gridview) GridView mGridView;
    @Bind(R.id.calendar_main_listview) ListView eventListView;
    @Bind(R.id.calendar_bt_pre) ImageButton preActionBtn;
    @Bind(R.id.calendar_bt_next) ImageButton nextActionBtn;
    @Bind(R.id.calendar_bt_choosemenu) ImageButton switchActionBtn;
    @Bind(R.id.calendar_bt_delete) ImageButton deleteActionBtn;
    @Bind(R.id.calendar_bt_addact) ImageButton addActivityBtn;
    @Bind(R.id.calendar_bt_addtask) ImageButton addTaskBtn;
    @Bind(R.id.calendar_bt_reflash) ImageButton refreshActionBtn;
    @Bind(R.id.calendar_main_title) TextView calendarTitle;
    @Bind(R.id.calendar_pb_reflash) ProgressBar progress;
    @Bind(R.id.empty_text) TextView emptyText;

    /**
     * Inflated view kept across onCreateView calls, so the fragment reuses it instead of inflating
     * and wiring listeners again.
     */
    private View root;

    private String calendarName;
    private String calendarNameId;

    private MonthCalendarAdapter mAdaper;
    private EventListAdapter eventAdapter;
    /**
     * preEvent is the highlighted event that delete acts on. preCb is the highlighted day cell,
     * which is unselected when another cell is tapped.
     */
    private CalendarEventDTO preEvent;
    private CalendarBean preCb;
    private BottomPopuWindow menu;

    private CalendarList calendarList;
    /**
     * Events of the tapped day, shared with eventAdapter. It is cleared and refilled rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    private List<CalendarEventDTO> eventList = new ArrayList<>();
    /**
     * Working calendar for building the grid. After initDates it sits 42 days past the grid's
     * first day, so callers set its month again before rebuilding. calSelected holds the tapped
     * day and becomes the default date for new events.
     */
    private Calendar calStartDate = Calendar.getInstance();
    private Calendar calSelected = Calendar.getInstance();
    /**
     * Month uses the 0 to 11 range of Calendar.MONTH, as read in updateStartDateForMonth.
     */
    private int iMonthViewCurrentMonth = 0;
    private int iMonthViewCurrentYear = 0;
    private int iFirstDayOfWeek = Calendar.MONDAY;
    private List<CalendarBean> dateList = new ArrayList<>();

    private AppContext appContext = AppContext.getInstance();
    private CacheUtils cacheUtils = appContext.getCacheUtils();
    private CalendarApiImpl service = new CalendarApiImpl();
    private LoadingWindow mLoading;

    private SettingManager setting = appContext.getSettingManager();
    private String calendarKey;

    /**
     * Becomes false when a calendar the user may not edit is chosen; this disables the add buttons
     * and keeps delete off.
     */
    private boolean editAble = true;
    /**
     * Number of months away from the current month, negative for earlier ones; it is the key into
     * caches.
     */
    private int offet;
    /**
     * Event lists already loaded, keyed by offet, so returning to a month skips the network.
     */
    private SparseArray<List<CalendarEventDTO>> caches = new SparseArray<>();

    /**
     * Last event request. It is cancelled before a new one starts or cached data is shown, so a
     * late reply cannot write into another month's cells.
     */
    private OkRequest<List<CalendarEventDTO>> requestEvents;

    /**
     * Builds the grid dates before any view exists, so the title and adapter created in
     * onCreateView already have the year, month and dateList.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDates();
        calendarKey = CacheUtils.getCalendayCacheKey();
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that still has a parent cannot be attached again, so the reused root is first
        // detached from its old parent and then returned.
        if(root != null) {
            if(root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeAllViews();
            }
            return root;
        }
        root = inflater.inflate(R.layout.month_fragment, null);

        preActionBtn.setOnClickListener(this);
        nextActionBtn.setOnClickListener(this);
        deleteActionBtn.setOnClickListener(this);
        addActivityBtn.setOnClickListener(this);
        addTaskBtn.setOnClickListener(this);
        switchActionBtn.setOnClickListener(this);
        refreshActionBtn.setOnClickListener(this);
        backV.setOnClickListener(this);
        title.setText(R.string.schedules);
        plusImage.setVisibility(View.VISIBLE);
        plusImage.setImageResource(R.drawable.icon_contacts_white);
        plusImage.setOnClickListener(this);

        // The month is stored 0-based, so one is added for display; month 0 is shown as 1.
        calendarTitle.setText(appContext.getString(R.string.format_calendar_title, iMonthViewCurrentYear, (iMonthViewCurrentMonth + 1)));
        initListView();
        ((FlingGroup)root).setOnFlingListener(this);
        // Starts the calendar and then the event load. This runs only on first creation, because a
        // reused root returns early above.
        loadCalendarAction();
        return root;
    }


    /**
     * Takes the calendar list from the disk cache when it is present; otherwise it fetches the
     * list while a loading window is shown. Either way loadEventAction follows once a list is
     * available. While the fetch is pending calendarList stays null, so the check at the end does
     * nothing and onSuccess starts the event load instead.
     */
    private void loadCalendarAction() {
        if(cacheUtils.isExistDataCache(calendarKey)) {
            calendarList = (CalendarList)cacheUtils.readObject(calendarKey);
        }
        if(calendarList == null) {
            if(mLoading == null) { mLoading = new LoadingWindow(getActivity(), backV); }
            mLoading.show();
            service.getCalendarList(new WebCallback.SimpleCallback<CalendarList>(){

                @Override
                public CalendarList parseNetworkResponse(Response response) throws Exception {
                    String json = response.body().source().readUtf8();
                    return new Gson().fromJson(json, CalendarList.class);
                }

                @Override
                public void onSuccess(CalendarList result) {
                    calendarList = result;
                    cacheUtils.saveObject(result, calendarKey);
                    mLoading.dismiss();
                    // Events load only when the parsed list is non-null; a null body leaves the
                    // grid without events.
                    if(calendarList != null) {
                        loadEventAction();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    mLoading.dismiss();
                }
            });
        }
        if(calendarList != null) {
            loadEventAction();
        }

    }


    /**
     * Requests events from the first to the last grid day. If the grid starts on a Monday before
     * the 1st, firstDay is that Monday, not the 1st. Both dates come from dateList, so initDates
     * must have run first. When caches already holds the current offset, its events are laid onto
     * the new cells directly and no request is made.
     */
    private void loadEventAction() {
        String firstDay = DateUtils.formatDay(dateList.get(0).getDate());
        String lastDay = DateUtils.formatDay(dateList.get(dateList.size()-1).getDate());

        // This local list is the cached month and hides the field shown in the list view.
        List<CalendarEventDTO> eventList = caches.get(offet);
        if(eventList != null) {
            // A request still running for another month is cancelled, so its reply cannot add
            // events to these cells.
            if(requestEvents != null && requestEvents.isExecuted()) {
                requestEvents.cancel();
            }
            for(CalendarEventDTO calendarEventDTO : eventList) {
                updateList(calendarEventDTO);
            }
            mAdaper.notifyDataSetChanged();
            return;
        }

        // The refresh button gives way to the progress bar while loading. resetBtnStatus swaps
        // them back on success or failure.
        refreshActionBtn.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        if(requestEvents != null && requestEvents.isExecuted()) {
            requestEvents.cancel();
        }
        requestEvents = service.getCalendarEvents(new WebCallback.SimpleCallback<List<CalendarEventDTO>>(){

            @Override
            public List<CalendarEventDTO> parseNetworkResponse(Response response) throws Exception {
                String json = response.body().source().readUtf8();
                Type listType = new TypeToken<List<CalendarEventDTO>>() {}.getType();
                return new Gson().fromJson(json, listType);
            }

            @Override
            public void onSuccess(List<CalendarEventDTO> result) {
                // The reply is stored under the offset current when it arrives. Cancelling on
                // every page change keeps that equal to the month that was requested.
                caches.put(offet, result);
                resetBtnStatus();
                for(CalendarEventDTO calendarEventDTO : result) {
                    updateList(calendarEventDTO);
                }
                mAdaper.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                resetBtnStatus();
            }
        }, calendarNameId, firstDay, lastDay);
    }

    /**
     * Does nothing unless an event is highlighted. After the user confirms, the server's text
     * reply is parsed with Boolean.parseBoolean, so only a body equal to true, ignoring case,
     * counts as success. On success the event is removed from the day cells, the caches and the
     * list, and both adapters redraw.
     */
    private void deleteAction() {
        if(preEvent != null) {
            FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(), R.string.notice_msg, R.string.delete_calendar_tips);
            foxDialog.setCanceledOnTouchOutside(true);
            foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mLoading == null) { mLoading = new LoadingWindow(getActivity(), backV); }
                    mLoading.show();
                    service.deleteEvent(preEvent.getId(), new WebCallback.SimpleCallback<Boolean>(){
                        @Override
                        public Boolean parseNetworkResponse(Response response) throws Exception {
                            // Newlines are stripped first, so a trailing line break does not turn
                            // true into false.
                            String json = response.body().source().readUtf8().replace("\n", "");
                            return Boolean.parseBoolean(json);
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            super.onSuccess(result);
                            mLoading.dismiss();
                            if(result) {
                                deleteEvent(preEvent);
                                eventAdapter.notifyDataSetChanged();
                                mAdaper.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            mLoading.dismiss();
                        }
                    });

                }
            }).setOnNegativeButtonClickListener(null);
            foxDialog.show();
        }
    }

    /**
     * Marks the event done on the server. On success its status becomes "1", which onItemClick
     * treats as a finished arrange event whose delete stays disabled, so delete is disabled here
     * as well.
     */
    private void completeAction(final CalendarEventDTO event) {
        if(mLoading == null) { mLoading = new LoadingWindow(getActivity(), backV); }
        mLoading.show();
        service.completeEvent(event.getId(), new WebCallback.SimpleCallback<Boolean>(){
            @Override
            public Boolean parseNetworkResponse(Response response) throws Exception {
                String json = response.body().source().readUtf8().replace("\n", "");
                return Boolean.parseBoolean(json);
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                mLoading.dismiss();
                if(result) {
                    event.setEventStatus("1");
                    deleteActionBtn.setEnabled(false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                mLoading.dismiss();
            }
        });
    }

    /**
     * Opens the edit fragment with the selected day as its default date. eventType is the id of
     * the add-activity or add-task button. The target request code is 2 for a new event and 3 when
     * an event is passed, matching the add and update codes. With no chosen calendar id the user's
     * own calendar from calendarList is used; if calendarList is also null, no calendar is passed.
     */
    private void addOrUpdateEvent(int eventType, CalendarEventDTO event) {
        AddOrUpdateEventFragment fragment = new AddOrUpdateEventFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", calSelected.getTime());
        if(calendarNameId == null) {
            if(calendarList != null) {
                args.putString("calendarNameId", calendarList.getSelf().getId());
                args.putString("calendarName", calendarList.getSelf().getCalendarName());
            }
        } else {
            args.putString("calendarNameId", calendarNameId);
            args.putString("calendarName", calendarName);
        }
        if(calendarList != null) {
            args.putString("selfCalendarId", calendarList.getSelf().getId());
        }
        args.putInt("eventType", eventType);
        if(event != null) { args.putSerializable("event", event); }
        fragment.setArguments(args);
        fragment.setTargetFragment(this, event == null ? 2 : 3);
        UIhelper.addFragmentToStack(getActivity(), fragment);
    }

    /**
     * Both adapters wrap dateList and eventList, so later changes to those lists only need
     * notifyDataSetChanged. The grid and the event list share this fragment as item listener, and
     * onItemClick tells them apart by parent id.
     */
    private void initListView(){
        mAdaper = new MonthCalendarAdapter(getActivity(), R.layout.month_grid, dateList);
        mAdaper.setCalStartDate(calStartDate);
        mGridView.setOnItemClickListener(this);
        mGridView.setAdapter(mAdaper);

        eventAdapter = new EventListAdapter(getActivity(), eventList);
        eventListView.setAdapter(eventAdapter);
        eventListView.setOnItemClickListener(this);
        eventListView.setEmptyView(emptyText);
    }

    /**
     * 根据当前月份计算日历网格的起始日期
     */
    private void updateStartDateForMonth() {

        // 做多显示6行, 7列
        calStartDate.set(Calendar.DATE, 1); // 设置成1号

        // Month and year are read after moving to the 1st and before stepping back, so they name
        // the displayed month, not the month of the first grid cell.
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);// 得到当前日期是哪个月
        iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR); // 得到当前日期的年

        // 星期一是2 星期天是1 填充剩余天数
        int iDay = 0;
        // Counts how many days the 1st falls after the week's first day. With Monday first, a 1st
        // on a Wednesday gives 4 - 2 = 2, so the grid starts two days earlier. A 1st on a Sunday
        // gives 1 - 2 = -1, which is mapped to 6, so the grid starts on the Monday six days
        // before.
        int iStartDay = iFirstDayOfWeek;
        if (iStartDay == Calendar.MONDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0)
                iDay = 6;
        }
        if (iStartDay == Calendar.SUNDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0)
                iDay = 6;
        }
        // Stepping back may cross into the previous month or year; Calendar carries that over.
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay); //往前超iDay 天
        calStartDate.add(Calendar.DAY_OF_MONTH, 0);
    }

    /**
     * Fills 42 cells, six weeks of seven days, starting at the grid start. Each cell gets its own
     * Date from getTime before calStartDate moves on a day, and calStartDate ends 42 days past the
     * grid start.
     */
    private void initDates() {
        updateStartDateForMonth();
        dateList.clear();
        for (int i = 1; i <= 42; i++) {
            dateList.add(new CalendarBean(calStartDate.getTime()));
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public void onFling(float velocity) {
        if(velocity > 0) {
            nextMonth();
        } else {
            previousMonth();
        }
    }

    /**
     * setNextViewItem must run before initDates, because it moves calStartDate to the 1st of the
     * month that initDates builds from. The day's event list is cleared because its cells are
     * gone, and then events load for the new grid.
     */
    private void previousMonth() {
        offet --;
        resetBtnStatus();
        setNextViewItem(false);
        initDates();
        mAdaper.notifyDataSetChanged();
        eventList.clear();
        eventAdapter.notifyDataSetChanged();
        loadEventAction();
    }

    /**
     * Same order as previousMonth, one month forward.
     */
    private void nextMonth() {
        offet ++;
        resetBtnStatus();
        setNextViewItem(true);
        initDates();
        mAdaper.notifyDataSetChanged();
        eventList.clear();
        eventAdapter.notifyDataSetChanged();
        loadEventAction();
    }

    /**
     * Resets the offset to 0 and rebuilds from today; unlike the paging methods it also moves the
     * selected date to now. The title is set after initDates, because updateStartDateForMonth
     * recomputes month and year from today.
     */
    private void retCurrentMonth() {
        offet = 0;
        resetBtnStatus();
        Calendar now = Calendar.getInstance();
        calStartDate.setTime(now.getTime());
        calSelected.setFirstDayOfWeek(iFirstDayOfWeek);
        calSelected.setTimeInMillis(now.getTimeInMillis());
        initDates();
        calendarTitle.setText(appContext.getString(R.string.format_calendar_title, iMonthViewCurrentYear, (iMonthViewCurrentMonth + 1)));
        mAdaper.notifyDataSetChanged();
        eventList.clear();
        eventAdapter.notifyDataSetChanged();
        loadEventAction();
    }

    /**
     * Disables delete because the highlighted event may no longer be shown, and shows the refresh
     * button in place of the progress bar.
     */
    private void resetBtnStatus() {
        deleteActionBtn.setEnabled(false);
        refreshActionBtn.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Steps the tracked month and carries into the year. Month 11 plus one becomes month 0 of the
     * next year, and month 0 minus one becomes month 11 of the previous year.
     */
    private void setNextViewItem(boolean inCrease) {
        if (inCrease) {
            iMonthViewCurrentMonth++;
            if (iMonthViewCurrentMonth == 12) {
                iMonthViewCurrentMonth = 0;
                iMonthViewCurrentYear++;
            }
        } else {
            iMonthViewCurrentMonth--;
            if (iMonthViewCurrentMonth == -1) {
                iMonthViewCurrentMonth = 11;
                iMonthViewCurrentYear--;
            }
        }

        // The day is set to 1 before the month, so a day such as 31 cannot spill the target month
        // into the next one.
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
        calendarTitle.setText(appContext.getString(R.string.format_calendar_title, iMonthViewCurrentYear, (iMonthViewCurrentMonth + 1)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_bt_pre:
                previousMonth();
                break;
            case R.id.calendar_bt_next:
                nextMonth();
                break;
            case R.id.calendar_bt_choosemenu:
                showMenu();
                break;
            case R.id.calendar_bt_delete:
                deleteAction();
                break;
            case R.id.calendar_bt_reflash:
                // Refresh needs the calendar list. It drops every cached month and the events
                // already placed on the cells, so the reload does not add each event twice.
                if(calendarList != null) {
                    caches.clear();
                    for(CalendarBean calendarBean : dateList){
                        if(calendarBean.getEvents() != null) {
                            calendarBean.getEvents().clear();
                        }
                    }
                    loadEventAction();
                }
                break;
            case R.id.calendar_bt_addact:
            case R.id.calendar_bt_addtask:
                // Both add buttons share one path; the button id is passed on as the event type.
                addOrUpdateEvent(v.getId(), null);
                break;
            case R.id.header_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.header_plus:
                changeCalendar();
                break;
        }
    }

    /**
     * The popup is built once and reused; its list reports clicks to onItemClick under its own
     * list id.
     */
    private void showMenu() {
        if(menu == null) {
            menu = new BottomPopuWindow(getActivity(), title);
            List<String> ops = Arrays.asList(appContext.getResources().getStringArray(R.array.calendar_month_menu));
            menu.setInitAdapter(ops);
            menu.setListViewItemListener(this);
        }
        menu.show();
    }

    private void changeCalendar() {
        ChangeCalendarFragment fragment = new ChangeCalendarFragment();
        fragment.setTargetFragment(this, REQUEST_CHANGE);
        UIhelper.addFragmentToStack(getActivity(), fragment);
    }

    /**
     * One listener serves the popup menu, the day grid and the event list, told apart by the
     * parent's id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.item_bottom_pup_list:
                doMenuItemClick(position);
                menu.dismiss();
                break;
            case R.id.calendar_main_gridview:
                // The row tag is the adapter helper, whose associated object is the item bound to
                // that row.
                BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
                if(preCb != null) {
                    preCb.setSelected(false);
                }
                CalendarBean cb = (CalendarBean)helper.getAssociatedObject();
                cb.setSelected(true);
                calSelected.setTime(cb.getDate());
                mAdaper.notifyDataSetChanged();
                preCb = cb;

                List<CalendarEventDTO> events = cb.getEvents();
                eventList.clear();
                if(events != null) {
                    eventList.addAll(events);
                }
                // Choosing a new day drops any event highlight, so delete stays off until an event
                // is picked.
                if(preEvent != null) {
                    preEvent.setSelect(false);
                    preEvent = null;
                }
                eventAdapter.notifyDataSetChanged();
                deleteActionBtn.setEnabled(false);
                break;
            case R.id.calendar_main_listview:
                helper = (BaseAdapterHelper) view.getTag();
                if(preEvent != null) {
                    preEvent.setSelect(false);
                }
                CalendarEventDTO e = (CalendarEventDTO)helper.getAssociatedObject();
                e.setSelect(true);
                preEvent = e;
                eventAdapter.notifyDataSetChanged();
                String type = e.getEventType();
                // In an editable calendar delete is enabled, except for an arrange event whose
                // status is 1, as set by completeAction. A null status counts as 0, and a
                // non-numeric status makes parseInt throw.
                if(editAble) {
                    if("arrange".equals(type)) {
                        int arrangeStatu = 0;
                        if(e.getEventStatus() != null) {
                            arrangeStatu = Integer.parseInt(e.getEventStatus());
                        }
                        if(arrangeStatu == 1) {
                            deleteActionBtn.setEnabled(false);
                            // This break leaves the switch, skipping the enable below.
                            break;
                        }
                    }
                    deleteActionBtn.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Item 0 saves the week-view preference, pops this fragment and opens the week view. Item 1
     * returns to the current month, but only when another month is showing.
     */
    private void doMenuItemClick(int position) {
        switch (position) {
            case 0:
                setting.setWeekCalendarVis(true);
                FragmentActivity activity = getActivity();
                if(activity != null) {
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    UIhelper.addFragmentToStack(activity, new WeekFragment());
                }
                break;
            case 1:
                if (offet != 0) {
                    retCurrentMonth();
                }
                break;
        }
    }

    /**
     * An update falls through into the add case. deleteEvent first removes the old copy and
     * returns its list position, then the returned event is placed on the cells and reinserted at
     * that position. For a plain add, index stays -1 and the event is appended.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CalendarEventDTO event;
        int index = -1;
        switch (requestCode) {
            case REQUEST_UPDATE_EVENT:
                event = (CalendarEventDTO)data.getSerializableExtra("event");
                index = deleteEvent(event);
            case REQUEST_ADD_EVENT:
                event = (CalendarEventDTO)data.getSerializableExtra("event");
                updateList(event);
                mAdaper.notifyDataSetChanged();

                if(index != -1) {
                    eventList.add(index, event);
                } else {
                    eventList.add(event);
                }
                eventAdapter.notifyDataSetChanged();
                eventListView.setEmptyView(emptyText);

                deleteActionBtn.setEnabled(false);

                // Only the current month's cache keeps the new event; every other cached month is
                // dropped and reloads on its next visit. If the current month was not cached, the
                // whole map is cleared.
                List<CalendarEventDTO> events = caches.get(offet);
                if(events != null) {
                    events.add(event);
                    caches.clear();
                    caches.append(offet, events);
                } else {
                    caches.clear();
                }
                break;
            case REQUEST_CHANGE:
                CalendarList.MobileCalendar calendar = (CalendarList.MobileCalendar)data.getSerializableExtra("calendar");
                title.setText(calendar.getCalendarName());
                boolean isManager = data.getBooleanExtra("isManager", false);
                // The user's own calendar is editable, and a null calendarNameId makes requests
                // and new events use the self calendar. A school calendar is editable only for a
                // manager, and any other calendar is read-only.
                if("self".equals(calendar.getCalendarType())) {
                    editAble = true;
                    calendarNameId = null;
                    calendarName = null;
                } else if("school".equals(calendar.getCalendarType()) && isManager) {
                    editAble = true;
                    calendarNameId = calendar.getId();
                    calendarName = calendar.getCalendarName();
                } else {
                    editAble = false;
                    calendarNameId = calendar.getId();
                    calendarName = calendar.getCalendarName();
                }
                addActivityBtn.setEnabled(editAble);
                addTaskBtn.setEnabled(editAble);
                // Cached events belong to the previous calendar, so they are dropped before the
                // current month is shown.
                caches.clear();
                retCurrentMonth();
                break;
        }
    }

    /**
     * Removes the event, matched by id, from each day cell and from eventList, and removes it by
     * equality from every cached list. The for-each loops break right after a removal, because
     * continuing to iterate after removing would throw ConcurrentModificationException. The return
     * value is the event's former list position, or eventList's size when no id matched; a
     * three-item list with no match gives 3.
     */
    private int deleteEvent(CalendarEventDTO event) {
        for(CalendarBean bean : dateList) {
            if(bean.getEvents() != null) {
                for(CalendarEventDTO item : bean.getEvents()) {
                    if(item.getId().equals(event.getId())) {
                        bean.getEvents().remove(item);
                        break;
                    }
                }
            }
        }

        for(int j = 0; j < caches.size(); j++) {
            List<CalendarEventDTO> events = caches.valueAt(j);
            events.remove(event);
        }

        int i = 0;
        for(CalendarEventDTO item : eventList) {
            if(item.getId().equals(event.getId())) {
                eventList.remove(item);
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Adds the event to each grid day from its start day to its end day. An event from the 3rd to
     * the 5th is added on the 3rd, which sets in; on the 4th because in is set; and on the 5th as
     * its end day, where the loop stops. A one-day event is added on its day and stops there. An
     * event starting before the grid is added on days strictly between start and end, and one
     * ending after the grid runs to the last cell.
     */
    private void updateList(CalendarEventDTO event) {
        Calendar eventStart = Calendar.getInstance();
        eventStart.setTimeInMillis(event.getStartDate());
        // Cutting the time to midnight lets a start or end on a given day equal that cell's
        // millisecond value exactly, whatever the hour.
        eventStart.set(Calendar.HOUR_OF_DAY, 0);
        eventStart.set(Calendar.MINUTE, 0);
        eventStart.set(Calendar.SECOND, 0);
        eventStart.set(Calendar.MILLISECOND, 0);

        Calendar eventEnd = Calendar.getInstance();
        eventEnd.setTimeInMillis(event.getEndDate());
        eventEnd.set(Calendar.HOUR_OF_DAY, 0);
        eventEnd.set(Calendar.MINUTE, 0);
        eventEnd.set(Calendar.SECOND, 0);
        eventEnd.set(Calendar.MILLISECOND, 0);

        boolean in = false;
        for(CalendarBean bean : dateList) {
            Calendar c = Calendar.getInstance();
            c.setTime(bean.getDate());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            long curDay = c.getTimeInMillis();

            if(eventStart.getTimeInMillis() == curDay) {
                bean.addEvent(event);
                if(eventStart.getTimeInMillis() == eventEnd.getTimeInMillis()) {
                    break;
                }
                in = true;
            } else if(eventEnd.getTimeInMillis() == curDay) {
                bean.addEvent(event);
                break;
            } else if((c.after(eventStart) && c.before(eventEnd)) || in) {
                bean.addEvent(event);
            }
        }
    }

    /**
     * Draws one row per event in eventList with its times, title and highlight, and wires the
     * row's detail button.
     */
    private class EventListAdapter extends QuickAdapter<CalendarEventDTO> {

        public EventListAdapter(Activity context, List<CalendarEventDTO> data) {
            super(context, R.layout.calendar_event_item, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, final CalendarEventDTO item) {

            TextView sTime = helper.getView(R.id.calendar_start_time);
            // Whole-day events, where getWholeDay is 1, show the all-day text and hide the end
            // time; others show start and end as HH:mm. The end view is made visible again because
            // rows are reused.
            if (item.getWholeDay() == 1) {
                sTime.setText(context.getResources().getString(R.string.all_day));
                helper.setVisible(R.id.calendar_end_time, false);
            } else {
                helper.setVisible(R.id.calendar_end_time, true);
                sTime.setText(DateUtils.formatDate(item.getStart(), "HH:mm"));
                helper.setText(R.id.calendar_end_time, DateUtils.formatDate(item.getEnd(), "HH:mm"));
            }

            helper.setText(R.id.calendar_content, item.getTitle());

            // Both branches set the background, since a reused row may still carry the highlight
            // of another event.
            if(item.isSelect()) {
                helper.getView().setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
            } else {
                helper.getView().setBackgroundColor(Color.TRANSPARENT);
            }

            helper.setOnClickListener(R.id.calendar_go_detail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event's calendar is looked up in calendarList by id; with no match, no
                    // window opens.
                    CalendarList.MobileCalendar calendar = CalendarHelper.findCalendarById(item.getCalendarNameId(), calendarList);
                    if(calendar != null) {
                        CalendarEventWindow editWindow = new CalendarEventWindow(getActivity(), v, item, calendar, editAble){

                            // After the base handling, the update buttons reopen the edit fragment
                            // as an activity or a task, and complete calls completeAction.
                            @Override
                            public void handleEvent(View v) {
                                super.handleEvent(v);
                                switch (v.getId()) {
                                    case R.id.calendar_detail_act_update:
                                        addOrUpdateEvent(R.id.calendar_bt_addact, item);
                                        break;
                                    case R.id.calendar_detail_task_update:
                                        addOrUpdateEvent(R.id.calendar_bt_addtask, item);
                                        break;
                                    case R.id.calendar_detail_task_complete:
                                        completeAction(item);
                                        break;
                                }

                            }
                        };
                        editWindow.show();
                    }
                }
            });
        }
    }

}
