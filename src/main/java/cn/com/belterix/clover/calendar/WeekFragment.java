/*
 * Shows the user's own calendar events for one Monday-to-Sunday week, fetched through
 * CalendarApiImpl. offset counts weeks from the current one; the previous and next buttons change
 * it and call loadWeek. loadWeek recomputes the range, clears the list, cancels any running
 * request and starts a new one. The callback parses the JSON array with Gson, sorts it by start
 * and shows the empty hint when nothing arrived or the load failed. The adapter reads the shared
 * events list directly, so every change to that list is followed by notifyDataSetChanged.
 */
package cn.com.belterix.clover.calendar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseFragment;
import com.utils.DateUtils;

import http.WebCallback;
import http.request.OkRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

/**
 * Week view of the user's own schedule: the events from Monday to Sunday of the shown week,
 * ordered by start, with buttons for the previous and next week. "Month view" stores the
 * preference and replaces this page with MonthFragment.
 */
public class WeekFragment extends BaseFragment implements View.OnClickListener {

    private final CalendarApiImpl service = new CalendarApiImpl();
    /**
     * Backing list of the adapter; it is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private final List<CalendarEventDTO> events = new ArrayList<>();
    private EventAdapter adapter;
    private TextView weekTitle;
    private TextView emptyText;
    /** Weeks away from the current one (0 = this week). */
    private int offset;
    /**
     * The request in flight, kept so a newer week or leaving the view can cancel it; it is null
     * when the service could not start one.
     */
    private OkRequest<List<CalendarEventDTO>> request;

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_week, container, false);
        ((TextView) root.findViewById(R.id.header_title)).setText(R.string.schedules);
        root.findViewById(R.id.header_back).setOnClickListener(this);
        root.findViewById(R.id.header_operate).setOnClickListener(this);
        root.findViewById(R.id.week_pre).setOnClickListener(this);
        root.findViewById(R.id.week_next).setOnClickListener(this);
        weekTitle = (TextView) root.findViewById(R.id.week_title);
        emptyText = (TextView) root.findViewById(R.id.week_empty);
        adapter = new EventAdapter();
        ((ListView) root.findViewById(R.id.week_list)).setAdapter(adapter);
        // Runs only after the views and adapter exist, because loadWeek writes to weekTitle,
        // emptyText and adapter.
        loadWeek();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            // Keeps a late response from writing into views that no longer exist.
            request.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        // A click can arrive after detaching; without an activity there is no fragment manager to
        // act on.
        if (activity == null) return;
        switch (v.getId()) {
            case R.id.header_back:
                activity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.header_operate:
                // Saves the month preference first, then pops this page immediately, so the month
                // page takes its place on the stack instead of sitting above it.
                AppContext.getInstance().getSettingManager().setWeekCalendarVis(false);
                activity.getSupportFragmentManager().popBackStackImmediate();
                UIhelper.addFragmentToStack(activity, new MonthFragment());
                break;
            case R.id.week_pre:
                offset--;
                loadWeek();
                break;
            case R.id.week_next:
                offset++;
                loadWeek();
                break;
        }
    }

    /** Monday 00:00 of the shown week. */
    private Calendar weekStart() {
        // Moves to Monday of the current week counted Monday-first, resets the time to midnight,
        // then adds offset whole weeks; for example, offset -2 gives the Monday fourteen days
        // before this week's.
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.WEEK_OF_YEAR, offset);
        return c;
    }

    private void loadWeek() {
        Calendar start = weekStart();
        // Cloned so that adding six days to end leaves start untouched; end is the Sunday sent as
        // the last day of the range.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 6);
        final String firstDay = DateUtils.formatDay(start.getTime());
        final String lastDay = DateUtils.formatDay(end.getTime());
        weekTitle.setText(getString(R.string.format_week_range, firstDay, lastDay));
        // The old week's rows and hint are cleared at once, so they never show under the new title
        // while loading.
        events.clear();
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(View.GONE);
        // Without this, a slow response for the week left behind could overwrite the new week's
        // list.
        if (request != null) {
            request.cancel();
        }
        // null calendarNameId: the user's own events.
        request = service.getCalendarEvents(new WebCallback.SimpleCallback<List<CalendarEventDTO>>() {
            @Override
            public List<CalendarEventDTO> parseNetworkResponse(Response response) throws Exception {
                // Reads the whole body as UTF-8 and lets Gson build the list; a JSON null gives
                // null, which onSuccess treats as no events.
                String json = response.body().source().readUtf8();
                return new Gson().fromJson(json, new TypeToken<List<CalendarEventDTO>>() {}.getType());
            }

            @Override
            public void onSuccess(List<CalendarEventDTO> result) {
                // Ignores results once the fragment has lost its activity.
                if (getActivity() == null) return;
                events.clear();
                if (result != null) {
                    events.addAll(result);
                }
                // Sorts by ascending start, using comparisons rather than subtracting the longs,
                // whose difference could overflow an int. The sort is stable, so events with equal
                // starts keep the server's order.
                Collections.sort(events, new Comparator<CalendarEventDTO>() {
                    @Override
                    public int compare(CalendarEventDTO a, CalendarEventDTO b) {
                        return a.getStartDate() < b.getStartDate() ? -1 : (a.getStartDate() == b.getStartDate() ? 0 : 1);
                    }
                });
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() == null) return;
                // The list was already cleared before the request, so a failure shows the empty
                // hint.
                emptyText.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, null, firstDay, lastDay);
        if (request == null) {
            // No school server host or token yet: nothing can be loaded.
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /** Two lines per event: its title, then its day and time (or "all day"). */
    private class EventAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public CalendarEventDTO getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; otherwise inflates the platform's two-line
            // layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            CalendarEventDTO event = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(event.getTitle());
            Date start = event.getStart();
            String when;
            // A wholeDay of 1 shows only the start day with the all-day label; any other value
            // shows start and end in the pattern MM-dd HH:mm.
            if (event.getWholeDay() == 1) {
                when = DateUtils.formatDay(start) + " " + getString(R.string.all_day);
            } else {
                when = getString(R.string.start_to_end, DateUtils.formatDate(start, "MM-dd HH:mm"),
                        DateUtils.formatDate(event.getEnd(), "MM-dd HH:mm"));
            }
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(when);
            return convertView;
        }
    }
}
