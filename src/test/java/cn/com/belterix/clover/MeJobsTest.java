/*
 * Robolectric tests of what parent1 reaches from the me tab and from Main's plus menu: the own
 * page, the cover, related-me, drafts, the timetable, the class album and calls. They also check
 * how Main reacts to system chat messages. Tests drive views by id, then check both the screen and
 * the stub server's JSON data and call log. setUp snapshots the users array and tearDown restores
 * it, because one test removes parent1 from it and others change parent1's fields. tearDown also
 * disconnects the XMPP connection that systemSends opens.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.extension.SimplePacketExtension;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import stubserver.StubServer;

/** The "me" tab's own page, related-me, drafts, timetable and album, Main's "+" menu and its logout broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
	private StubServer server;
	/**
	 * Deep copy of the server's users taken at setUp. It is a separate tree, so edits made during
	 * a test do not reach it.
	 */
	private JsonArray seededUsers;
	private Main main;
	/**
	 * Connection of the sending account. Only systemSends sets it, and tearDown disconnects it
	 * when it is set.
	 */
	private XMPPConnection system;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		seededUsers = server.data.getAsJsonArray("users").deepCopy();
	}

	@After
	public void tearDown() {
		// JsonObject.add replaces the users property with the snapshot, which undoes any removal
		// or field change made during the test.
		server.data.add("users", seededUsers);
		if (system != null) {
			system.disconnect();
		}
	}

	/** parent1 logs in and opens the "me" tab. */
	private void me() throws Exception {
		main = TestEnv.login("parent1", "pass1");
		main.findViewById(R.id.widget_footer_me).performClick();
		TestEnv.waitFor(() -> true);
	}

	/** parent1 logs in, chat runs as the system runs Main's services, and the system account sends body. */
	@SuppressWarnings("unchecked")
	private void systemSends(String body) throws Exception {
		main = TestEnv.login("parent1", "pass1");
		TestEnv.startChat();
		// Opens a plain XMPP connection to port 5222 on the local host, with security mode
		// disabled. It logs in as account 10, whose messages the tests below treat as system
		// messages.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		system = new XMPPConnection(config);
		system.connect();
		system.login("10", "pass10", "test");
		// 1001 is parent1's user id, as the server.user("1001") lookups in this file show, so the
		// message goes to the account that just logged in.
		Message m = new Message("1001@localhost", Message.Type.chat);
		m.setBody(body);
		// Each message carries a cb extension under a newly generated random namespace.
		SimplePacketExtension cb = new SimplePacketExtension("cb");
		cb.setNamespace(UUID.randomUUID().toString());
		m.addExtension(cb);
		system.sendPacket(m);
	}

	/**
	 * Depth-first search: returns true if v, or any view below it, is a TextView whose text
	 * contains the given text and whose own visibility is VISIBLE. The visibility of its parents
	 * is not checked.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Whether a row of the list shows the text. */
	private static boolean lists(AdapterView<?> list, String text) {
		// Builds every row fresh from the adapter, with no recycled view, so rows count whether or
		// not the list has placed them on screen. With no adapter the loop never runs and the
		// result is false.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row is measured and laid out at 480 by 200 before it is searched.
			row.measure(0, 0);
			row.layout(0, 0, 480, 200);
			if (shows(row, text)) {
				return true;
			}
		}
		return false;
	}

	private void plusMenu(String entry) {
		main.findViewById(R.id.widget_header_plus).performClick();
		// The menu is the latest popup window the shadow application recorded, so it must be the
		// one the plus click just opened. ContactsJobsTest.withText finds the entry in it by its
		// text.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ContactsJobsTest.withText(menu, entry).performClick();
	}

	@Test
	public void ownPageShowsTheSignatureClassAndSchoolFromTheServer() throws Exception {
		me();
		// The signature is set on the server after login but before the own page opens. The page
		// must therefore fetch it, and the last assertion checks that it is also copied into
		// AppContext's host status.
		server.user("1001").addProperty("signature", "爱读书的妈妈");
		main.findViewById(R.id.view_settings_photo).performClick();
		Activity page = TestEnv.next(main);
		// The loading view hides once the page has its data, so the text checks come after this
		// wait.
		TestEnv.waitFor(() -> page.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		View root = page.getWindow().getDecorView();
		assertTrue(shows(root, "爱读书的妈妈"));
		assertTrue(shows(root, "三年级一班"));
		assertTrue(shows(root, "实验小学"));
		assertEquals("爱读书的妈妈", AppContext.getInstance().getHost().getStatus());
	}

	@Test
	public void tappingOnesOwnCoverMakesTheChosenBackgroundTheCover() throws Exception {
		me();
		main.findViewById(R.id.view_settings_photo).performClick();
		Activity page = TestEnv.next(main);
		// Tapping one's own background opens the change page. The test expects grid position 2 to
		// be the background stored as preview_backgroud_3.png.
		page.findViewById(R.id.background_img).performClick();
		Activity change = TestEnv.next(page);
		((AdapterView<?>) change.findViewById(R.id.widget_class_pics_album_gridview)).performItemClick(null, 2, 2);
		Activity preview = TestEnv.next(change);
		preview.findViewById(R.id.dialog_button_positive).performClick();
		TestEnv.waitFor(preview::isFinishing);
		// Robolectric does not pass a result back by itself, so the preview's result code is
		// handed to the change page by hand. The change page then finishes.
		shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, shadowOf(preview).getResultCode(), null);
		assertTrue(change.isFinishing());
		// Downloads the cover that the server stored for user 1001 and compares it, byte for byte,
		// with the drawable file.
		try (java.io.InputStream in = new java.net.URL(server.baseUrl() + "space/1001/frontcover").openStream()) {
			assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(
					java.nio.file.Paths.get("src/main/res/drawable/preview_backgroud_3.png")), in.readAllBytes()));
		}
	}

	@Test
	public void aCommentNoticeFromTheSystemIsListedInRelatedMe() throws Exception {
		// The counter is read before sending, so the wait below ends only after this message has
		// been counted and not on an earlier one.
		int before = cn.com.belterix.lechat.core.model.XmppMsgController.relativeCounter.get();
		systemSends("{\"t\":0,\"msg\":\"李老师评论了你的随笔\",\"sys\":1,\"sysType\":\"new_comment\",\"name\":\"李老师\"}");
		TestEnv.waitFor(() -> cn.com.belterix.lechat.core.model.XmppMsgController.relativeCounter.get() > before);
		main.findViewById(R.id.widget_footer_me).performClick();
		TestEnv.waitFor(() -> true);
		main.findViewById(R.id.view_settings_related_me_ll).performClick();
		Activity related = TestEnv.next(main);
		AdapterView<?> list = (AdapterView<?>) related.findViewById(R.id.related_me_list);
		TestEnv.waitFor(() -> lists(list, "李老师评论了你的随笔"));
		// Exactly one related-me row is expected, the one made by this notice.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(lists(list, "李老师"));
	}

	@Test
	public void aNoteTheServerRefusesWaitsInTheDraftBox() throws Exception {
		me();
		plusMenu("随笔");
		Activity note = TestEnv.next(main);
		((EditText) note.findViewById(R.id.view_note_publish_words)).setText("周末去图书馆");
		// The server no longer knows the account while the note goes out, so it refuses it.
		JsonObject parent = server.user("1001");
		// parent1 is taken out of users for the publish, so the server refuses the note. If the
		// test fails before the add below, the tearDown snapshot still restores parent1.
		server.data.getAsJsonArray("users").remove(parent);
		// Only the calls made after this point are searched, so a publish request from an earlier
		// test cannot satisfy the wait.
		int calls = server.calls.size();
		note.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		TestEnv.waitFor(() -> server.calls.subList(calls, server.calls.size()).contains("POST /services/lexin/tweet/1001/publish"));
		server.data.getAsJsonArray("users").add(parent);
		// The note page finishes even though the server refused the note.
		assertTrue(note.isFinishing());
		main.findViewById(R.id.view_settings_draft_box).performClick();
		Activity drafts = TestEnv.next(main);
		AdapterView<?> list = (AdapterView<?>) drafts.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> lists(list, "周末去图书馆"));
		assertEquals(1, list.getAdapter().getCount());
		// The refused text must be in the draft box and never in the server's tweets.
		assertTrue(!server.array("tweets").toString().contains("周末去图书馆"));
	}

	@Test
	public void timetableShowsTheClassScheduleOfToday() throws Exception {
		me();
		main.findViewById(R.id.view_class_timetable_ll).performClick();
		Activity table = TestEnv.next(main);
		android.webkit.WebView web = findWebView(table.getWindow().getDecorView());
		String url = shadowOf(web).getLastLoadedUrl();
		// The date in the URL is today's date in yyyy-MM-dd form, taken from the local clock.
		assertTrue(url, url.contains("uid=1001") && url.contains("classId=301")
				&& url.contains("date=" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			// The \A delimiter makes the Scanner return the whole response body as one token.
			assertTrue(in.useDelimiter("\\A").next().contains("周一 语文 数学 英语"));
		}
	}

	/**
	 * Depth-first search that returns the first WebView under v, or null if there is none.
	 */
	private static android.webkit.WebView findWebView(View v) {
		if (v instanceof android.webkit.WebView) {
			return (android.webkit.WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			android.webkit.WebView w = findWebView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void classAlbumShowsTheClassPicturesAndAlbums() throws Exception {
		me();
		main.findViewById(R.id.view_class_album_ll).performClick();
		Activity album = TestEnv.next(main);
		android.support.v4.app.FragmentActivity fa = (android.support.v4.app.FragmentActivity) album;
		// Waits until a ClassPicturesFragement exists, has a view, and its grid lists 春游. A
		// missing view, or a fragment of another kind, keeps the wait going.
		TestEnv.waitFor(() -> {
			for (Fragment f : fa.getSupportFragmentManager().getFragments()) {
				if (f instanceof cn.com.belterix.clover.view.ClassPicturesFragement && f.getView() != null) {
					return lists((AdapterView<?>) f.getView().findViewById(R.id.class_picture_grid), "春游");
				}
			}
			return false;
		});
		AdapterView<?> pictures = (AdapterView<?>) fa.getSupportFragmentManager().getFragments().get(0)
				.getView().findViewById(R.id.class_picture_grid);
		assertEquals(1, pictures.getAdapter().getCount());
	}

	@Test
	public void callOpensTheContactsOverMain() throws Exception {
		me();
		plusMenu("打电话");
		// The call entry puts ContactsFragment into Main's container. It does not start a new
		// activity.
		TestEnv.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContactsFragment);
		Fragment contacts = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		TestEnv.waitFor(() -> contacts.getView() != null && shows(contacts.getView(), "学生家长"));
	}

	@Test
	public void aSecondMoodNoteTheSameDayIsRefused() throws Exception {
		me();
		plusMenu("心情");
		Activity note = TestEnv.next(main);
		// Publishes a mood note with no text.
		note.findViewById(R.id.widget_header_tweet_text_operate).performClick();
		TestEnv.waitFor(() -> server.array("tweets").toString().contains("\"emotionId\":\"51\""));
		// The second wait makes sure a preference entry under the user id 1001 exists before the
		// menu is tried again.
		TestEnv.waitFor(() -> AppContext.getSharedPreferenceUtils().getString("1001") != null);
		// The toast record is reset, so the toast read below is the one from the second attempt.
		ShadowToast.reset();
		plusMenu("心情");
		assertEquals(main.getString(R.string.view_emotion_tweet_publish_failer), ShadowToast.getTextOfLatestToast());
		// The refused mood entry must start no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void removedFromTheClassByTheSystemOpensLoginWithTheMessage() throws Exception {
		systemSends("{\"t\":0,\"msg\":\"你已被移出三年级一班\",\"sys\":1,\"sysType\":\"user_removed\",\"name\":\"系统消息\"}");
		// A user_removed system message finishes Main and starts LoginView.
		TestEnv.waitFor(() -> main.isFinishing());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
		// The login intent carries the removed flag and the body of the system message, and the
		// app must be logged out.
		assertTrue(login.getBooleanExtra("xmpp-user-removed", false));
		assertEquals("你已被移出三年级一班", login.getStringExtra("msg"));
		assertTrue(!AppContext.getInstance().isLogin());
	}

	@Test
	public void passwordChangedElsewhereClosesMainAndAsksToLogInAgain() throws Exception {
		systemSends("{\"t\":0,\"msg\":\"密码已修改\",\"sys\":1,\"sysType\":\"change_password\",\"name\":\"系统消息\"}");
		// Waits for both conditions, so getNextStartedActivity below has a started intent to
		// return.
		TestEnv.waitFor(() -> main.isFinishing() && shadowOf(main).peekNextStartedActivity() != null);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
		// Here the msg extra is the app's own reset-success string, not the body that was sent.
		assertEquals(main.getString(R.string.dialog_passcode_reset_success), login.getStringExtra("msg"));
	}
}
