/*
 * Drives the parent app with Robolectric against a stub server that TestEnv shares between tests:
 * each test logs in as parent1, taps through Main's tabs and the screens they start, then checks
 * the UI, the JSON the server stored, or the request lines it logged. setUp deep-copies the server
 * entries named in KEYS before login and records how many calls were already logged.
 * callsSinceStart then sees only the test's own requests, and restoreSeed puts the copied entries
 * back afterwards. Activities started for a result are never run by the framework here, so pickers
 * and the course selector are answered by hand through the shadow activity. Asynchronous loads are
 * awaited with TestEnv.waitFor on a condition rather than with fixed sleeps.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.SelectCourseView;
import stubserver.StubServer;

/** Weike upload, a class's day-by-day activeness and publishing to the class album, from Main as a parent. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {
	/**
	 * Top-level entries of server.data that tests in this class change. Only these are copied and
	 * restored, so a test that alters any other entry leaves it changed for the tests that follow.
	 */
	private static final String[] KEYS = {"weikes", "classLikes", "classAlbums", "qrClasses"};
	/**
	 * JUnit builds a new instance for each test method, so this snapshot is filled fresh in every
	 * setUp.
	 */
	private final JsonObject seed = new JsonObject();
	/**
	 * Holds the picked video and photo files; JUnit deletes the folder and its files after each
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;
	private Main main;
	/**
	 * Length of server.calls right after login, so the requests made by login are not counted by
	 * callsSinceStart.
	 */
	private int start;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		for (String k : KEYS) {
			// deepCopy matters: a plain reference would change along with the live data, and
			// restoring it would then put back nothing.
			seed.add(k, server.data.get(k).deepCopy());
		}
		// Login comes after the snapshot, so anything login changes in these entries is undone
		// too, and before start is taken, so its calls are skipped.
		main = TestEnv.login("parent1", "pass1");
		start = server.calls.size();
	}

	/** The server lives across tests: what one test changed is put back. */
	@After
	public void restoreSeed() {
		for (String k : KEYS) {
			// Puts the snapshot object itself into the live data; the next setUp copies again, so
			// the two tests never share one object.
			server.data.add(k, seed.get(k));
		}
	}

	private List<String> callsSinceStart() {
		// A view over the live list rather than a copy; callers read it at once with contains or
		// toString.
		return server.calls.subList(start, server.calls.size());
	}

	/** Answers the picker or camera that the activity started last with the given file, as the system would. */
	private static void pick(Activity from, File file) {
		// The "next" accessor removes the recorded request, so each pick answers one start and
		// needs a new start before it is called again.
		IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		// Replies with RESULT_OK and a file Uri as the intent's data, the shape a picker's answer
		// takes; the request code comes from the recorded request.
		shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private Activity publishWeike(String fileName) throws Exception {
		// The header's "+" opens a popup; its 微课 entry, found by its exact text, starts the
		// publish screen.
		main.findViewById(R.id.widget_header_plus).performClick();
		ContactsJobsTest.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "微课")
				.performClick();
		Activity publish = TestEnv.next(main);
		// The add button starts the file picker for a result, which pick then answers.
		publish.findViewById(R.id.add).performClick();
		File clip = tmp.newFile(fileName);
		// Writes 2048 bytes so the clip is not empty; the assertions only compare its name.
		Files.write(clip.toPath(), new byte[2048]);
		pick(publish, clip);
		return publish;
	}

	@Test
	public void uploadedWeikeJoinsTheSchoolsWeike() throws Exception {
		final Activity publish = publishWeike("clip.mp4");
		// Starts SelectCourseView for a result; the test plays both sides of that exchange.
		publish.findViewById(R.id.view_weike_publish_to).performClick();
		IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
		// The started selector does not run on its own here, so it is built from the recorded
		// intent and set up, which makes it load its courses.
		SelectCourseView select = Robolectric.buildActivity(SelectCourseView.class, asked.intent).setup().get();
		ListView courses = (ListView) select.findViewById(R.id.listView);
		TestEnv.waitFor(() -> row(courses, "三年级数学") >= 0);
		// Clicking a course sets the selector's result code and intent; the next line hands both
		// back to publish, as the framework would on finish.
		courses.performItemClick(null, row(courses, "三年级数学"), 0);
		shadowOf(publish).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("三年级数学", ((TextView) publish.findViewById(R.id.view_weike_publish_tag)).getText().toString());
		((EditText) publish.findViewById(R.id.view_weike_publish_words)).setText("认识钟表");
		// The header's text button sends the weike and opens the upload screen.
		publish.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		final Activity upload = TestEnv.next(publish);
		TestEnv.waitFor(() -> upload.findViewById(R.id.loadedView).getVisibility() == View.VISIBLE);
		// The newest weike is the last element of the server's array.
		JsonObject w = server.array("weikes").get(server.array("weikes").size() - 1).getAsJsonObject();
		// The fields are joined into one string so one assertion reports every mismatch together;
		// 1001 is the uid the parent1 login carries on the server.
		assertEquals("认识钟表|1001|数学|12|clip.mp4", w.get("title").getAsString() + "|" + w.get("teacherId").getAsString()
				+ "|" + w.get("subjectName").getAsString() + "|" + w.get("courseId").getAsString() + "|" + w.get("file").getAsString());
		main.findViewById(R.id.widget_footer_applications).performClick();
		// The apps grid fills asynchronously, so the wait polls until an item with id 10012 is in
		// its adapter.
		TestEnv.waitFor(() -> app(main.findViewById(R.id.view_application_apps_list), "10012") >= 0);
		AdapterView<?> apps = (AdapterView<?>) main.findViewById(R.id.view_application_apps_list);
		apps.performItemClick(null, app(apps, "10012"), 0);
		final ListView list = (ListView) TestEnv.next(main).findViewById(R.id.weike_list);
		// The uploaded weike must show in the list the app opens, found by its title.
		TestEnv.waitFor(() -> row(list, "认识钟表") >= 0);
	}

	/**
	 * Returns the position of the ClassApp with the id, or -1 while the view, its adapter or the
	 * item is missing, so waitFor can poll it before the tab has loaded.
	 */
	private static int app(View grid, String id) {
		AdapterView<?> apps = (AdapterView<?>) grid;
		for (int i = 0; apps != null && apps.getAdapter() != null && i < apps.getAdapter().getCount(); i++) {
			Object o = apps.getAdapter().getItem(i);
			if (o instanceof ClassApp && id.equals(((ClassApp) o).getId())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void videoThatIsNoMp4IsNotUploaded() throws Exception {
		Activity publish = publishWeike("clip.avi");
		// The rejected clip makes the publish screen finish at once with the file-type toast,
		// before any upload screen is started.
		assertTrue(publish.isFinishing());
		assertEquals(publish.getString(R.string.publish_weike_support_fileType), ShadowToast.getTextOfLatestToast());
		// The condition is true at once, so no state is waited for; the call only lets
		// TestEnv.waitFor run once before the missing upload request is checked.
		TestEnv.waitFor(() -> true);
		// Matching inside the joined string finds uploadSmallClass in any logged line, whatever
		// its method or full path.
		assertFalse(callsSinceStart().toString().contains("uploadSmallClass"));
	}

	private Activity meEntry(int id) throws Exception {
		main.findViewById(R.id.widget_footer_me).performClick();
		// The me tab builds its entries after the click, so the entry is looked up only once it
		// exists.
		TestEnv.waitFor(() -> main.findViewById(id) != null);
		main.findViewById(id).performClick();
		return TestEnv.next(main);
	}

	/** Opens the activeness detail of the parent's class, with "not liked" chosen when asked. */
	private ListView classDetail(boolean likeFirst, boolean notLiked) throws Exception {
		Activity act = meEntry(R.id.view_activeness_ll);
		final ListView classes = (ListView) act.findViewById(R.id.lv_my_classes);
		// Waits until the activeness list holds exactly one class, the parent's own.
		TestEnv.waitFor(() -> classes.getAdapter().getCount() == 1);
		if (likeFirst) {
			// getView builds a fresh row for item 0 that is never on screen; clicking its like
			// button still acts, because the adapter attaches the listener while binding.
			classes.getAdapter().getView(0, null, classes).findViewById(R.id.tv_support).performClick();
			// A fresh row is built on each poll, so the wait sees the adapter's updated data; 25%
			// is the figure the seeded class shows after this one like.
			TestEnv.waitFor(() -> AnnouncementsJobsTest.texts(classes.getAdapter().getView(0, null, classes)).contains("25%"));
		}
		classes.performItemClick(null, 0, 0);
		Activity detail = TestEnv.next(act);
		if (notLiked) {
			// Switches the detail list from those who liked to those who did not.
			detail.findViewById(R.id.notsupported_tv).performClick();
		}
		// The list is returned before its rows arrive, so callers wait for the count they expect.
		return (ListView) detail.findViewById(R.id.power_record_list);
	}

	/**
	 * Joins the texts of each row, built fresh, with '|' between rows; tests use the result as the
	 * assertion message.
	 */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(AnnouncementsJobsTest.texts(list.getAdapter().getView(i, null, list))).append('|');
		}
		return sb.toString();
	}

	private static int row(ListView list, String text) {
		// The adapter check lets this be polled before the list has one; -1 means no row holds the
		// text yet.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (AnnouncementsJobsTest.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void activenessDetailShowsWhoLikedTheClassToday() throws Exception {
		// likeFirst makes parent1 like its class first, so today's liked list should hold exactly
		// that one like.
		final ListView liked = classDetail(true, false);
		TestEnv.waitFor(() -> liked.getAdapter().getCount() == 1);
		assertTrue(names(liked), names(liked).contains("王芳"));
		// The server logs each request as "METHOD path", so the detail must have come from this
		// POST.
		assertTrue(callsSinceStart().contains("POST /services/lexin/cs/301/date/support/detail"));
	}

	@Test
	public void aLikeOfAnotherDayDoesNotCountToday() throws Exception {
		JsonObject like = new JsonObject();
		like.addProperty("uid", "1004");
		// A like from uid 1004 dated yesterday, now minus 86400000 ms (one day) formatted as
		// yyyy-MM-dd; it must not count as today's.
		like.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd")
				.format(new java.util.Date(System.currentTimeMillis() - 86400000L)));
		server.data.getAsJsonObject("classLikes").getAsJsonArray("301").add(like);
		final ListView notLiked = classDetail(false, true);
		// With no like dated today, every member of class 301 is expected in the not-liked list:
		// four rows.
		TestEnv.waitFor(() -> notLiked.getAdapter().getCount() == 4);
		assertTrue(names(notLiked), names(notLiked).contains("赵强") && names(notLiked).contains("王芳"));
	}

	private Activity publishPicture(boolean pickOne) throws Exception {
		Activity album = meEntry(R.id.view_class_album_ll);
		album.findViewById(R.id.widget_header_plus).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_pop_publish).performClick();
		final Activity publish = TestEnv.next(album);
		// With pickOne false no photo is chosen, which tests the check for a missing picture.
		if (pickOne) {
			publish.findViewById(R.id.class_picture_choose).performClick();
			File photo = tmp.newFile("sports.png");
			// newFile has already made an empty file, so Files.copy needs REPLACE_EXISTING or it
			// throws; copying the app's PNG makes the picked file a real image.
			Files.copy(new File("src/main/res/drawable/photo_default.png").toPath(), photo.toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			pick(publish, photo);
		}
		((EditText) publish.findViewById(R.id.class_picture_text)).setText("运动会上的孩子们");
		publish.findViewById(R.id.class_picture_submit).performClick();
		return publish;
	}

	/** The class picture grid of the album screen, once its fragment shows. */
	private static AdapterView<?> pictureGrid(final android.support.v4.app.FragmentActivity album) throws Exception {
		// A one-element array, because the lambda may only capture effectively final locals but
		// must hand the grid out.
		final AdapterView<?>[] grid = new AdapterView<?>[1];
		TestEnv.waitFor(() -> {
			for (android.support.v4.app.Fragment f : album.getSupportFragmentManager().getFragments()) {
				// Compares the exact class rather than instanceof, and needs the fragment's view,
				// since the grid lives inside it.
				if (f.getClass() == cn.com.belterix.clover.view.ClassTweenPictureFragement.class && f.getView() != null) {
					grid[0] = (AdapterView<?>) f.getView().findViewById(R.id.class_picture_grid);
				}
			}
			// Returning true as soon as the grid is found ends the wait; until then the fragment
			// may not be added or its view not yet made.
			return grid[0] != null;
		});
		return grid[0];
	}

	/** After the join the host's class id is the list "301,302": class files and pictures show both classes', after a new login too. */
	@Test
	public void aClassJoinedByQrShowsOnTheCardAndInTheClassFilesAndAlbum() throws Exception {
		// Calls Main's onActivityResult with request code 4 and a scan result directly, the way
		// GroupsJobsTest's class-code test does.
		main.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("result", "http://school/qr?param=300102"));
		final Activity qr = TestEnv.next(main);
		TestEnv.waitFor(() -> qr.findViewById(R.id.add).getVisibility() == View.VISIBLE);
		qr.findViewById(R.id.add).performClick();
		// The QR screen finishes once the join has gone through.
		TestEnv.waitFor(qr::isFinishing);
		final Activity card = meEntry(R.id.view_settings_class_code_ll);
		final TextView name = (TextView) card.findViewById(R.id.className);
		TestEnv.waitFor(() -> name.getText().length() > 0);
		assertEquals("小学三年级一班", name.getText().toString());
		// The card pages through the host's classes: after the join it shows the first of two.
		assertEquals("1/2", ((TextView) card.findViewById(R.id.navText)).getText().toString());
		// Sliding right shows the second class, the one just joined.
		card.findViewById(R.id.btnRightSlide).performClick();
		TestEnv.waitFor(() -> name.getText().toString().equals("小学三年级二班"));
		final ListView files = (ListView) meEntry(R.id.view_class_file_ll).findViewById(R.id.simple_list);
		TestEnv.waitFor(() -> row(files, "家长须知") >= 0 && row(files, "二班值日表") >= 0);
		// The album grid shows one picture per class, two after the join.
		final AdapterView<?> grid = pictureGrid((android.support.v4.app.FragmentActivity) meEntry(R.id.view_class_album_ll));
		TestEnv.waitFor(() -> grid.getAdapter().getCount() == 2);
		// Logs in again and reads the class files once more, so the joined class must outlast the
		// first session.
		main = TestEnv.login("parent1", "pass1");
		final ListView again = (ListView) meEntry(R.id.view_class_file_ll).findViewById(R.id.simple_list);
		TestEnv.waitFor(() -> row(again, "家长须知") >= 0 && row(again, "二班值日表") >= 0);
	}

	@Test
	public void aClassFileOpensAndItsDownloadIsListed() throws Exception {
		final Activity files = meEntry(R.id.view_class_file_ll);
		final ListView list = (ListView) files.findViewById(R.id.simple_list);
		TestEnv.waitFor(() -> row(list, "家长须知") >= 0);
		list.performItemClick(null, row(list, "家长须知"), 0);
		// peek leaves the recorded start in place; getNextStartedActivity then takes it.
		TestEnv.waitFor(() -> shadowOf(files).peekNextStartedActivity() != null);
		Intent open = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The file opened with ACTION_VIEW must be the downloaded local copy, whose UTF-8 content
		// is the class file's text.
		assertEquals("每天放学请准时接孩子。", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));
		// The header's text button opens the downloads screen.
		files.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		Activity downloads = TestEnv.next(files);
		// Switches the downloads screen to its list of completed files.
		downloads.findViewById(R.id.widget_header_conversion_contacts).performClick();
		// The file just opened must be the first completed download.
		assertEquals(0, row((ListView) downloads.findViewById(R.id.files_completed_listview), "家长须知"));
	}

	@Test
	public void aClassPictureOpensInTheGalleryThatPagesThroughTheClassPictures() throws Exception {
		// Gives class 301's album a second picture, so the grid has two and the gallery can page.
		server.data.getAsJsonObject("classAlbums").getAsJsonObject("301").getAsJsonArray("pictures")
				.add(com.google.gson.JsonParser.parseString("{\"id\": \"p2\", \"name\": \"运动会\", \"uid\": \"1002\"}"));
		final android.support.v4.app.FragmentActivity album = (android.support.v4.app.FragmentActivity) meEntry(R.id.view_class_album_ll);
		final AdapterView<?> grid = pictureGrid(album);
		TestEnv.waitFor(() -> grid.getAdapter().getCount() == 2);
		// Opens the second picture, position 1.
		grid.performItemClick(null, 1, 1);
		Activity gallery = TestEnv.next(album);
		TextView index = (TextView) gallery.findViewById(R.id.gallery_index);
		// The index label reads position (counting from 1) over total, so opening position 1 of 2
		// shows 2/2.
		assertEquals("2/2", index.getText().toString());
		((android.support.v4.view.ViewPager) gallery.findViewById(R.id.gallery_pager)).setCurrentItem(0);
		assertEquals("1/2", index.getText().toString());
	}

	@Test
	public void pictureIsPublishedToTheClassAlbum() throws Exception {
		final Activity publish = publishPicture(true);
		TestEnv.waitFor(() -> publish.isFinishing());
		// The seeded album already has one picture at index 0, so the published one is at index 1.
		JsonObject p = server.data.getAsJsonObject("classAlbums").getAsJsonObject("301").getAsJsonArray("pictures")
				.get(1).getAsJsonObject();
		// The name is the entered text, the file keeps the picked file's name, and the uid is the
		// publisher's.
		assertEquals("运动会上的孩子们|sports.png|1001", p.get("name").getAsString() + "|" + p.get("file").getAsString()
				+ "|" + p.get("uid").getAsString());
	}

	@Test
	public void pictureIsNeededToPublish() throws Exception {
		Activity publish = publishPicture(false);
		// The condition is true at once; it only lets TestEnv.waitFor run once before the screen's
		// state is checked.
		TestEnv.waitFor(() -> true);
		// Without a picture the screen stays open, shows the choose-a-picture toast and sends no
		// upload.
		assertFalse(publish.isFinishing());
		assertEquals(publish.getString(R.string.class_picture_choose), ShadowToast.getTextOfLatestToast());
		assertFalse(callsSinceStart().contains("POST /services/lexin/class/301/pictures"));
	}
}
