/*
 * Robolectric tests of a parent's notices, homework, apps tab, signature, notes and feed. Each
 * test drives the views and checks the stub server's JSON arrays, call log and stored files. setUp
 * logs in parent1 and records how many notices exist, plus a text snapshot of the notices, tweets
 * and homeworks arrays. tearDown deletes every entry whose id is missing from that snapshot, and
 * tests that change seeded entries put them back in finally. Content from the teacher side comes
 * in through openFromConversations, which posts straight to the server and then taps the
 * conversations row that results.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.Main;
import stubserver.StubServer;

/** Notices, homework, the apps tab, the signature and notes, as a parent uses them. */
@RunWith(RobolectricTestRunner.class)
public class NoticesJobsTest {
	private StubServer server;
	private Main main;

	/**
	 * Number of notices at setUp. It is also the index of the first notice added during a test.
	 */
	private int notices;
	/**
	 * Concatenated JSON text of the three arrays at setUp. tearDown looks for each entry's id in
	 * it as the text "id":"<id>".
	 */
	private String seeded;

	@Before
	public void setUp() throws Exception {
		main = TestEnv.login("parent1", "pass1");
		server = TestEnv.server();
		notices = server.array("notices").size();
		// Adding a JsonArray to a string calls its toString, which gives the array's JSON text,
		// like the first toString call here.
		seeded = server.array("notices").toString() + server.array("tweets") + server.array("homeworks");
	}

	/** Takes away the notices, tweets and homework that the test published. */
	@After
	public void tearDown() {
		// Walks each array from its end, so removing index i does not shift entries not yet
		// visited. For example, with seeded n1 and n2 plus an added n3, only n3 goes. The closing
		// quote in the pattern keeps n1 from matching an id such as n10.
		for (String array : new String[] {"notices", "tweets", "homeworks"}) {
			for (int i = server.array(array).size() - 1; i >= 0; i--) {
				String id = server.array(array).get(i).getAsJsonObject().get("id").getAsString();
				if (!seeded.contains("\"id\":\"" + id + "\"")) {
					server.array(array).remove(i);
				}
			}
		}
	}

