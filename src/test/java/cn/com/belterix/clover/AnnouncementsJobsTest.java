/*
 * Robolectric tests that log in as a parent, drive the app's screens by tapping views, and check
 * both what the screens show and what the StubServer recorded. The server is set up before each
 * test. Its data JSON holds the fixtures and receives posted changes, and calls lists each request
 * as "METHOD path". Screens load asynchronously, so each step waits with TestEnv.waitFor on a
 * visible condition before tapping, and TestEnv.next yields the activity that a tap started.
 * Helpers build on each other: login sets main, openApp and meEntry start from main, and tapRow
 * walks list screens.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.ClassFilesDown;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.ReplyActivityActivity;
import cn.com.belterix.clover.view.fragment.SignInFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

/** Announcements, app store, activities and class codes, reached from Main as a parent does. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsJobsTest {
	/**
	 * Tests read server.data and server.calls to check what the app sent, and some edit data
	 * before the screen loads it.
	 */
	private StubServer server;
	private Main main;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
	}

	private void login() throws Exception {
		// Every helper that uses main needs this to have run first; tests call it themselves, or
		// through brief() or createAlbum().
		main = TestEnv.login("parent1", "pass1");
	}

	/** Opens the apps tab and taps the app with the given id, once the server's list is shown. */
	private <T extends Activity> T openApp(final String appId) throws Exception {
		main.findViewById(R.id.widget_footer_applications).performClick();
		// The app grid fills from the server's reply, so the test waits until the tile with this
		// id is among the adapter's items before it taps.
		TestEnv.waitFor(() -> position((AdapterView<?>) main.findViewById(R.id.view_application_apps_list), appId) >= 0);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.view_application_apps_list);
		int pos = position(grid, appId);
		// No item view is passed; the click goes to the grid's listener with the position and the
		// same number as id.
		grid.performItemClick(null, pos, pos);
		return TestEnv.next(main);
	}

	private static int position(AdapterView<?> grid, String appId) {
		// Gives -1 when the grid or its adapter is not there yet or no ClassApp has the id, so it
		// can be polled safely in waitFor.
		for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object o = grid.getAdapter().getItem(i);
			if (o instanceof ClassApp && appId.equals(((ClassApp) o).getId())) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until the list shows rows, then taps the row whose text holds the given text. */
	private static <T extends Activity> T tapRow(Activity a, int listId, final String text) throws Exception {
		final ListView list = (ListView) a.findViewById(listId);
		// Waits for the row before tapping, since each list screen fills from the server after it
		// opens.
		TestEnv.waitFor(() -> row(list, text) >= 0);
		int pos = row(list, text);
		list.performItemClick(null, pos, pos);
		return TestEnv.next(a);
	}

	private static int row(ListView list, String text) {
		ListAdapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Each row is built fresh with getView, so its text reflects the adapter's current
			// data. Header and footer rows that the adapter holds are included in positions.
			View v = ad.getView(i, null, list);
			if (texts(v).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static String texts(View v) {
		// A TextView gives its own text. A ViewGroup gives each child's text followed by '|', so
		// rows with "A" and "B" read "A|B|". Any other view gives "".
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append('|');
			}
		}
		return sb.toString();
	}

	private Activity openAnnouncement(String title) throws Exception {
		// Three list screens lead to an announcement: the app tile, the column row, then the list
		// row whose text holds the title.
		Activity columns = tapRow(openApp("3a388f0ed6c7456188866e4eedfe6fa8"), R.id.listView, "学校公告");
		Activity list = tapRow(columns, R.id.lv_content, "通知公告");
		return tapRow(list, R.id.listView, title);
	}

	@Test
	public void announcementShowsItsContentFromTheSchoolServer() throws Exception {
		login();
		final Activity detail = openAnnouncement("春季运动会通知");
		TestEnv.waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.wb_content)).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf((WebView) detail.findViewById(R.id.wb_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("请家长为孩子准备运动服") && html.contains("教务处"));
		// The announcement host must point at the stub server, or the detail would not have come
		// from it.
		assertEquals("http://" + server.hostPort() + "/lexueserver", Constants.leXueHost);
	}

	@Test
	public void loadingMoreAfterTheLastFullPageKeepsTheList() throws Exception {
		login();
		JsonArray articles = server.data.getAsJsonObject("announcements").getAsJsonArray("articles");
		// Thirteen copies of the second article, with ids a3 to a15, join the two fixture
		// articles, giving 15 rows.
		for (int i = 3; i <= 15; i++) {
			JsonObject a = articles.get(1).getAsJsonObject().deepCopy();
			a.addProperty("id", "a" + i);
			articles.add(a);
		}
		Activity columns = tapRow(openApp("3a388f0ed6c7456188866e4eedfe6fa8"), R.id.listView, "学校公告");
		final ListView list = (ListView) tapRow(columns, R.id.lv_content, "通知公告").findViewById(R.id.listView);
		// 15 rows between the refresh header and the load-more footer.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 17);
		// Index 16 is the footer: header at 0, rows 1 to 15.
		final View footer = list.getAdapter().getView(16, null, list);
		footer.performClick();
		// Either the footer hiding or the list hiding ends the wait; the asserts then require that
		// it was the footer and that no rows were added or lost.
		TestEnv.waitFor(() -> footer.getVisibility() == View.GONE || list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(17, list.getAdapter().getCount());
	}

	@Test
	public void commentOnAnAnnouncementIsSavedAndListed() throws Exception {
		login();
		final Activity detail = openAnnouncement("家长会安排");
		// The plus button gets its listener only once the detail has loaded, so tapping earlier
		// would do nothing.
		TestEnv.waitFor(() -> detail.findViewById(R.id.header_plus).hasOnClickListeners());
		detail.findViewById(R.id.header_plus).performClick();
		final Activity comments = TestEnv.next(detail);
		// The first load replaces the list: a user comments once it has loaded (its header hides).
		final ListView list = (ListView) comments.findViewById(R.id.listView);
		// Row 0 is the list's refresh header; it hides when the first load is done, so the new
		// comment is not replaced by that load.
		TestEnv.waitFor(() -> list.getAdapter().getView(0, null, list).getVisibility() == View.GONE);
		comments.findViewById(R.id.header_plus).performClick();
		Activity input = TestEnv.next(comments);
		((TextView) input.findViewById(R.id.msg_edit_content)).setText("准时参加");
		input.findViewById(R.id.msg_edit_send).performClick();
		TestEnv.waitFor(() -> row(list, "准时参加") >= 0);
		// Index 1 because the fixture already holds one comment, so the new one is appended after
		// it.
		JsonObject saved = server.data.getAsJsonObject("announcements").getAsJsonArray("comments").get(1).getAsJsonObject();
		assertEquals("a2", saved.get("articleId").getAsString());
		assertEquals("准时参加", saved.get("content").getAsString());
		assertEquals("1001|王芳", saved.get("uid").getAsString() + "|" + saved.get("uname").getAsString());
	}

	@Test
	public void appStoreAddsAnAppToTheUsersApps() throws Exception {
		login();
		Activity details = tapRow(openApp("-1"), R.id.listView, "口算练习");
		final TextView button = (TextView) details.findViewById(R.id.btn_operate);
		// The button's label depends on the details reply, so the test waits for that request
		// before reading it.
		TestEnv.waitFor(() -> server.calls.contains("POST /services/lexin/appstore/1001/app1/details"));
		assertEquals(details.getString(R.string.app_op_add), button.getText().toString());
		button.performClick();
		TestEnv.waitFor(() -> details.getString(R.string.app_op_remove).equals(button.getText().toString()));
		// The first store entry's added list must now hold the user's id.
		assertTrue(server.data.getAsJsonArray("appstore").get(0).getAsJsonObject().getAsJsonArray("added").toString().contains("1001"));
		// A class app: it shows in the classroom grid, and with the user's apps in the apps tab.
		main.findViewById(R.id.widget_footer_classroom).performClick();
		TestEnv.waitFor(() -> position((AdapterView<?>) main.findViewById(R.id.class_app_grid), "app1") >= 0);
		main.findViewById(R.id.widget_footer_applications).performClick();
		TestEnv.waitFor(() -> position((AdapterView<?>) main.findViewById(R.id.view_application_apps_list), "app1") >= 0);
	}

	@Test
	public void appOfAnotherSchoolCannotBeAdded() throws Exception {
		login();
		Activity details = tapRow(openApp("-1"), R.id.listView, "区域测评");
		// Waits for the details reply so the label shows this app's state before it is checked.
		TestEnv.waitFor(() -> server.calls.contains("POST /services/lexin/appstore/1001/app3/details"));
		TextView button = (TextView) details.findViewById(R.id.btn_operate);
		assertEquals(details.getString(R.string.app_op_not_auth), button.getText().toString());
		button.performClick();
		TestEnv.waitFor(() -> true);
		// Tapping the refused button must not send an add request.
		assertTrue(!server.calls.contains("POST /services/lexin/appstore/1001/app3/add"));
	}

	@Test
	public void activityDescriptionListsItsAttendees() throws Exception {
		login();
		final Activity brief = tapRow(openApp("1026"), R.id.listView, "春季运动会");
		final AdapterView<?> avatars = (AdapterView<?>) brief.findViewById(R.id.gv_activity_desc);
		// The attendee grid fills after the brief loads; two attendees are expected, the second
		// being the child.
		TestEnv.waitFor(() -> avatars.getAdapter() != null && avatars.getAdapter().getCount() == 2);
		assertTrue(texts(avatars.getAdapter().getView(1, null, avatars)).contains("王小明"));
		assertEquals("学校操场", ((TextView) brief.findViewById(R.id.tv_activity_desc_loacation)).getText().toString());
	}

	@Test
	public void classCodeShowsTheParentsClass() throws Exception {
		login();
		main.findViewById(R.id.widget_footer_me).performClick();
		// The settings entry is inflated with the me tab, so the test waits for it to exist.
		TestEnv.waitFor(() -> main.findViewById(R.id.view_settings_class_code_ll) != null);
		main.findViewById(R.id.view_settings_class_code_ll).performClick();
		final Activity codes = TestEnv.next(main);
		// The class code text fills from the server, so the test waits for the code before
		// checking the class name.
		TestEnv.waitFor(() -> ((TextView) codes.findViewById(R.id.classCode)).getText().toString().contains("300101"));
		assertTrue(((TextView) codes.findViewById(R.id.className)).getText().toString().contains("三年级一班"));
	}

	private static PopupWindow popup() {
		// The plus menus and pickers in these tests open as PopupWindows; the latest one is the
		// menu just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Menu position 0 opens the comments screen and 1 the read statistics, as the tests below use
	 * them.
	 */
	private Activity announcementMenu(int position) throws Exception {
		final Activity detail = openAnnouncement("春季运动会通知");
		TestEnv.waitFor(() -> detail.findViewById(R.id.header_plus).hasOnClickListeners());
		detail.findViewById(R.id.header_plus).performClick();
		ListView menu = (ListView) popup().getContentView();
		menu.performItemClick(null, position, position);
		return TestEnv.next(detail);
	}

	@Test
	public void readStatisticsCountTheSchoolsReaders() throws Exception {
		login();
		final Activity stats = announcementMenu(1);
		final ListView groups = (ListView) stats.findViewById(R.id.listview);
		// The statistics have loaded once the group list has an adapter.
		TestEnv.waitFor(() -> groups.getAdapter() != null);
		String counts = ((TextView) stats.findViewById(R.id.tv_read_count_format)).getText().toString();
		// Requires exactly two numbers in the text, both 2, with non-digits between them; for
		// example, 已读2 未读2 matches.
		assertTrue(counts, counts.matches("\\D*2\\D+2\\D*"));
		assertEquals(2, groups.getAdapter().getCount());
		assertTrue(texts(groups.getAdapter().getView(1, null, groups)).contains("赵强"));
	}

	@Test
	public void likingACommentRaisesItsCountOnce() throws Exception {
		login();
		Activity comments = announcementMenu(0);
		final ListView list = (ListView) comments.findViewById(R.id.listView);
		TestEnv.waitFor(() -> row(list, "收到，谢谢老师") >= 0);
		final int pos = row(list, "收到，谢谢老师");
		// After the first like the button is disabled, so the second click must not raise the
		// count again.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.item_comment_praise).performClick();
		TestEnv.waitFor(() -> !list.getAdapter().getView(pos, null, list).findViewById(R.id.item_comment_praise).isEnabled());
		list.getAdapter().getView(pos, null, list).findViewById(R.id.item_comment_praise).performClick();
		// The second tap gets the same wait as the other tests before the server's count is
		// checked.
		TestEnv.waitFor(() -> true);
		assertEquals(2, server.data.getAsJsonObject("announcements").getAsJsonArray("comments").get(0)
				.getAsJsonObject().get("supportNum").getAsInt());
		assertEquals("2", ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.item_comment_praise)).getText().toString());
		// Reopened, the comment shows the user's like and can't be liked again.
		Activity again = Robolectric.buildActivity(comments.getClass(), comments.getIntent()).setup().get();
		final ListView reloaded = (ListView) again.findViewById(R.id.listView);
		TestEnv.waitFor(() -> row(reloaded, "收到，谢谢老师") >= 0);
		View praise = reloaded.getAdapter().getView(row(reloaded, "收到，谢谢老师"), null, reloaded).findViewById(R.id.item_comment_praise);
		// Both the count and the disabled state must survive reloading.
		assertEquals("2|false", ((TextView) praise).getText() + "|" + praise.isEnabled());
	}

	/** The apps tab's activities -> the brief of "春季运动会" (activity 1). */
	private Activity brief() throws Exception {
		login();
		return tapRow(openApp("1026"), R.id.listView, "春季运动会");
	}

	/** The brief's reply button opens the reply screen of its activity. */
	private ReplyActivityActivity reply() throws Exception {
		Activity brief = brief();
		brief.findViewById(R.id.btn_activity_desc_reply).performClick();
		return TestEnv.next(brief);
	}

	@Test
	public void replyToAnActivityIsSaved() throws Exception {
		final ReplyActivityActivity reply = reply();
		((EditText) reply.findViewById(R.id.et_reply_main_content)).setText("孩子会参加跳绳比赛");
		reply.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		// The reply screen finishes once the server accepts the reply, so finishing is the sign to
		// read the saved comment.
		TestEnv.waitFor(() -> reply.isFinishing());
		JsonObject c = server.array("activities").get(0).getAsJsonObject().getAsJsonArray("comments").get(0).getAsJsonObject();
		assertEquals("孩子会参加跳绳比赛", c.get("content").getAsString());
		assertEquals("1001", c.get("uid").getAsString());
	}

	/** The works screen of the brief, with a camera app there to answer its photo requests. */
	private Activity works() throws Exception {
		Activity brief = brief();
		brief.findViewById(R.id.btn_activity_desc_opus).performClick();
		// Registers an app for ACTION_IMAGE_CAPTURE so the works screen's photo request resolves
		// instead of failing.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		return TestEnv.next(brief);
	}

	/** Takes a photo through the works grid's add cell (after the given number of pictures). */
	private static File takeWorksPhoto(Activity choose, final int taken) throws Exception {
		// Bimp.bmp holds the pictures taken so far; the add cell sits after them, at index taken.
		TestEnv.waitFor(() -> com.sslcs.multiselectalbum.Bimp.bmp.size() == taken);
		AdapterView<?> grid = (AdapterView<?>) choose.findViewById(R.id.gv_main);
		grid.performItemClick(grid.getAdapter().getView(taken, null, grid), taken, 0);
		ListView ops = (ListView) popup().getContentView().findViewById(R.id.item_bottom_pup_list);
		// The first entry of the bottom popup takes a photo.
		ops.performItemClick(null, 0, 0);
		IntentForResult asked = shadowOf(choose).getNextStartedActivityForResult();
		File photo = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The picture the app asked for is written to the EXTRA_OUTPUT path before the result is
		// delivered. Files.copy fails if that file already exists.
		Files.copy(Paths.get("src/main/res/drawable/photo_default.png"), photo.toPath());
		shadowOf(choose).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		return photo;
	}

	@Test
	public void worksPictureIsUploadedToTheActivity() throws Exception {
		Activity choose = works();
		File photo = takeWorksPhoto(choose, 0);
		choose.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		// Submitting hands the upload to the ClassFilesDown screen rather than sending from this
		// one.
		assertEquals(ClassFilesDown.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		final JsonObject activity = server.array("activities").get(0).getAsJsonObject();
		// The picture is saved under the activity's opus list once the upload reaches the server.
		TestEnv.waitFor(() -> activity.has("opus"));
		assertEquals(photo.getName() + "|1001", activity.getAsJsonArray("opus").get(0).getAsJsonObject().get("file").getAsString()
				+ "|" + activity.getAsJsonArray("opus").get(0).getAsJsonObject().get("uid").getAsString());
	}

	/** Of two works pictures, the first is gone from the phone before its upload: it alone is listed as failed. */
	@Test
	public void aWorksPictureThatCannotBeSentIsListedAsFailed() throws Exception {
		Activity choose = works();
		File gone = takeWorksPhoto(choose, 0);
		takeWorksPhoto(choose, 1);
		TestEnv.waitFor(() -> com.sslcs.multiselectalbum.Bimp.bmp.size() == 2);
		// The first photo is deleted after both are in the grid, so only its upload can fail.
		assertTrue(gone.delete());
		choose.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		final ListView loading = (ListView) TestEnv.next(choose).findViewById(R.id.files_loading_listview);
		final cn.com.belterix.clover.utils.remote.RemoteManager transfers = AppContext.getInstance().getRemoteManager();
		// Waits until one transfer is listed as completed before the server's opus is removed.
		TestEnv.waitFor(() -> transfers.getCompletedRemotes(3).size() == 1);
		server.array("activities").get(0).getAsJsonObject().remove("opus");
		// the list's refresh for that end is run; the failed picture's row is the first
		TestEnv.waitFor(() -> true);
		// Row 0 must read as failed, because it is the deleted picture.
		assertTrue(texts(loading.getAdapter().getView(0, null, loading)).contains("文件下载失败"));
	}

	@Test
	public void emptyReplyIsNotSent() throws Exception {
		ReplyActivityActivity reply = reply();
		// Requests are counted first so the check looks only at what the tap sent.
		int sent = server.calls.size();
		reply.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		TestEnv.waitFor(() -> true);
		// An empty reply must neither close the screen nor send a comment request.
		assertTrue(!reply.isFinishing() && !server.calls.subList(sent, server.calls.size()).toString().contains("/comment"));
	}

	@Test
	public void scannedSignInCodeSignsTheParentIn() throws Exception {
		login();
		// Main takes the scanner's answer (request 4) but starts no scanner itself: its result is given here.
		main.onActivityResult(4, Activity.RESULT_OK,
				new Intent().putExtra("result", "{\"type\":\"career_qiandao\",\"activityId\":\"2\"}"));
		TestEnv.waitFor(() -> main.getSupportFragmentManager().getFragments() != null
				&& main.getSupportFragmentManager().getFragments().toString().contains("SignInFragment"));
		// Index 1 is the second activity, whose attendees must now include the parent's id 1001.
		assertTrue(server.array("activities").get(1).getAsJsonObject().getAsJsonArray("attendees").toString().contains("1001"));
	}

	private Activity meEntry(int id) throws Exception {
		main.findViewById(R.id.widget_footer_me).performClick();
		// Entries on the me tab are inflated with it, so the test waits for the entry before
		// tapping.
		TestEnv.waitFor(() -> main.findViewById(id) != null);
		main.findViewById(id).performClick();
		return TestEnv.next(main);
	}

	private Activity createAlbum(String name) throws Exception {
		login();
		final Activity album = meEntry(R.id.view_class_album_ll);
		album.findViewById(R.id.widget_header_plus).performClick();
		popup().getContentView().findViewById(R.id.item_pop_create).performClick();
		final Activity create = TestEnv.next(album);
		((EditText) create.findViewById(R.id.class_picture_text)).setText(name);
		final int sent = server.calls.size();
		create.findViewById(R.id.class_picture_submit).performClick();
		// Both must hold: the album POST was sent after the tap, and the submit button was enabled
		// again.
		TestEnv.waitFor(() -> server.calls.subList(sent, server.calls.size()).contains("POST /services/lexin/class/301/albums")
				&& create.findViewById(R.id.class_picture_submit).isEnabled());
		return create;
	}

	@Test
	public void classAlbumIsCreated() throws Exception {
		Activity create = createAlbum("六一儿童节");
		// An accepted album closes the create screen.
		assertTrue(create.isFinishing());
		assertTrue(server.data.getAsJsonObject("classAlbums").toString().contains("六一儿童节"));
	}

	@Test
	public void albumNameInUseIsRefused() throws Exception {
		Activity create = createAlbum("春游");
		// A name already in use keeps the create screen open.
		assertTrue(!create.isFinishing());
		// Counts occurrences of 春游 followed by a quote by splitting: one occurrence gives two
		// parts, so the result 1 means no second album was stored.
		assertEquals(1, server.data.getAsJsonObject("classAlbums").toString().split("春游\"").length - 1);
	}

	@Test
	public void classAlbumListsTheClassPictures() throws Exception {
		login();
		Activity album = meEntry(R.id.view_class_album_ll);
		final AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.class_picture_grid);
		TestEnv.waitFor(() -> grid.getAdapter().getCount() == 1);
		// Each grid item is a String array whose first element is the picture id.
		assertEquals("p1", ((String[]) grid.getAdapter().getItem(0))[0]);
	}

	@Test
	public void timetableShowsTheParentsClass() throws Exception {
		login();
		Activity table = openApp("1009");
		String url = shadowOf((WebView) table.findViewById(R.id.webview)).getLastLoadedUrl();
		// The timetable page is loaded with the user's id and a date parameter.
		assertTrue(url, url.startsWith(server.baseUrl() + "app/courseSchedule?uid=1001&date="));
		// The \A delimiter makes next() return the whole page as one token.
		java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(page.next().contains("周一 语文 数学 英语"));
	}

	@Test
	public void growthRecordCountsTheChosenYear() throws Exception {
		login();
		final GrowthRecordActivity growth = openApp("1021");
		TestEnv.waitFor(() -> growth.findViewById(R.id.loading_box).getVisibility() == View.GONE);
		growth.findViewById(R.id.tv_year).performClick();
		View picker = popup().getContentView();
		((NumberPicker) picker.findViewById(R.id.np_year)).setValue(2023);
		picker.findViewById(R.id.btn_picker_ok).performClick();
		final ViewGroup counts = (ViewGroup) growth.findViewById(R.id.view_growth_record);
		// The second count reaching "2" shows that the chosen year's data has arrived; then all
		// five counts are checked.
		TestEnv.waitFor(() -> count(counts, 1).equals("2"));
		assertEquals("1|2|0|1|0", count(counts, 0) + "|" + count(counts, 1) + "|" + count(counts, 2) + "|"
				+ count(counts, 3) + "|" + count(counts, 4));
	}

	private static String count(ViewGroup counts, int i) {
		// Each count block's first child is the TextView holding its number.
		return ((TextView) ((ViewGroup) counts.getChildAt(i)).getChildAt(0)).getText().toString();
	}

	@Test
	public void parentChannelOpensAThread() throws Exception {
		login();
		Activity page = tapRow(openApp("1008"), R.id.listView, "家长交流：作息安排");
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The thread row opens its page on the stub server, which is then fetched to check its
		// content.
		assertEquals(server.baseUrl() + "forum/bbs/thread/t2/index", url);
		java.util.Scanner html = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(html.next().contains("晚上九点前睡觉"));
	}

	@Test
	public void newsFeedsListTheParentsFeedsAndAnEntryOpensItsPage() throws Exception {
		login();
		Activity feeds = openApp("1004");
		final ListView list = (ListView) feeds.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> row(list, "家庭教育") >= 0);
		// A feed that is not offered to parents must not be listed.
		assertTrue(row(list, "教研动态") < 0);
		Activity feed = tapRow(feeds, R.id.lv_content, "教育新闻");
		final ListView entries = (ListView) feed.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> row(entries, "暑期安全提醒") >= 0);
		// The feed shows exactly its two entries.
		assertEquals(2, entries.getAdapter().getCount());
		Activity page = tapRow(feed, R.id.lv_content, "暑期安全提醒");
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "rss/r1/2.html", url);
		java.util.Scanner html = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(html.next().contains("注意防溺水"));
	}

	/** The property tile opens the scanner, where the user gives the code that the camera would read. */
	private Activity lookUpProperty(String code) throws Exception {
		login();
		Activity scanner = openApp("56bd366e279947a8aa2288f381a55b44");
		((EditText) scanner.findViewById(android.R.id.edit)).setText(code);
		scanner.findViewById(android.R.id.button1).performClick();
		return TestEnv.next(scanner);
	}

	@Test
	public void scannedPropertyCodeShowsTheAsset() throws Exception {
		final Activity detail = lookUpProperty("ZC2024002");
		final TextView name = (TextView) detail.findViewById(R.id.property_detail_sbmc);
		// The name is filled after the lookup reply, so the test waits for it and then checks the
		// room, code and model fields.
		TestEnv.waitFor(() -> name.getText().toString().endsWith("立式钢琴"));
		assertTrue(((TextView) detail.findViewById(R.id.property_detail_roomname)).getText().toString().endsWith("音乐教室"));
		assertTrue(((TextView) detail.findViewById(R.id.property_detail_code)).getText().toString().endsWith("ZC2024002"));
		assertTrue(((TextView) detail.findViewById(R.id.property_detail_ggxh)).getText().toString().endsWith("UP-121"));
	}

	@Test
	public void unknownPropertyCodeShowsNoData() throws Exception {
		final Activity detail = lookUpProperty("ZC9999");
		// An unknown code shows the no-data toast and leaves the fields empty.
		TestEnv.waitFor(() -> detail.getString(R.string.property_no_data).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) detail.findViewById(R.id.property_detail_sbmc)).getText().toString());
	}

	@Test
	public void weikeListShowsTheSchoolsWeike() throws Exception {
		login();
		Activity weike = openApp("10012");
		final ListView list = (ListView) weike.findViewById(R.id.weike_list);
		TestEnv.waitFor(() -> row(list, "两位数乘法") >= 0);
		// Weike from the school are listed, while another entry that is not the school's must not
		// be shown.
		assertTrue(row(list, "英语儿歌") < 0);
	}

	@Test
	public void likingTheClassRaisesItsActivenessOnceADay() throws Exception {
		login();
		Activity act = meEntry(R.id.view_activeness_ll);
		final ListView classes = (ListView) act.findViewById(R.id.lv_my_classes);
		// The first class starts at 0%; one like raises it to 25%.
		TestEnv.waitFor(() -> row(classes, "0%") >= 0);
		classes.getAdapter().getView(0, null, classes).findViewById(R.id.tv_support).performClick();
		TestEnv.waitFor(() -> row(classes, "25%") >= 0);
		classes.getAdapter().getView(0, null, classes).findViewById(R.id.tv_support).performClick();
		// A second like the same day is refused with this toast.
		TestEnv.waitFor(() -> "今天已为该班级点赞".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// The server stores only one like for class 301, and the shown percentage stays at 25%.
		assertEquals(1, server.data.getAsJsonObject("classLikes").getAsJsonArray("301").size());
		assertTrue(row(classes, "25%") >= 0);
	}
}
