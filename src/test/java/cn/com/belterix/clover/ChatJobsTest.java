package cn.com.belterix.clover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.extension.SimplePacketExtension;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.ForwardViewActivity;
import cn.com.belterix.clover.view.GalleryViewActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.PersonalInfoActivity;
import cn.com.belterix.clover.view.StudentsGroupActivity;
import cn.com.belterix.clover.view.fragment.ChatFilesFragment;
import cn.com.belterix.clover.view.fragment.NoticeFragment;
import cn.com.belterix.clover.view.fragment.ScoreResultFragment;

/** Pictures, group messages and system messages over prosody, between parent1's app and other accounts' own clients. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * Every connection client() opens, kept so tearDown can disconnect it even when a test fails
	 * partway.
	 */
	private final List<XMPPConnection> clients = new ArrayList<>();

	@After
	public void tearDown() {
		// Without this, sessions opened by one test would stay open on the shared server into the
		// next test.
		for (XMPPConnection c : clients) {
			c.disconnect();
		}
	}

	/** parent1 logs in; the services Main asked for run as the system would, until chat is logged in. */
	@SuppressWarnings("unchecked")
	private static Main start() throws Exception {
		// TestEnv.login returns Main once the app has logged in, and startChat runs the chat
		// services until the XMPP login is done, so messages sent after start() can reach the app.
		Main main = TestEnv.login("parent1", "pass1");
		TestEnv.startChat();
		return main;
	}

	/** Another user's own chat client; the chat messages with a body that reach it go into received. */
	private XMPPConnection client(String uid, String password, final List<Message> received) throws Exception {
		// The service name is "localhost", so user 1002 gets the JID 1002@localhost, the form the
		// tests address messages with. TLS is turned off, so the session runs in plain text.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.login(uid, password, "test");
		// Registered right after login, so tearDown closes it even if the listener setup below
		// fails.
		clients.add(c);
		// Smack calls this listener on its own thread, so callers that read the list from the test
		// thread pass a CopyOnWriteArrayList.
		c.addPacketListener(p -> {
			// Chat packets without a body are dropped, so a wait on !received.isEmpty() ends only
			// on a message with text.
			if (((Message) p).getBody() != null) {
				received.add((Message) p);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		return c;
	}

	/** Sends body with a new "cb" id, which it answers. */
	private static String send(XMPPConnection from, String to, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		// The random UUID in the "cb" extension's namespace is what the method returns, so a test
		// can refer to this exact message later, as the offline-sync test does with its msg_id
		// records.
		SimplePacketExtension cb = new SimplePacketExtension("cb");
		cb.setNamespace(UUID.randomUUID().toString());
		m.addExtension(cb);
		from.sendPacket(m);
		return cb.getNamespace();
	}

	/** The messages that the open chat shows. */
	private static List<cn.com.belterix.clover.service.xmpp.XmppMsg> shown(FleafChatView chat) {
		// Walks the adapter rather than the child views, so messages scrolled out of view count
		// too; any item that is not an XmppMsg is skipped.
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		List<cn.com.belterix.clover.service.xmpp.XmppMsg> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof cn.com.belterix.clover.service.xmpp.XmppMsg) {
				out.add((cn.com.belterix.clover.service.xmpp.XmppMsg) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	/**
	 * True when any shown message's text equals text exactly; an empty chat gives false.
	 */
	private static boolean shows(FleafChatView chat, String text) {
		for (cn.com.belterix.clover.service.xmpp.XmppMsg m : shown(chat)) {
			if (text.equals(m.getMessage())) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the conversation row showing text on Main's conversations list and taps it. */
	private static void openConversation(Main main, String text) throws Exception {
		final ListView recent = (ListView) main.findViewById(R.id.recent_msg_list);
		// Conversations arrive asynchronously over XMPP, so this polls until the adapter is set
		// and a laid-out row contains the text.
		TestEnv.waitFor(() -> recent.getAdapter() != null && row(recent, text) >= 0);
		int i = row(recent, text);
		// getChildAt takes an index among visible children, so the adapter position is shifted by
		// the first visible one: position 5 with first visible 3 is child 2.
		recent.performItemClick(recent.getChildAt(i - recent.getFirstVisiblePosition()), i, i);
	}

	private static int row(ListView list, String text) {
		// Under Robolectric nothing lays the list out, so a measure and a 480×800 layout are
		// forced to create child views; only rows that fit on that screen are searched.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (ContactsJobsTest.withText(list.getChildAt(i), text) != null) {
				// Returns the adapter position, not the child index, and -1 when no visible row
				// holds the text.
				return list.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	/** Puts the file on the device's storage, then picks it as a user does: "+" → 文件 → the file → 完成. */
	private static void pickFile(FleafChatView chat, String name, byte[] bytes) throws Exception {
		// Storage is marked mounted so Environment's directory is usable, and the file is written
		// under it before the picker opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		// The more panel's file entry starts FileExp, which TestEnv.next returns.
		chat.findViewById(R.id.chat_more).performClick();
		chat.findViewById(R.id.chat_more_file).performClick();
		FileExp picker = TestEnv.next(chat);
		final ListView files = (ListView) picker.findViewById(R.id.files_list);
		TestEnv.waitFor(() -> row(files, name) >= 0);
		int i = row(files, name);
		files.performItemClick(files.getChildAt(i - files.getFirstVisiblePosition()), i, i);
		// The confirm button sets the picker's result.
		picker.findViewById(R.id.bt).performClick();
		// Robolectric does not pass results between activities by itself, so the picker's request
		// intent, result code and result intent are fed back into the chat by hand.
		shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void aReceivedPictureShowsInTheChatFilesAndOpensTheGallery() throws Exception {
		Main main = start();
		XMPPConnection teacher = client("1002", "pass2", new ArrayList<Message>());
		// The picture's URL points at the stub's avatar endpoint, a known address the gallery's
		// parameters are later compared with.
		String url = TestEnv.server().baseUrl() + "account/1002/avatar";
		// "t":1 marks a picture whose "msg" is its URL; the "t":0 text after it becomes the
		// conversation's last line, which openConversation looks for.
		send(teacher, "1001@localhost", "{\"t\":1,\"msg\":\"" + url + "\",\"name\":\"李老师\"}");
		send(teacher, "1001@localhost", "{\"t\":0,\"msg\":\"这是春游的照片\",\"name\":\"李老师\"}");
		openConversation(main, "这是春游的照片");
		FleafChatView chat = TestEnv.next(main);
		// The header button opens PersonalInfoActivity, whose chat-files entry shows the
		// conversation's files in a tagged fragment.
		chat.findViewById(R.id.header_operate).performClick();
		PersonalInfoActivity info = TestEnv.next(chat);
		info.findViewById(R.id.chatFilesTv).performClick();
		// The fragment is added and its view created later, so both are waited for before the grid
		// is looked up.
		TestEnv.waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("ChatFilesFragment") != null
				&& info.getSupportFragmentManager().findFragmentByTag("ChatFilesFragment").getView() != null);
		final GridView grid = (GridView) ((ChatFilesFragment) info.getSupportFragmentManager()
				.findFragmentByTag("ChatFilesFragment")).getView().findViewById(R.id.chatFilesGrid);
		// Exactly one cell: the picture appears, the text message does not.
		TestEnv.waitFor(() -> grid.getAdapter().getCount() == 1);
		// The cell is built from the adapter directly, because the grid itself is never laid out
		// here.
		View cell = grid.getAdapter().getView(0, null, grid);
		grid.performItemClick(cell, 0, 0);
		GalleryViewActivity gallery = TestEnv.next(info);
		// The gallery's first parameter must hold the received URL, and the "1/1" index shows a
		// gallery of a single picture.
		assertEquals(url, ((GalleryParam) ((List<?>) gallery.getIntent().getSerializableExtra("galleryParams")).get(0)).getUrl());
		assertEquals("1/1", ((TextView) gallery.findViewById(R.id.gallery_index)).getText().toString());
	}

	@Test
	public void aPictureSentFromTheChatIsUploadedAndReachesTheTeacher() throws Exception {
		Main main = start();
		List<Message> received = new CopyOnWriteArrayList<>();
		XMPPConnection teacher = client("1002", "pass2", received);
		send(teacher, "1001@localhost", "{\"t\":0,\"msg\":\"请发一张孩子的照片\",\"name\":\"李老师\"}");
		openConversation(main, "请发一张孩子的照片");
		FleafChatView chat = TestEnv.next(main);
		// Real PNG bytes from the app's resources, read relative to the directory the tests run
		// in.
		byte[] bytes = Files.readAllBytes(Paths.get("src/main/res/drawable/photo_default.png"));
		pickFile(chat, "孩子.png", bytes);
		TestEnv.waitFor(() -> !received.isEmpty());
		JSONObject body = new JSONObject(received.get(0).getBody());
		assertEquals(1, body.getInt("t"));
		// The newest entry in the stub's chatUploads array is taken as this upload.
		JsonObject stored = TestEnv.server().array("chatUploads").get(TestEnv.server().array("chatUploads").size() - 1).getAsJsonObject();
		assertEquals("孩子.png", stored.get("name").getAsString());
		// The address sent to the teacher is baseUrl + "chatfile/" + the stored id, so the message
		// names the upload the stub holds.
		assertEquals(TestEnv.server().baseUrl() + "chatfile/" + stored.get("id").getAsString(), body.getString("msg"));
		// Downloading that address must give back the picked bytes unchanged, read one byte at a
		// time.
		try (java.io.InputStream in = new java.net.URL(body.getString("msg")).openStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			for (int n; (n = in.read()) >= 0; ) {
				out.write(n);
			}
			assertArrayEquals(bytes, out.toByteArray());
		}
	}

	/** The file picker offers only the types a chat sends: a C source file, though "c" is part of "doc", is left out. */
	@Test
	public void theFilePickerLeavesOutATypeThatIsOnlyPartOfAnAllowedOne() throws Exception {
		// Both files below sit in the storage root and differ only in extension.
		Main main = start();
		XMPPConnection teacher = client("1002", "pass2", new ArrayList<Message>());
		send(teacher, "1001@localhost", "{\"t\":0,\"msg\":\"请把报名表发给我\",\"name\":\"李老师\"}");
		openConversation(main, "请把报名表发给我");
		FleafChatView chat = TestEnv.next(main);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		Files.write(new File(dir, "报名表.doc").toPath(), "姓名：王小明".getBytes("UTF-8"));
		Files.write(new File(dir, "程序.c").toPath(), "int main;".getBytes("UTF-8"));
		chat.findViewById(R.id.chat_more).performClick();
		chat.findViewById(R.id.chat_more_file).performClick();
		FileExp picker = TestEnv.next(chat);
		final ListView files = (ListView) picker.findViewById(R.id.files_list);
		// Waiting for the .doc row first proves the list has loaded, so the -1 below means the .c
		// file was filtered out, not merely not listed yet.
		TestEnv.waitFor(() -> row(files, "报名表.doc") >= 0);
		assertEquals(-1, row(files, "程序.c"));
	}

	@Test
	public void aGroupMessageReachesEveryOtherMember() throws Exception {
		Main main = start();
		List<Message> toTeacher = new CopyOnWriteArrayList<>();
		List<Message> toParent2 = new CopyOnWriteArrayList<>();
		// The teacher (1002) and another parent (1004) listen as the group's other members.
		client("1002", "pass2", toTeacher);
		client("1004", "pass4", toParent2);
		// The "me" tab builds the page that holds the group entry, hence the wait for
		// view_group_ll.
		main.findViewById(R.id.widget_footer_me).performClick();
		TestEnv.waitFor(() -> main.findViewById(R.id.view_group_ll) != null);
		main.findViewById(R.id.view_group_ll).performClick();
		final StudentsGroupActivity groups = TestEnv.next(main);
		final ListView lv = (ListView) groups.findViewById(R.id.listView);
		TestEnv.waitFor(() -> row(lv, "三年级一班家长群") >= 0);
		int i = row(lv, "三年级一班家长群");
		lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
		FleafChatView chat = TestEnv.next(groups);
		((android.widget.EditText) chat.findViewById(R.id.chat_input)).setText("周六的活动我们参加");
		chat.findViewById(R.id.chat_send).performClick();
		TestEnv.waitFor(() -> !toTeacher.isEmpty() && !toParent2.isEmpty());
		// Each member must get its own copy, with the same body.
		for (Message m : new Message[] {toTeacher.get(0), toParent2.get(0)}) {
			assertTrue(m.getBody().startsWith("{"));
			// The body is JSON followed by a trailer starting at "[$#"; the JSON is cut just
			// before it and parsed, while the trailer carries group id 11, the "[#$#]" separator,
			// the group name, "#$]" and "true".
			assertEquals("周六的活动我们参加", new JSONObject(m.getBody().substring(0, m.getBody().indexOf("[$#"))).getString("msg"));
			assertTrue(m.getBody().endsWith("[$#11[#$#]三年级一班家长群#$]true"));
		}
	}

	/** A member's group message (the group trailer) is kept in the group's conversation, not the sender's. */
	@Test
	public void aReceivedGroupMessageOpensTheGroupsChat() throws Exception {
		Main main = start();
		XMPPConnection teacher = client("1002", "pass2", new ArrayList<Message>());
		// The same trailer makes this a message in group 11 rather than a direct one from the
		// teacher.
		send(teacher, "1001@localhost", "{\"t\":0,\"msg\":\"家长会改到周日\",\"name\":\"李老师\"}[$#11[#$#]三年级一班家长群#$]true");
		// The group's row shows the sender's name before the text, as "name: msg".
		openConversation(main, "李老师: 家长会改到周日");
		FleafChatView chat = TestEnv.next(main);
		// The chat opened is the group's: its ForumDTO extra carries id 11, taken from the
		// trailer.
		assertEquals(11L, ((cn.com.belterix.clover.manager.dto.ForumDTO) chat.getIntent().getParcelableExtra("key_forum_dto")).getId());
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Other tests' group notices, kept offline by prosody, may arrive too: the message is among them.
		boolean found = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Every non-null item is cast to XmppMsg; |= keeps found true once any item matches.
			found |= item != null && "家长会改到周日".equals(((cn.com.belterix.clover.service.xmpp.XmppMsg) item).getMessage());
		}
		assertTrue(found);
	}

	@Test
	public void aScorePublishedByTheSystemAccountOpensTheScoreReport() throws Exception {
		Main main = start();
		// Account 10 is the system account; sys 1 with sysType score_publish and an exam id in
		// extras makes the row open a score report.
		XMPPConnection system = client("10", "pass10", new ArrayList<Message>());
		// extras is a JSON string nested inside the JSON body, hence the doubly escaped quotes.
		send(system, "1001@localhost", "{\"t\":0,\"msg\":\"期中考试成绩已发布\",\"sys\":1,\"sysType\":\"score_publish\","
				+ "\"extras\":\"{\\\"examId\\\":\\\"e1\\\"}\",\"name\":\"系统消息\"}");
		// The report opens as ScoreResultFragment inside Main, not as a new activity, so it is
		// found with ContactsJobsTest.fragment.
		openConversation(main, "期中考试成绩已发布");
		TestEnv.waitFor(() -> ContactsJobsTest.fragment(main, ScoreResultFragment.class) != null
				&& ContactsJobsTest.fragment(main, ScoreResultFragment.class).getView() != null);
		View page = ContactsJobsTest.fragment(main, ScoreResultFragment.class).getView();
		final ListView list = (ListView) page.findViewById(R.id.simple_list);
		// The stub's result for exam e1 gives two rows, each a string of subject, two spaces and
		// score.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("期中考试", ((TextView) page.findViewById(R.id.score_result_title)).getText().toString());
		assertEquals("语文  95", list.getAdapter().getItem(0));
		assertEquals("数学  98", list.getAdapter().getItem(1));
	}

	/** A notice and a friend request from the system account are two conversations, one row each. */
	@Test
	public void systemMessagesOfTwoKindsShowAsTwoRows() throws Exception {
		Main main = start();
		XMPPConnection system = client("10", "pass10", new ArrayList<Message>());
		send(system, "1001@localhost", "{\"t\":0,\"msg\":\"新通知：秋游\",\"sys\":1,\"sysType\":\"new_notice\",\"name\":\"系统消息\"}");
		send(system, "1001@localhost", "{\"t\":0,\"msg\":\"赵强请求加你为好友\",\"sys\":1,\"sysType\":\"new_apply\","
				+ "\"extras\":\"{\\\"uid\\\":\\\"1004\\\"}\",\"name\":\"系统消息\"}");
		final ListView recent = (ListView) main.findViewById(R.id.recent_msg_list);
		// new_apply and new_notice land in separate rows titled "新的朋友" and "通知", each also showing
		// its message text.
		TestEnv.waitFor(() -> recent.getAdapter() != null && row(recent, "新的朋友") >= 0 && row(recent, "通知") >= 0);
		assertTrue(row(recent, "新通知：秋游") >= 0);
		assertTrue(row(recent, "赵强请求加你为好友") >= 0);
	}

	/** A notice row opened when the server has no notice left: the empty tips show and the loading header goes. */
	@Test
	public void aNoticeRowWithNoNoticeLeftShowsOnlyTheEmptyTips() throws Exception {
		Main main = start();
		com.google.gson.JsonArray notices = TestEnv.server().array("notices");
		// Notices are copied aside and the stub's array is emptied in place, because
		// TestEnv.server() hands out that same array object.
		com.google.gson.JsonArray kept = new com.google.gson.JsonArray();
		kept.addAll(notices);
		// Removing from the front until nothing is left clears the very array the stub serves.
		while (notices.size() > 0) {
			notices.remove(0);
		}
		try {
			XMPPConnection system = client("10", "pass10", new ArrayList<Message>());
			send(system, "1001@localhost", "{\"t\":0,\"msg\":\"新通知：秋游\",\"sys\":1,\"sysType\":\"new_notice\",\"name\":\"系统消息\"}");
			openConversation(main, "新通知：秋游");
			TestEnv.waitFor(() -> ContactsJobsTest.fragment(main, NoticeFragment.class) != null
					&& ContactsJobsTest.fragment(main, NoticeFragment.class).getView() != null);
			View page = ContactsJobsTest.fragment(main, NoticeFragment.class).getView();
			// view_load_fail holds the empty tips; once it shows, the pull-to-refresh loading
			// header must be GONE.
			TestEnv.waitFor(() -> page.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, page.findViewById(R.id.pull_to_refresh_header_view).getVisibility());
		} finally {
			// Puts the notices back even when an assertion fails, so later tests on the same stub
			// still see them.
			notices.addAll(kept);
		}
	}

	/** The forward picker offers the conversations one can send to: a system one is not among them. */
	@Test
	public void aMessageIsForwardedToARecentContactOnly() throws Exception {
		Main main = start();
		List<Message> received = new CopyOnWriteArrayList<>();
		XMPPConnection teacher = client("1002", "pass2", received);
		// A system notice arrives first, so the forward list has a system conversation it must
		// leave out.
		send(client("10", "pass10", new ArrayList<Message>()), "1001@localhost",
				"{\"t\":0,\"msg\":\"新通知：秋游\",\"sys\":1,\"sysType\":\"new_notice\",\"name\":\"系统消息\"}");
		send(teacher, "1001@localhost", "{\"t\":0,\"msg\":\"秋游带午饭\",\"name\":\"李老师\"}");
		openConversation(main, "秋游带午饭");
		FleafChatView chat = TestEnv.next(main);
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		// Adapter position of the last message: the chat list's header views come before the
		// messages in its positions.
		int i = shown(chat).size() - 1 + messages.getHeaderViewsCount();
		// The long-click listener is called directly with a null view; item 1 of the dialog it
		// opens starts ForwardViewActivity.
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ForwardViewActivity forward = TestEnv.next(chat);
		final ListView recent = (ListView) forward.findViewById(R.id.recListView);
		TestEnv.waitFor(() -> recent.getAdapter().getCount() > 0);
		StringBuilder names = new StringBuilder();
		for (int r = 0; r < recent.getAdapter().getCount(); r++) {
			// Each row's view is built from the adapter and its name appended with '|', so one
			// string holds every name.
			names.append(((TextView) recent.getAdapter().getView(r, null, recent).findViewById(R.id.view_item_contact_group_tv)).getText()).append('|');
		}
		assertTrue(names.toString(), names.toString().contains("李老师|") && !names.toString().contains("系统消息"));
		// The teacher's row is recovered from the joined names; "|" is escaped because split takes
		// a regular expression.
		int row = java.util.Arrays.asList(names.toString().split("\\|")).indexOf("李老师");
		recent.performItemClick(recent.getAdapter().getView(row, null, recent), row, row);
		// Confirms the forward in the dialog that tapping the row opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		TestEnv.next(forward);
		// Other tests on this chat server may message the teacher too: the forwarded one is among them.
		TestEnv.waitFor(() -> received.stream().anyMatch(m -> m.getBody().contains("\"msg\":\"秋游带午饭\"")));
	}

	/** Messages without a "cb" id are not taken for repeats of each other. */
	@Test
	public void messagesWithoutACallbackIdAllArrive() throws Exception {
		Main main = start();
		XMPPConnection parent2 = client("1004", "pass4", new ArrayList<Message>());
		for (String text : new String[] {"赵强第一句", "赵强第二句"}) {
			// Sent with sendPacket instead of send(), so neither message has a "cb" extension, yet
			// both must be stored and shown.
			Message m = new Message("1001@localhost", Message.Type.chat);
			m.setBody("{\"t\":0,\"msg\":\"" + text + "\",\"name\":\"赵强\"}");
			parent2.sendPacket(m);
		}
		openConversation(main, "赵强第二句");
		FleafChatView chat = TestEnv.next(main);
		assertTrue(shows(chat, "赵强第一句"));
		assertTrue(shows(chat, "赵强第二句"));
	}

	/** A chat record of the server's between two messages the app holds (missed while offline) is synced by Main's timer. */
	@Test
	public void aMessageMissedWhileOfflineIsSyncedFromTheServersRecords() throws Exception {
		Main main = start();
		XMPPConnection teacher = client("1002", "pass2", new ArrayList<Message>());
		// The ids returned by send are the msg_ids the app already holds for these two messages.
		String first = send(teacher, "1001@localhost", "{\"t\":0,\"msg\":\"今晚有作业吗\",\"name\":\"李老师\"}");
		String last = send(teacher, "1001@localhost", "{\"t\":0,\"msg\":\"记得签字\",\"name\":\"李老师\"}");
		final ListView recent = (ListView) main.findViewById(R.id.recent_msg_list);
		TestEnv.waitFor(() -> recent.getAdapter() != null && row(recent, "记得签字") >= 0);
		// The server keeps every message that passes through it (prosody does not tell the stub, so the test does).
		String[][] records = {{first, "今晚有作业吗", "2"}, {"missed-" + first, "作业是第五页", "1"}, {last, "记得签字", "0"}};
		for (String[] r : records) {
			JsonObject m = new JsonObject();
			m.addProperty("msg_id", r[0]);
			m.addProperty("msg", r[1]);
			m.addProperty("fid", 1002);
			m.addProperty("tid", "1001");
			m.addProperty("minutesAgo", Integer.parseInt(r[2]));
			TestEnv.server().array("chatHistory").add(m);
		}
		// Advancing the main looper by six seconds lets Main's timer fire and ask the server for
		// its records.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		// The stub must have logged the sync request for user 1001.
		TestEnv.waitFor(() -> TestEnv.server().calls.contains("GET /services/lexin/im/1001/synchronizationChatRecord"));
		// The missed message must reach the app's database for the conversation with
		// 1002@localhost before the chat is opened.
		TestEnv.waitFor(() -> {
			for (cn.com.belterix.clover.service.xmpp.XmppMsg m : cn.com.belterix.clover.service.xmpp.XmppDbTool
					.getInstance(RuntimeEnvironment.getApplication()).selectConversion("1002@localhost", null)) {
				if ("作业是第五页".equals(m.getMessage())) {
					return true;
				}
			}
			return false;
		});
		openConversation(main, "记得签字");
		assertTrue(shows(TestEnv.next(main), "作业是第五页"));
	}

	/** A file sent from the chat carries its name; sent back, the app shows it under that name, not its address. */
	@Test
	public void aSentFileKeepsItsName() throws Exception {
		Main main = start();
		List<Message> received = new CopyOnWriteArrayList<>();
		XMPPConnection teacher = client("1002", "pass2", received);
		send(teacher, "1001@localhost", "{\"t\":0,\"msg\":\"请把报名表发给我\",\"name\":\"李老师\"}");
		openConversation(main, "请把报名表发给我");
		FleafChatView chat = TestEnv.next(main);
		pickFile(chat, "报名表.doc", "姓名：王小明".getBytes("UTF-8"));
		TestEnv.waitFor(() -> !received.isEmpty());
		JSONObject body = new JSONObject(received.get(0).getBody());
		// "t":3 marks a file message, and fileName carries the picked file's name.
		assertEquals(3, body.getInt("t"));
		assertEquals("报名表.doc", body.getString("fileName"));
		// The teacher sends the very same body back to the app.
		send(teacher, "1001@localhost", received.get(0).getBody());
		TestEnv.waitFor(() -> {
			for (cn.com.belterix.clover.service.xmpp.XmppMsg m : shown(chat)) {
				// The first shown message with type 0 and message type 3 decides the result: it
				// must carry the file's name; until such a message appears, the wait goes on.
				if (m.getType() == 0 && m.getMessageType() == 3) {
					return "报名表.doc".equals(m.getName());
				}
			}
			return false;
		});
	}
}