	/**
	 * The teacher publishes a class notice or a tweet (as the teacher's app does); the server's
	 * system message makes the conversations row of its kind, which the parent taps.
	 */
	private void openFromConversations(boolean notice) throws Exception {
		TestEnv.startChat();
		// The form is sent as user 1002: either a class notice for class 301 with a title, or a
		// tweet with words. Both values are URL-encoded as UTF-8.
		String form = notice ? "uid=1002&type=class&classIds=301&title=" + java.net.URLEncoder.encode("明早升旗", "UTF-8")
				: "uid=1002&words=" + java.net.URLEncoder.encode("孩子们的画展", "UTF-8");
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()
				+ "services/lexin/" + (notice ? "notice" : "tweet") + "/1002/publish").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// The response code is read, which sends the request, and checked before the row is looked
		// for.
		assertEquals(200, c.getResponseCode());
		// The row is found by the app's notification label or tweet label, not by the content that
		// was published.
		tapRow((AdapterView<?>) main.findViewById(R.id.recent_msg_list),
				main.getString(notice ? R.string.from_notification : R.string.tweet_title));
	}

	/**
	 * Depth-first search: returns true if v, or any view below it, is a visible TextView whose
	 * text contains text. The visibility of its parents is not checked.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE
				&& ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/** Taps the row of the list whose view shows the text. */
	private static void tapRow(AdapterView<?> list, String text) throws Exception {
		// Waits until a matching row exists, then finds it again. The click passes a freshly built
		// row view, the position and the adapter's item id, as a real tap on that row would.
		TestEnv.waitFor(() -> row(list, text) >= 0);
		int i = row(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/**
	 * Returns the index of the first row whose freshly built view shows the text. It returns -1
	 * when nothing matches or when the list has no adapter yet, which lets it be polled before the
	 * list is filled.
	 */
	private static int row(AdapterView<?> list, String text) {
		if (list.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first object in the array whose id equals id, or null if there is none. Every
	 * element must be an object that has an id.
	 */
	private JsonObject find(String array, String id) {
		for (JsonElement e : server.array(array)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Confirms the app's confirm dialog once it shows. */
	private static void confirmDialog() throws Exception {
		// Requires a dialog that is showing and has the positive button. A dialog of another
		// layout therefore keeps the wait going instead of failing at the click.
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
	}

	/**
	 * Thin wrapper over TestEnv.waitFor, so the lambdas below read as one call.
	 */
	private static void await(Callable<Boolean> c) throws Exception {
		TestEnv.waitFor(c);
	}

	@Test
	public void noticeListOpensANoticeThatMarksItReadAndTakesTheReceipt() throws Exception {
		openFromConversations(true);
		await(() -> main.findViewById(R.id.view_tweets_listview) != null);
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.view_tweets_listview);
		tapRow(list, "秋游通知");
		final Activity detail = TestEnv.next(main);
		await(() -> shows(detail, "周五全班去植物园秋游"));
		// Opening the notice must add 1001 to the read list of the first notice.
		assertTrue(server.array("notices").get(0).getAsJsonObject().getAsJsonArray("read").toString().contains("1001"));
		// The pages of the other notices hold the same ids; the receipt button shows on this one only.
		final TextView receipt = (TextView) visible(detail.getWindow().getDecorView(), R.id.recept_button);
		// The receipt view found here is the visible one, on the page the pager shows.
		receipt.performClick();
		// Tapping it must add 1001 to n1's receipted list and change the label to the receipted
		// text. After that the button must be disabled.
		await(() -> find("notices", "n1").getAsJsonArray("receipted").toString().contains("1001")
				&& receipt.getText().toString().equals(main.getString(R.string.notice_receipted)));
		assertTrue(!receipt.isEnabled());
	}

	@Test
	public void openingANoticeMarksOnlyTheShownOneRead() throws Exception {
		openFromConversations(true);
		await(() -> main.findViewById(R.id.view_tweets_listview) != null);
		tapRow((AdapterView<?>) main.findViewById(R.id.view_tweets_listview), "秋游通知");
		final Activity detail = TestEnv.next(main);
		await(() -> shows(detail, "周五全班去植物园秋游"));
		// The pager has built the page of the new notice beside it: that one is not read until shown.
		final JsonObject beside = server.array("notices").get(notices).getAsJsonObject();
		// The entry at index notices is the notice that openFromConversations just published. Its
		// page already exists beside the shown one, yet its read list is still empty.
		assertEquals("[]", beside.get("read").toString());
		((android.support.v4.view.ViewPager) detail.findViewById(R.id.notice_detail_pager)).setCurrentItem(0);
		// Its read list changes only after setCurrentItem(0) brings that notice into view.
		await(() -> beside.get("read").toString().equals("[\"1001\"]"));
	}

	/** Opens a tile of the apps tab once the server's apps show in it. */
	private Activity openApp(int title) throws Exception {
		// Opens the apps tab and waits until the grid shows the name of the server's first h5 app,
		// so the grid holds server data. It then taps the tile whose text is the string resource
		// title and returns the page that tap opened.
		main.findViewById(R.id.widget_footer_applications).performClick();
		final String serverApp = server.array("h5apps").get(0).getAsJsonObject().get("name").getAsString();
		await(() -> main.findViewById(R.id.view_application_apps_list) != null);
		final AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.view_application_apps_list);
		await(() -> row(grid, serverApp) >= 0);
		tapRow(grid, main.getString(title));
		return TestEnv.next(main);
	}

	/** The apps tab's homework, its "背诵古诗", and the hand-in page that the upload button opens. */
	private Activity[] openHomeworkHandIn() throws Exception {
		final Activity homeworks = openApp(R.string.appliction_homework);
		tapRow((AdapterView<?>) homeworks.findViewById(R.id.listview), "背诵古诗");
		final Activity content = TestEnv.next(homeworks);
		await(() -> shows(content, "背诵《静夜思》并默写一遍"));
		TextView upload = (TextView) content.findViewById(R.id.widget_header_tweet_text_operate);
		// For a parent, the header action reads as uploading for the child.
		assertEquals(main.getString(R.string.upload_homework_4_child), upload.getText().toString());
		upload.performClick();
		// Returns the content page first and the hand-in page second.
		return new Activity[] {content, TestEnv.next(content)};
	}

	@Test
	public void appsTabShowsTheServersAppsAndAParentHandsInHomeworkForTheChild() throws Exception {
		Activity[] pages = openHomeworkHandIn();
		final Activity content = pages[0];
		final Activity pub = pages[1];
		// Opening the content page alone records 1001 among hw1's readers.
		assertTrue(find("homeworks", "hw1").getAsJsonArray("readers").toString().contains("1001"));
		((EditText) pub.findViewById(R.id.view_note_publish_words)).setText("床前明月光");
		((TextView) pub.findViewById(R.id.widget_header_tweet_text_operate)).performClick();
		// The hand-in adds one entry to hw1's works. Its uid is 1003 rather than the parent's own
		// 1001, and its content is the typed text.
		await(() -> find("homeworks", "hw1").getAsJsonArray("works").size() == 1);
		JsonObject work = find("homeworks", "hw1").getAsJsonArray("works").get(0).getAsJsonObject();
		assertEquals("1003", work.get("uid").getAsString());
		assertEquals("床前明月光", work.get("content").getAsString());
		// A confirm dialog follows the hand-in, and the hand-in page must be finishing once it is
		// confirmed.
		confirmDialog();
		assertTrue(pub.isFinishing());

		// Back on the content page, the entry for the own work becomes visible and opens the
		// submitted text.
		View childWork = content.findViewById(R.id.tv_owner_homework);
		await(() -> childWork.getVisibility() == View.VISIBLE);
		childWork.performClick();
		final Activity submitted = TestEnv.next(content);
		await(() -> shows(submitted, "床前明月光"));
	}

	@Test
	public void aParentChangesTheSignatureOnTheOwnPage() throws Exception {
		main.findViewById(R.id.widget_footer_me).performClick();
		TestEnv.waitFor(() -> main.findViewById(R.id.view_settings_photo) != null);
		main.findViewById(R.id.view_settings_photo).performClick();
		final Activity page = TestEnv.next(main);
		await(() -> page.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		// The page only shows the name after loading ends, which is why the loading wait comes
		// first.
		assertTrue(shows(page, "王芳"));
		page.findViewById(R.id.view_settings_signature_ll).performClick();
		final Activity sign = TestEnv.next(page);
		((EditText) sign.findViewById(R.id.view_note_publish_words)).setText("好好学习");
		((TextView) sign.findViewById(R.id.widget_header_tweet_text_operate)).performClick();
		// The wait ends only when the server holds the new signature and the signature page has
		// finished. The local host status is then checked as well.
		await(() -> "好好学习".equals(server.user("1001").get("signature").getAsString()) && sign.isFinishing());
		assertEquals("好好学习", AppContext.getInstance().getHost().getStatus());
	}

	@Test
	public void aParentPublishesANoteThatTheFeedThenShows() throws Exception {
		main.findViewById(R.id.widget_header_plus).performClick();
		// The plus menu is the latest popup window the shadow application recorded.
		android.widget.PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickText(menu.getContentView(), "随笔");
		final Activity note = TestEnv.next(main);
		((EditText) note.findViewById(R.id.view_note_publish_words)).setText("今天和孩子一起读书");
		((TextView) note.findViewById(R.id.widget_header_tweet_text_operate)).performClick();
		await(() -> server.array("tweets").toString().contains("今天和孩子一起读书"));
		// Publishes append to tweets, so the last entry is the note that was just sent.
		JsonObject sent = server.array("tweets").get(server.array("tweets").size() - 1).getAsJsonObject();
		assertEquals("1001", sent.get("uid").getAsString());
		assertTrue(note.isFinishing());
		// A teacher tweet then opens the feed from conversations, and the feed must list the
		// parent's note as well.
		openFromConversations(false);
		await(() -> listShows(main.getWindow().getDecorView(), "今天和孩子一起读书"));
	}

	/** Back on a note with text asks before the draft is dropped, and the note stays open. */
	@Test
	public void backOnANoteWithTextAsksFirst() throws Exception {
		main.findViewById(R.id.widget_header_plus).performClick();
		clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "随笔");
		final Activity note = TestEnv.next(main);
		((EditText) note.findViewById(R.id.view_note_publish_words)).setText("还没写完");
		// Both the down and up events are sent, as a real back press would send them.
		note.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		note.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!note.isFinishing());
	}

	/**
	 * parent1's note carries a photo (拍照) and a recorded clip (the test writes the clip where the
	 * recorder writes it); the server keeps both, and parent2 sees the picture and plays the voice.
	 */
	@Test
	public void aNotesPictureAndVoiceReachTheServerAndAClassmatesDetail() throws Exception {
		main.findViewById(R.id.widget_header_plus).performClick();
		clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "随笔");
		final android.support.v4.app.FragmentActivity note = TestEnv.next(main);
		((EditText) note.findViewById(R.id.view_note_publish_words)).setText("孩子的画和朗读");
		// The voice button puts a recorder fragment into the note's container, which the test
		// waits for.
		note.findViewById(R.id.view_note_publish_voice).performClick();
		await(() -> note.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
		android.support.v4.app.Fragment recorder = note.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		recorder.getView().findViewById(R.id.media_record_start).performClick();
		// Five seconds of main looper time pass while recording, matching the 00:05 awaited after
		// finishing.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		// Reads the recorder's private path field by reflection, so renaming that field breaks
		// this test.
		java.lang.reflect.Field path = recorder.getClass().getDeclaredField("path");
		path.setAccessible(true);
		// 4000 bytes, each i*7 cut to a byte. For example, i = 37 gives 259, which wraps to 3.
		final byte[] clip = new byte[4000];
		for (int i = 0; i < clip.length; i++) {
			clip[i] = (byte) (i * 7);
		}
		// The clip is written over the recorder's output file, so the bytes that reach the server
		// are known exactly.
		java.nio.file.Files.write(java.nio.file.Paths.get((String) path.get(recorder)), clip);
		recorder.getView().findViewById(R.id.media_record_finish).performClick();
		await(() -> shows(note, "00:05"));

		// Registers a camera activity for ACTION_IMAGE_CAPTURE, so the app's capture intent
		// resolves.
		android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(note.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
		AdapterView<?> grid = (AdapterView<?>) note.findViewById(R.id.view_note_publish_pictures);
		// Tapping grid cell 0 opens a bottom popup, and its item 0 starts the capture.
		grid.performItemClick(null, 0, 0);
		((AdapterView<?>) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_bottom_pup_list)).performItemClick(null, 0, 0);
		// Stands in for the camera: copies a drawable to the EXTRA_OUTPUT path the app asked for,
		// then delivers RESULT_OK.
		org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(note).getNextStartedActivityForResult();
		java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/res/drawable/photo_default.png"),
				java.nio.file.Paths.get(((android.net.Uri) shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(note).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// Bimp.bmp holds the taken picture once the app has handled the result.
		await(() -> com.sslcs.multiselectalbum.Bimp.bmp.size() == 1);
		// picture holds the bytes of the copy the app made in its album directory. These are the
		// bytes compared with what the server stored.
		byte[] picture = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(com.sslcs.multiselectalbum.AlbumFileUtils
				.fillListInDir(note).get(0).getUri()));
		((TextView) note.findViewById(R.id.widget_header_tweet_text_operate)).performClick();

		await(() -> server.array("tweets").toString().contains("孩子的画和朗读"));
		JsonObject sent = server.array("tweets").get(server.array("tweets").size() - 1).getAsJsonObject();
		final String pictureId = sent.getAsJsonArray("pictures").get(0).getAsJsonObject().get("id").getAsString();
		// server.files maps a stored id to its bytes, so the picture's id must lead to the same
		// bytes.
		assertTrue(java.util.Arrays.equals(picture, server.files.get(pictureId)));
		JsonObject voice = sent.getAsJsonObject("voice");
		// The voice object names its stored file under obj, and that file must hold the clip
		// exactly.
		assertTrue(java.util.Arrays.equals(clip, server.files.get(voice.get("obj").getAsString())));

		// heard is the path where the player looks for the downloaded voice: FoxAudio's folder
		// plus the voice id.
		final String heard = new com.media.FoxAudio().getFilePath() + voice.get("id").getAsString();
		// The provider reports a 5000 ms clip only for that path, and only while the file holds
		// the clip bytes. Playback can therefore start only after a correct download.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			try {
				return ds.equals(DataSource.toDataSource(heard)) && java.util.Arrays.equals(clip,
						java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(heard))) ? new ShadowMediaPlayer.MediaInfo(5000, 0) : null;
			} catch (java.io.IOException e) {
				return null;
			}
		});
		// parent1's app ends unstarted chat and all: parent2's phone runs its own.
		while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		// parent2 logs in after the loop above has emptied the queue of started services.
		main = TestEnv.login("parent2", "pass4");
		openFromConversations(false);
		await(() -> listShows(main.getWindow().getDecorView(), "孩子的画和朗读"));
		// list finds the feed list that shows the note, and tapRow then opens that note's row.
		tapRow(list(main.getWindow().getDecorView(), "孩子的画和朗读"), "孩子的画和朗读");
		final Activity page = TestEnv.next(main);
		final ViewGroup pictures = (ViewGroup) page.findViewById(R.id.view_tweet_comment_pictures);
		await(() -> pictures.getChildCount() == 1 && ((android.widget.ImageView) pictures.getChildAt(0)).getDrawable() != null);
		// The picture shown on parent2's page came from the thumbnail request logged for its id.
		assertTrue(server.calls.contains("GET /resource/view/img_thumb/" + pictureId));
		assertTrue(shows(page, "00:05"));
		page.findViewById(R.id.item_tweet_voice).performClick();
		await(() -> page.findViewById(R.id.item_tweet_voice_playing).getVisibility() == View.VISIBLE);
	}

	/**
	 * 从相册选择 opens the album; the picker hands it two pictures (a file and a content Uri), its new
	 * intent brings the note back with both in the grid, the first previews, and both are published.
	 */
	@Test
	public void picturesChosenInTheAlbumShowInTheNoteAndArePublished() throws Exception {
		main.findViewById(R.id.widget_header_plus).performClick();
		clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "随笔");
		// The note activity is built from the intent Main started, and its controller is kept so a
		// new intent can be delivered later.
		org.robolectric.android.controller.ActivityController<cn.com.belterix.clover.view.NotePubView> noteController = org.robolectric.Robolectric
				.buildActivity(cn.com.belterix.clover.view.NotePubView.class, shadowOf(main).getNextStartedActivity()).setup();
		final cn.com.belterix.clover.view.NotePubView note = noteController.get();
		((EditText) note.findViewById(R.id.view_note_publish_words)).setText("相册里的两张画");
		AdapterView<?> grid = (AdapterView<?>) note.findViewById(R.id.view_note_publish_pictures);
		// Grid cell 0 opens the popup, and its item 1 opens the album.
		grid.performItemClick(null, 0, 0);
		((AdapterView<?>) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_bottom_pup_list)).performItemClick(null, 1, 1);
		Activity album = TestEnv.next(note);
		// The album asks the system picker for content with ACTION_GET_CONTENT.
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The first picture is a file in the note's cache. The second is a content URI whose
		// stream is registered with the shadow content resolver.
		java.io.File first = new java.io.File(note.getCacheDir(), "first.png");
		java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/res/drawable/photo_default.png"), first.toPath());
		android.net.Uri second = android.net.Uri.parse("content://media/external/images/media/7");
		shadowOf(album.getContentResolver()).registerInputStream(second,
				new java.io.FileInputStream("src/main/res/drawable/class_person.png"));
		// ClipData carries both picks in one result, as a picker returning several items does.
		android.content.ClipData clip = android.content.ClipData.newRawUri(null, android.net.Uri.fromFile(first));
		clip.addItem(new android.content.ClipData.Item(second));
		android.content.Intent picked = new android.content.Intent();
		picked.setClipData(clip);
		shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		// The album answers by starting the note again, and newIntent delivers that intent to the
		// existing note.
		android.content.Intent back = shadowOf(album).getNextStartedActivity();
		assertEquals(note.getComponentName(), back.getComponent());
		noteController.newIntent(back);
		// After the new intent, Bimp holds two pictures and the grid shows three cells.
		await(() -> com.sslcs.multiselectalbum.Bimp.bmp.size() == 2 && grid.getCount() == 3);

		// Tapping the first cell opens a preview whose bitmap must come from the first file's
		// path.
		grid.performItemClick(null, 0, 0);
		Activity preview = TestEnv.next(note);
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) ((ViewGroup) preview
				.findViewById(android.R.id.content)).getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(first.getPath(), shadowOf(shown).getCreatedFromPath());

		// The app keeps one copy per picture in its album directory, and each copy is compared
		// with what the server stored.
		java.util.List<com.media.FoxBitmap> copies = com.sslcs.multiselectalbum.AlbumFileUtils.fillListInDir(note);
		assertEquals(2, copies.size());
		((TextView) note.findViewById(R.id.widget_header_tweet_text_operate)).performClick();
		await(() -> server.array("tweets").toString().contains("相册里的两张画"));
		com.google.gson.JsonArray sent = server.array("tweets").get(server.array("tweets").size() - 1).getAsJsonObject().getAsJsonArray("pictures");
		assertEquals(2, sent.size());
		for (int i = 0; i < 2; i++) {
			// The pictures are stored in order: copy i must equal the file behind the i-th stored
			// picture id.
			assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(copies.get(i).getUri())),
					server.files.get(sent.get(i).getAsJsonObject().get("id").getAsString())));
		}
	}

	@Test
	public void aNoticeDeletedOnTheServerLeavesThePagesWhenOpened() throws Exception {
		openFromConversations(true);
		await(() -> main.findViewById(R.id.view_tweets_listview) != null);
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.view_tweets_listview);
		await(() -> row(list, "家长会") >= 0);
		// n2 is removed from the server after its row is listed, so opening it meets a notice the
		// server no longer has. finally puts it back.
		JsonObject gone = find("notices", "n2");
		server.array("notices").remove(gone);
		try {
			tapRow(list, "家长会");
			TestEnv.next(main);
			// The app drops the missing notice, leaving 2 notice items with 秋游通知 second.
			await(() -> AppContext.getInstance().getNoticeItems().size() == 2);
			assertEquals("秋游通知", AppContext.getInstance().getNoticeItems().get(1).getTitle());
		} finally {
			server.array("notices").add(gone);
		}
	}

	@Test
	public void anEmptyHandInIsRefusedAndSendsNothing() throws Exception {
		// hw1's works are emptied in place and restored from a deep copy in finally, so the check
		// below sees only what this test sends.
		com.google.gson.JsonArray works = find("homeworks", "hw1").getAsJsonArray("works");
		com.google.gson.JsonArray handedIn = works.deepCopy();
		while (works.size() > 0) {
			works.remove(0);
		}
		try {
			Activity pub = openHomeworkHandIn()[1];
			((TextView) pub.findViewById(R.id.widget_header_tweet_text_operate)).performClick();
			// The toast is read after this wait, and it must be the app's hand-in warning.
			await(() -> true);
			assertEquals(main.getString(R.string.warn_upload_homework), ShadowToast.getTextOfLatestToast());
			// Nothing is added to works, and the hand-in page stays open.
			assertEquals(0, works.size());
			assertTrue(!pub.isFinishing());
		} finally {
			works.addAll(handedIn);
		}
	}

	@Test
	public void aSignatureLongerThanTheLimitIsCutToFortyFiveCharacters() throws Exception {
		main.findViewById(R.id.widget_footer_me).performClick();
		await(() -> main.findViewById(R.id.view_settings_photo) != null);
		main.findViewById(R.id.view_settings_photo).performClick();
		final Activity page = TestEnv.next(main);
		await(() -> page.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		page.findViewById(R.id.view_settings_signature_ll).performClick();
		final Activity sign = TestEnv.next(page);
		// The loop builds 天天向上0 through 天天向上9, 10 pieces of 5 characters, for 50 characters in
		// all.
		String text = "";
		for (int i = 0; i < 10; i++) {
			text += "天天向上" + i;
		}
		((EditText) sign.findViewById(R.id.view_note_publish_words)).setText(text);
		// At 50 characters the counter already reads 0 characters left.
		assertEquals(main.getString(R.string.view_note_publish_words_left, 0),
				((TextView) sign.findViewById(R.id.view_note_publish_words_left)).getText().toString());
		((TextView) sign.findViewById(R.id.widget_header_tweet_text_operate)).performClick();
		// The server must keep the first 45 characters, which end with 天天向上8.
		final String cut = text.substring(0, 45);
		await(() -> cut.equals(server.user("1001").get("signature").getAsString()) && sign.isFinishing());
	}

	@Test
	public void anEmptyNoteIsRefusedAndNotPublished() throws Exception {
		int before = server.array("tweets").size();
		main.findViewById(R.id.widget_header_plus).performClick();
		clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "随笔");
		final Activity note = TestEnv.next(main);
		((TextView) note.findViewById(R.id.widget_header_tweet_text_operate)).performClick();
		await(() -> true);
		assertEquals(main.getString(R.string.ex_note_content_not_found), ShadowToast.getTextOfLatestToast());
		// The sleep gives a late publish time to reach the server, so an unchanged tweet count
		// means nothing was sent.
		Thread.sleep(300);
		await(() -> true);
		assertEquals(before, server.array("tweets").size());
		assertTrue(!note.isFinishing());
	}

	@Test
	public void aFeedItemOpensItsOwnPage() throws Exception {
		openFromConversations(false);
		await(() -> listShows(main.getWindow().getDecorView(), "今天的班会很精彩"));
		tapRow(list(main.getWindow().getDecorView(), "今天的班会很精彩"), "今天的班会很精彩");
		Activity page = TestEnv.next(main);
		// The opened page must show both the tweet text and the author name 李老师.
		assertTrue(listShows(page.getWindow().getDecorView(), "今天的班会很精彩"));
		assertTrue(listShows(page.getWindow().getDecorView(), "李老师"));
	}

	@Test
	public void aFeedItemIsCommentedLikedReportedAndForwardedOnItsPage() throws Exception {
		openFromConversations(false);
		await(() -> listShows(main.getWindow().getDecorView(), "今天的班会很精彩"));
		tapRow(list(main.getWindow().getDecorView(), "今天的班会很精彩"), "今天的班会很精彩");
		final Activity page = TestEnv.next(main);
		// The comment button opens an input page, and sending returns the comment to the tweet's
		// page.
		page.findViewById(R.id.view_footer_comment).performClick();
		Activity input = TestEnv.next(page);
		((TextView) input.findViewById(R.id.msg_edit_content)).setText("说得真好");
		input.findViewById(R.id.msg_edit_send).performClick();
		await(() -> listShows(page.getWindow().getDecorView(), "说得真好"));
		final TextView praise = (TextView) page.findViewById(R.id.view_footer_praise);
		praise.performClick();
		// One praise shows on the button as the praised label with a count of 1.
		await(() -> praise.getText().toString().equals(main.getString(R.string.tweet_praised, 1)));
		page.findViewById(R.id.view_footer_report).performClick();
		// A report adds the reporter to t1's reports list, which must then be exactly 1001.
		await(() -> find("tweets", "t1").has("reports"));
		assertEquals("[\"1001\"]", find("tweets", "t1").get("reports").toString());
		page.findViewById(R.id.view_footer_transmit).performClick();
		// Forwarding publishes a new tweet whose from field is t1.
		await(() -> server.array("tweets").toString().contains("\"from\":\"t1\""));
		// A later load of the page shows what was stored.
		Activity again = org.robolectric.Robolectric.buildActivity(page.getClass(), page.getIntent()).setup().get();
		// A fresh activity built from the same intent must load the comment and the praise count
		// from the server.
		await(() -> listShows(again.getWindow().getDecorView(), "说得真好")
				&& ((TextView) again.findViewById(R.id.view_footer_praise)).getText().toString()
						.equals(main.getString(R.string.tweet_praised, 1)));
	}

	@Test
	public void aClassNoticeFromThePlusMenuReachesTheClassAndTheNoticeList() throws Exception {
		main.findViewById(R.id.widget_header_plus).performClick();
		clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "班级通知");
		final Activity pub = TestEnv.next(main);
		((EditText) pub.findViewById(R.id.view_tweet_publish_title_input)).setText("明天带彩笔");
		((EditText) pub.findViewById(R.id.view_tweet_publish_content_input)).setText("美术课要用");
		((TextView) pub.findViewById(R.id.widget_header_tweet_text_operate)).performClick();
		// The class notice page finishes once the publish is done.
		await(() -> pub.isFinishing());
		JsonObject n = server.array("notices").get(server.array("notices").size() - 1).getAsJsonObject();
		try {
			assertEquals("明天带彩笔", n.get("title").getAsString());
			// The receivers are the other members of the class, listed here as 1002, 1003 and
			// 1004.
			assertEquals("[\"1002\",\"1003\",\"1004\"]", n.get("receivers").toString());
			// The new notice must then appear in the notice list, and finally removes it from the
			// server.
			openFromConversations(true);
			await(() -> main.findViewById(R.id.view_tweets_listview) != null
					&& row((AdapterView<?>) main.findViewById(R.id.view_tweets_listview), "明天带彩笔") >= 0);
		} finally {
			server.array("notices").remove(n);
		}
	}

	@Test
	public void aParentPublishesHomeworkFromThePlusMenuThatTheHomeworkListShows() throws Exception {
		main.findViewById(R.id.widget_header_plus).performClick();
		clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "作业");
		final Activity pub = TestEnv.next(main);
		((EditText) pub.findViewById(R.id.view_tweet_publish_content_input)).setText("周末读一本绘本");
		((TextView) pub.findViewById(R.id.widget_header_tweet_text_operate)).performClick();
		await(() -> pub.isFinishing());
		// The new homework records the parent 1001 as author and class 301.
		JsonObject hw = server.array("homeworks").get(server.array("homeworks").size() - 1).getAsJsonObject();
		assertEquals("1001", hw.get("authorId").getAsString());
		assertEquals("301", hw.get("classId").getAsString());
		final Activity homeworks = openApp(R.string.appliction_homework);
		await(() -> row((AdapterView<?>) homeworks.findViewById(R.id.listview), "周末读一本绘本") >= 0);
	}

	@Test
	public void theHomeworkSortShowsOnlyTheChosenTeachersHomework() throws Exception {
		// hw2 is a copy of hw1 by another author, so the sort by teacher has two teachers to
		// choose between.
		JsonObject other = find("homeworks", "hw1").deepCopy();
		other.addProperty("id", "hw2");
		other.addProperty("title", "口算练习");
		other.addProperty("authorId", "1005");
		other.addProperty("authorName", "王老师");
		server.array("homeworks").add(other);
		final Activity homeworks = openApp(R.string.appliction_homework);
		final AdapterView<?> list = (AdapterView<?>) homeworks.findViewById(R.id.listview);
		await(() -> row(list, "背诵古诗") >= 0 && row(list, "口算练习") >= 0);
		homeworks.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		final Activity sift = TestEnv.next(homeworks);
		final AdapterView<?> teachers = (AdapterView<?>) sift.findViewById(R.id.listView);
		await(() -> row(teachers, "王老师") >= 0);
		tapRow(teachers, "王老师");
		sift.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		// Robolectric does not deliver results by itself, so the sort page's result code and
		// intent are handed back by hand.
		shadowOf(homeworks).receiveResult(sift.getIntent(), shadowOf(sift).getResultCode(), shadowOf(sift).getResultIntent());
		await(() -> row(list, "口算练习") >= 0 && row(list, "背诵古诗") < 0);
	}

	@Test
	public void theWeikeSortShowsOnlyTheChosenSubject() throws Exception {
		final Activity weike = openApp(R.string.view_weike_title);
		final View root = weike.getWindow().getDecorView();
		await(() -> listShows(root, "古诗朗读") && listShows(root, "两位数乘法"));
		weike.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		final Activity sift = TestEnv.next(weike);
		((android.widget.RadioButton) sift.findViewById(R.id.rb_subject)).setChecked(true);
		// rb_subject switches the sort to subjects before 数学 is tapped.
		tapRow((AdapterView<?>) sift.findViewById(R.id.siftList), "数学");
		sift.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		assertTrue(sift.isFinishing());
		shadowOf(weike).receiveResult(sift.getIntent(), shadowOf(sift).getResultCode(), shadowOf(sift).getResultIntent());
		await(() -> listShows(root, "两位数乘法") && !listShows(root, "古诗朗读"));
	}

	@Test
	public void theActivitySortShowsOnlyActivitiesInTheChosenState() throws Exception {
		final Activity activities = openApp(R.string.view_action_title);
		final View root = activities.getWindow().getDecorView();
		await(() -> listShows(root, "春季运动会"));
		activities.findViewById(R.id.header_operate).performClick();
		final Activity sift = TestEnv.next(activities);
		tapRow((AdapterView<?>) sift.findViewById(R.id.gv_about_status), main.getString(R.string.will_begin));
		sift.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		// The state sort is 将开始-style filtering: only activities in the chosen state may stay
		// listed.
		shadowOf(activities).receiveResult(sift.getIntent(), shadowOf(sift).getResultCode(), shadowOf(sift).getResultIntent());
		// The seeded activity ended in 2024: it is not one that will begin.
		await(() -> !listShows(root, "春季运动会"));
	}

	@Test
	public void aNoticesVoicePlaysAfterItsDownloadAndStopsAtItsEnd() throws Exception {
		// The downloaded voice lands here, and it is deleted first so the notice must download it
		// again.
		final String path = new com.media.FoxAudio().getFilePath() + "v1.wav";
		new java.io.File(path).delete();
		// The shadow player plays a file it is told about: the downloaded one, if it is a WAV file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			java.nio.ByteBuffer b;
			try {
				b = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)))
						.order(java.nio.ByteOrder.LITTLE_ENDIAN);
			} catch (java.io.IOException e) {
				return null;
			}
			// Accepts the file only if it is the path being played and its two header words mark
			// it as a WAV file.
			boolean wav = ds.equals(DataSource.toDataSource(path)) && b.getInt(0) == 0x46464952 && b.getInt(8) == 0x45564157;
			// The duration in ms is 1000 times the int at byte 40 divided by the int at byte 28.
			// In a canonical WAV header these are the data size and the byte rate, so 16000 bytes
			// at 8000 bytes a second gives 2000 ms.
			return wav ? new ShadowMediaPlayer.MediaInfo(1000 * b.getInt(40) / b.getInt(28), 0) : null;
		});
		openFromConversations(true);
		await(() -> main.findViewById(R.id.view_tweets_listview) != null);
		tapRow((AdapterView<?>) main.findViewById(R.id.view_tweets_listview), "家长会");
		final Activity detail = TestEnv.next(main);
		// The pages of the other notices hold the same ids; the voice row shows on this one only.
		await(() -> visible(detail.getWindow().getDecorView(), R.id.item_tweet_voice) != null);
		final View voice = visible(detail.getWindow().getDecorView(), R.id.item_tweet_voice);
		final View playing = voice.findViewById(R.id.item_tweet_voice_playing);
		// While playing, the playing view shows and the play view is hidden.
		voice.performClick();
		await(() -> playing.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, voice.findViewById(R.id.item_tweet_voice_play).getVisibility());
		// After 2100 ms of looper time the clip must have ended, so the row switches back to the
		// play view.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, playing.getVisibility());
		assertEquals(View.VISIBLE, voice.findViewById(R.id.item_tweet_voice_play).getVisibility());
	}

	/**
	 * Returns the view with the id only if it and every group between v and it are visible. The
	 * children of a hidden group are skipped, so a page the pager hides does not match.
	 */
	private static View visible(View v, int id) {
		if (v.getId() == id) {
			return v.getVisibility() == View.VISIBLE ? v : null;
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = visible(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list on screen one of whose rows shows the text. */
	private static AdapterView<?> list(View v, String text) {
		// Depth-first search that returns the first AdapterView one of whose rows shows the text,
		// or null if there is none.
		if (v instanceof AdapterView && row((AdapterView<?>) v, text) >= 0) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> l = list(((ViewGroup) v).getChildAt(i), text);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Whether a row of a list on screen shows the text. */
	private static boolean listShows(View v, String text) {
		// Same search as list, but returns only whether such a list exists.
		if (v instanceof AdapterView && row((AdapterView<?>) v, text) >= 0) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (listShows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean clickText(View v, String text) {
		// Matches the whole text exactly, unlike shows, and does not check visibility. It returns
		// the result of performClick, so a view without a click listener gives false and the
		// search moves on to its siblings.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
