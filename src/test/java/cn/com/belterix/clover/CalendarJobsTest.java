/*
 * Drives the calendar reached from the applications tab of Main, against a stub server that is
 * shared by all tests. setUp first restores the calendar section of the server's data from the
 * seed file and then logs in, and openMonth navigates to the month view once its events request is
 * logged. The helpers read the selected day's list, tap rows, open detail popups and look up
 * events in the server's live JSON by title. Each test acts through the UI and then checks both
 * what the views show and what the server stored or was called with.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.calendar.AddOrUpdateEventFragment;
import cn.com.belterix.clover.calendar.CalendarBean;
import cn.com.belterix.clover.calendar.CalendarEventDTO;
import cn.com.belterix.clover.calendar.ChangeCalendarFragment;
import cn.com.belterix.clover.calendar.MonthFragment;
import cn.com.belterix.clover.calendar.TimeSelectorFragment;
import cn.com.belterix.clover.calendar.WeekFragment;
import cn.com.belterix.clover.view.Main;
import stubserver.StubServer;

/** The calendar's jobs, from the apps tab of Main against the stub's school server. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
	/**
	 * Holds the stub server; its data and call log persist from one test to the next.
	 */
	private StubServer server;
	private Main main;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		// The server lives on across tests: put back the seed's calendar.
		server.data.add("calendar", com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
				java.nio.file.Paths.get("stubs/server/stubserver/seed.json")), "UTF-8")).getAsJsonObject().get("calendar"));
		// Login happens after the seed is restored, so the app loads the restored calendar rather
		// than edits from an earlier test.
		main = TestEnv.login("parent1", "pass1");
	}

	/** Apps tab -> the calendar app -> the month view with its events loaded. */
	private MonthFragment openMonth() throws Exception {
		main.findViewById(R.id.widget_footer_applications).performClick();
		// Waits until the apps grid exists and lists the calendar entry, because the grid's
		// adapter fills in after the tab is shown.
		TestEnv.waitFor(() -> main.findViewById(R.id.view_application_apps_list) != null
				&& position((AdapterView<?>) main.findViewById(R.id.view_application_apps_list), "校园日历") >= 0);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.view_application_apps_list);
		int p = position(grid, "校园日历");
		// The click passes a real row view and the found position, as a finger tap on that row
		// would.
		grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
		// Waits until the month fragment is on top and the server has logged the own-events
		// request.
		TestEnv.waitFor(() -> top() instanceof MonthFragment && server.calls.contains("POST /lexueserver/pad/calendar/selfEvents.do"));
		// The pause lets the response arrive. The always-true waitFor afterwards is used only for
		// the work the wait does, before the fragment is handed back.
		Thread.sleep(300);
		TestEnv.waitFor(() -> true);
		return (MonthFragment) top();
	}

	/**
	 * Casts each grid item to ClassApp and matches by name. It returns -1 when no item matches or
	 * the grid has no adapter yet, which keeps the wait in openMonth polling.
	 */
	private static int position(AdapterView<?> grid, String name) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((cn.com.belterix.clover.entity.ClassApp) grid.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	private Fragment top() {
		// Runs committed but pending fragment transactions first, so a fragment that was just
		// pushed or popped is the one found in the container.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Taps today's cell and returns the titles of the day's list. */
	private List<String> today(Fragment month) {
		// Matches a cell to the device clock by year and day of year. If no cell in the shown grid
		// is today, nothing is tapped and the current day list is returned unchanged.
		AdapterView<?> grid = (AdapterView<?>) month.getView().findViewById(R.id.calendar_main_gridview);
		Calendar now = Calendar.getInstance();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Calendar c = Calendar.getInstance();
			c.setTime(((CalendarBean) grid.getAdapter().getItem(i)).getDate());
			if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				break;
			}
		}
		return events(month);
	}

	/**
	 * Returns the titles in the order the day list shows them; it expects the list to have an
	 * adapter.
	 */
	private static List<String> events(Fragment month) {
		List<String> out = new ArrayList<>();
		ListView list = (ListView) month.getView().findViewById(R.id.calendar_main_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((CalendarEventDTO) list.getAdapter().getItem(i)).getTitle());
		}
		return out;
	}

	/** Taps the day's event with the given title; returns its row view. */
	private View tapEvent(Fragment month, String title) {
		ListView list = (ListView) month.getView().findViewById(R.id.calendar_main_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((CalendarEventDTO) list.getAdapter().getItem(i)).getTitle())) {
				View row = list.getAdapter().getView(i, null, list);
				list.performItemClick(row, i, i);
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no event " + title);
	}

	/**
	 * Reads the server's live calendar data, so it sees writes made by the app. It returns the
	 * first event with that title, or null when none has it.
	 */
	private JsonObject serverEvent(String title) {
		for (JsonElement e : server.data.getAsJsonObject("calendar").getAsJsonArray("events")) {
			if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The detail popup of an event row, opened by its detail button. */
	private View detail(View row) {
		// The detail button opens a popup window, and its content is taken from the most recently
		// shown one.
		row.findViewById(R.id.calendar_go_detail).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void waitForToast(int res) throws Exception {
		final String text = main.getString(res);
		// Compares against the latest toast only, so an older toast with the same text does not
		// count once a newer one has appeared.
		TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void monthShowsTheUsersOwnEventsOfToday() throws Exception {
		MonthFragment month = openMonth();
		// Own events only: not the school's, and not another parent's private one.
		assertEquals(java.util.Arrays.asList("家长会", "准备春游物品"), today(month));
	}

	@Test
	public void addActivityIsStoredAndListed() throws Exception {
		MonthFragment month = openMonth();
		today(month);
		month.getView().findViewById(R.id.calendar_bt_addact).performClick();
		Fragment add = top();
		assertTrue(add instanceof AddOrUpdateEventFragment);
		((EditText) add.getView().findViewById(R.id.addActContent)).setText("接孩子放学");
		add.getView().findViewById(R.id.addPrivate).performClick();
		add.getView().findViewById(R.id.header_operate).performClick();
		TestEnv.waitFor(() -> top() instanceof MonthFragment);
		JsonObject ev = serverEvent("接孩子放学");
		// The new event is checked on the server for its calendar id, privacy flag and event type,
		// not only in the list.
		assertEquals("calself1001", ev.get("calendarNameId").getAsString());
		assertEquals(0, ev.get("privacy").getAsInt());
		assertEquals("active", ev.get("eventType").getAsString());
		assertTrue(events(month).contains("接孩子放学"));
	}

	/** Today stays the chosen day while paging two months on: a task added there lands on no cell. */
	@Test
	public void taskOfAnEarlierMonthIsOnNoCell() throws Exception {
		MonthFragment month = openMonth();
		// Each onFling(1) pages the month view on by one month. The selected day stays today, so
		// the task is dated outside the shown month, and the loop below checks that no visible
		// cell holds it.
		month.onFling(1);
		month.onFling(1);
		month.getView().findViewById(R.id.calendar_bt_addtask).performClick();
		((EditText) top().getView().findViewById(R.id.addActContent)).setText("交学费");
		top().getView().findViewById(R.id.header_operate).performClick();
		TestEnv.waitFor(() -> top() instanceof MonthFragment);
		AdapterView<?> grid = (AdapterView<?>) month.getView().findViewById(R.id.calendar_main_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			List<CalendarEventDTO> on = ((CalendarBean) grid.getAdapter().getItem(i)).getEvents();
			for (int k = 0; on != null && k < on.size(); k++) {
				assertFalse("cell " + i, "交学费".equals(on.get(k).getTitle()));
			}
		}
	}

	@Test
	public void emptyTextIsRefusedWithoutACall() throws Exception {
		MonthFragment month = openMonth();
		month.getView().findViewById(R.id.calendar_bt_addtask).performClick();
		// The call count is taken just before saving. An equal count afterwards shows that the
		// empty text was rejected before any request was sent.
		int calls = server.calls.size();
		top().getView().findViewById(R.id.header_operate).performClick();
		waitForToast(R.string.warn_empty_input);
		assertEquals(calls, server.calls.size());
		assertTrue(top() instanceof AddOrUpdateEventFragment);
	}

	@Test
	public void wholeDayTaskThroughTheTimeSelector() throws Exception {
		MonthFragment month = openMonth();
		month.getView().findViewById(R.id.calendar_bt_addtask).performClick();
		Fragment add = top();
		((EditText) add.getView().findViewById(R.id.addActContent)).setText("交学费");
		add.getView().findViewById(R.id.calendar_add_act_choose_date).performClick();
		Fragment selector = top();
		assertTrue(selector instanceof TimeSelectorFragment);
		selector.getView().findViewById(R.id.calendar_choose_date_whole_yes).performClick();
		// Choosing whole day hides the hour wheel.
		assertEquals(View.GONE, selector.getView().findViewById(R.id.hour).getVisibility());
		// The back key pops the selector and returns to the add form, and the later save shows
		// that the whole-day choice was kept.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(top() instanceof AddOrUpdateEventFragment);
		top().getView().findViewById(R.id.header_operate).performClick();
		TestEnv.waitFor(() -> top() instanceof MonthFragment);
		JsonObject ev = serverEvent("交学费");
		assertEquals(1, ev.get("wholeDay").getAsInt());
		assertEquals("arrange", ev.get("eventType").getAsString());
	}

	/** The 31st of January, then the month wheel turned to November: the date is the 30th. */
	@Test
	public void monthWheelKeepsTheDayInAShorterMonth() throws Exception {
		openMonth().getView().findViewById(R.id.calendar_bt_addtask).performClick();
		top().getView().findViewById(R.id.calendar_add_act_choose_date).performClick();
		View selector = top().getView();
		selector.findViewById(R.id.calendar_choose_date_whole_yes).performClick();
		// Month index 0 is January, and day index 30 then selects the 31st.
		turn((cn.com.belterix.clover.widget.wheelview.WheelView) selector.findViewById(R.id.month), 0);
		turn((cn.com.belterix.clover.widget.wheelview.WheelView) selector.findViewById(R.id.day), 30);
		// Index 10 is November, which has 30 days, so the label must end on the 30th rather than
		// the 31st.
		turn((cn.com.belterix.clover.widget.wheelview.WheelView) selector.findViewById(R.id.month), 10);
		String text = ((TextView) selector.findViewById(R.id.calendar_choose_date_starthour)).getText().toString();
		assertTrue(text, text.endsWith("年11月30日 "));
	}

	/** Turns a wheel to the item and lets go of it, as a finger does. */
	private static void turn(cn.com.belterix.clover.widget.wheelview.WheelView wheel, int item) {
		wheel.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		wheel.setCurrentItem(item);
		wheel.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void updateActivityFromItsDetail() throws Exception {
		MonthFragment month = openMonth();
		today(month);
		View popup = detail(tapEvent(month, "家长会"));
		assertEquals("家长会", ((TextView) popup.findViewById(R.id.calendar_show_act_content)).getText().toString());
		popup.findViewById(R.id.calendar_detail_act_update).performClick();
		Fragment edit = top();
		assertTrue(edit instanceof AddOrUpdateEventFragment);
		((EditText) edit.getView().findViewById(R.id.addActContent)).setText("家长会（改期）");
		edit.getView().findViewById(R.id.header_operate).performClick();
		TestEnv.waitFor(() -> top() instanceof MonthFragment);
		// The old title is gone and the new title carries the original event id, so the edit
		// changed the record in place instead of adding a second one.
		assertNull(serverEvent("家长会"));
		assertEquals("e1000000000000000000000000000001", serverEvent("家长会（改期）").get("id").getAsString());
		assertEquals(java.util.Arrays.asList("家长会（改期）", "准备春游物品"), events(month));
	}

	@Test
	public void completeTaskThenItCannotBeDeleted() throws Exception {
		MonthFragment month = openMonth();
		today(month);
		View popup = detail(tapEvent(month, "准备春游物品"));
		// Completing the task is checked on the server first, through its status field, and then
		// by the delete button turning disabled.
		popup.findViewById(R.id.calendar_detail_task_complete).performClick();
		TestEnv.waitFor(() -> "1".equals(serverEvent("准备春游物品").get("eventStatus").getAsString()));
		TestEnv.waitFor(() -> !month.getView().findViewById(R.id.calendar_bt_delete).isEnabled());
		// Tapping the completed task again must leave the delete button disabled.
		tapEvent(month, "准备春游物品");
		assertFalse(month.getView().findViewById(R.id.calendar_bt_delete).isEnabled());
	}

	@Test
	public void taskJustAddedCanBeCompleted() throws Exception {
		MonthFragment month = openMonth();
		today(month);
		month.getView().findViewById(R.id.calendar_bt_addtask).performClick();
		((EditText) top().getView().findViewById(R.id.addActContent)).setText("买文具");
		top().getView().findViewById(R.id.header_operate).performClick();
		TestEnv.waitFor(() -> top() instanceof MonthFragment);
		View popup = detail(tapEvent(month, "买文具"));
		// This covers a task created in the same session, whose server record comes from the add
		// call rather than from the seed.
		popup.findViewById(R.id.calendar_detail_task_complete).performClick();
		TestEnv.waitFor(() -> "1".equals(serverEvent("买文具").get("eventStatus").getAsString()));
	}

	@Test
	public void deleteAfterConfirming() throws Exception {
		MonthFragment month = openMonth();
		today(month);
		tapEvent(month, "家长会");
		month.getView().findViewById(R.id.calendar_bt_delete).performClick();
		// Delete asks for confirmation first; the server record disappears only after the dialog's
		// positive button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		TestEnv.waitFor(() -> serverEvent("家长会") == null);
		TestEnv.waitFor(() -> !events(month).contains("家长会"));
		assertEquals(java.util.Arrays.asList("准备春游物品"), events(month));
	}

	@Test
	public void changeToTheSchoolCalendarIsReadOnly() throws Exception {
		MonthFragment month = openMonth();
		month.getView().findViewById(R.id.header_plus).performClick();
		final Fragment change = top();
		assertTrue(change instanceof ChangeCalendarFragment);
		final ListView list = (ListView) change.getView().findViewById(R.id.listview);
		// Waits for more than four rows, so the list of calendars has loaded before it is
		// searched.
		TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
		int school = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Only rows that are plain TextViews are matched by their text. A later match
			// overwrites an earlier one, and school > 0 requires the school calendar not to be the
			// first row.
			if (row instanceof TextView && "学校日历".equals(((TextView) row).getText().toString())) {
				school = i;
			}
		}
		assertTrue(school > 0);
		list.performItemClick(list.getAdapter().getView(school, null, list), school, school);
		// Switching calendars returns to the month view and triggers a request to the school
		// calendar endpoint, and the test waits for both.
		TestEnv.waitFor(() -> top() instanceof MonthFragment && server.calls.contains("POST /lexueserver/mobile/calendar/calendarEvent.do"));
		Thread.sleep(300);
		TestEnv.waitFor(() -> true);
		assertEquals("学校日历", ((TextView) month.getView().findViewById(R.id.header_title)).getText().toString());
		// With the school calendar shown, adding an activity is disabled, and today's list holds
		// only the school's event.
		assertFalse(month.getView().findViewById(R.id.calendar_bt_addact).isEnabled());
		assertEquals(java.util.Arrays.asList("秋季运动会"), today(month));
	}

	@Test
	public void weekViewIsRememberedAndShowsTheWeek() throws Exception {
		MonthFragment month = openMonth();
		month.getView().findViewById(R.id.calendar_bt_choosemenu).performClick();
		AdapterView<?> menu = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.item_bottom_pup_list);
		// Menu item 0 switches to the week view. The final assert checks that the choice is saved
		// in the settings as well as shown.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		final Fragment week = top();
		assertTrue(week instanceof WeekFragment);
		final ListView list = (ListView) week.getView().findViewById(R.id.week_list);
		// Waits for the week list to fill in with two events before reading its first title.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("家长会", ((CalendarEventDTO) list.getAdapter().getItem(0)).getTitle());
		assertTrue(AppContext.getInstance().getSettingManager().isWeekCalendar());
	}
}
