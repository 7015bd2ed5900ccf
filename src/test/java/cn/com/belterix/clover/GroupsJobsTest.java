/*
 * Tests the group screens, QR joins, contact pages, chat records and the online disk of the parent
 * app with Robolectric against the server that TestEnv shares between tests. setUp deep-copies the
 * server entries in KEYS before parent1 logs in, and restoreSeed puts them back after each test,
 * so renames, removals and uploads do not leak into later tests. Navigation helpers chain the
 * screens (group list to chat to info, or apps tab to disk page) through TestEnv.next and wait on
 * the list contents each screen loads. Text helpers flatten adapter rows into strings for
 * matching. Activities started for a result are built or answered by hand, as the framework does
 * not run them here.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.GroupAlbumActivity;
import cn.com.belterix.clover.view.GroupCodeActivity;
import cn.com.belterix.clover.view.GroupFileView;
import cn.com.belterix.clover.view.GroupMemberActivity;
import cn.com.belterix.clover.view.GroupNoticeActivity;
import cn.com.belterix.clover.view.GroupPicActivity;
import cn.com.belterix.clover.view.OnlineDiskActivity;
import cn.com.belterix.clover.view.OnlineDiskFileListActivity;
import cn.com.belterix.clover.view.OnlineDiskReceiveDetailActivity;
import cn.com.belterix.clover.view.PersonalInfoActivity;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.view.GroupInfoActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.QRClassActivity;
import cn.com.belterix.clover.view.QRGroupActivity;
import cn.com.belterix.clover.view.QRScanActivity;
import cn.com.belterix.clover.view.StudentsGroupActivity;
import stubserver.StubServer;

/** The jobs of the group screens, the QR joins and the contact and chat-record pages, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {
	/**
	 * Top-level server entries that these tests change; only they are copied and restored, so an
	 * entry changed by a test but left out would stay changed.
	 */
	private static final String[] KEYS = {"groups", "forumExtra", "qrClasses", "chatHistory", "disk", "users"};
	/**
	 * Filled fresh in each setUp, since JUnit makes a new instance for every test method.
	 */
	private final JsonObject seed = new JsonObject();
	private StubServer server;
	private Main main;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		for (String k : KEYS) {
			// deepCopy keeps the snapshot apart from the live data the test changes.
			seed.add(k, server.data.get(k).deepCopy());
		}
		main = TestEnv.login("parent1", "pass1");
	}

	/** The server lives across tests: what one test changed is put back. */
	@After
	public void restoreSeed() {
		for (String k : KEYS) {
			server.data.add(k, seed.get(k));
		}
	}

	private StudentsGroupActivity openGroups() throws Exception {
		main.findViewById(R.id.widget_footer_me).performClick();
		TestEnv.waitFor(() -> main.findViewById(R.id.view_group_ll) != null);
		main.findViewById(R.id.view_group_ll).performClick();
		final StudentsGroupActivity groups = TestEnv.next(main);
		// A count above 1, header rows included, means the groups have arrived from the server.
		TestEnv.waitFor(() -> list(groups).getCount() > 1);
		return groups;
	}

	/** Group list -> the group's chat -> its info screen, loaded from the server. */
	private GroupInfoActivity openInfo(String name) throws Exception {
		StudentsGroupActivity groups = openGroups();
		ListView lv = list(groups);
		// Starts after the header rows, which are not groups; the first row with the exact name is
		// clicked.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				lv.performItemClick(row, i, i);
				break;
			}
		}
		FleafChatView chat = TestEnv.next(groups);
		chat.findViewById(R.id.header_operate).performClick();
		final GroupInfoActivity info = TestEnv.next(chat);
		// The info screen loads from the server, so it waits until the name matches and the member
		// count is filled.
		TestEnv.waitFor(() -> text(info, R.id.tv_group_name).equals(name)
				&& !text(info, R.id.group_member_count).isEmpty());
		return info;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean member(StubServer s, String array, int index, String uid) {
		// Checks by the string uid, which only matches members stored as strings.
		return s.array(array).get(index).getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(uid));
	}

	/** The texts of the messages in the first list under the view. */
	private static String shown(View v) {
		// Searches depth first and returns the texts of the first list with items; a list with no
		// items gives "" and the search moves on to later lists.
		if (v instanceof android.widget.AbsListView) {
			android.widget.Adapter a = ((android.widget.AbsListView) v).getAdapter();
			StringBuilder out = new StringBuilder();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				Object item = a.getItem(i);
				// Items that are not XmppMsg still add an empty entry and a '|', so positions stay
				// aligned.
				out.append(item instanceof XmppMsg ? ((XmppMsg) item).getMessage() : "").append('|');
			}
			return out.toString();
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				String s = shown(((android.view.ViewGroup) v).getChildAt(i));
				if (!s.isEmpty()) {
					return s;
				}
			}
		}
		return "";
	}

	@Test
	public void groupListShowsTheHostsGroups() throws Exception {
		ListView lv = list(openGroups());
		StringBuilder names = new StringBuilder();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
			names.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText()).append('|');
		}
		// The host's two groups in the server's order, headers skipped.
		assertEquals("三年级一班家长群|兴趣小组|", names.toString());
	}

	@Test
	public void groupInfoShowsMembersAndRenames() throws Exception {
		final GroupInfoActivity info = openInfo("三年级一班家长群");
		// The member count text must include 3, the seeded group's size.
		assertTrue(text(info, R.id.group_member_count), text(info, R.id.group_member_count).contains("3"));
		info.findViewById(R.id.group_name_layout).performClick();
		EditText et = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_input);
		// An empty name is refused with a message in the same dialog, which stays open for the
		// second try.
		et.setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		assertEquals(info.getString(R.string.forum_new_name_is_null),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
		et.setText("家长委员会");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		TestEnv.waitFor(() -> text(info, R.id.tv_group_name).equals("家长委员会"));
		// The rename reaches the server's first group.
		assertEquals("家长委员会", server.array("groups").get(0).getAsJsonObject().get("name").getAsString());
	}

	@Test
	public void messageSettingAndUngroupReachTheServer() throws Exception {
		final GroupInfoActivity info = openInfo("三年级一班家长群");
		info.findViewById(R.id.group_info_setting_layout).performClick();
		PopupWindow popup = shadowOf(info.getApplication()).getLatestPopupWindow();
		// Picking the do-not-receive entry stores setting 2 for uid 1001 in the group's forumExtra
		// entry 11.
		popup.getContentView().findViewById(R.id.ll_unreceive).performClick();
		TestEnv.waitFor(() -> server.data.getAsJsonObject("forumExtra").getAsJsonObject("11").has("settings")
				&& server.data.getAsJsonObject("forumExtra").getAsJsonObject("11").getAsJsonObject("settings").has("1001"));
		assertEquals(2, server.data.getAsJsonObject("forumExtra").getAsJsonObject("11")
				.getAsJsonObject("settings").get("1001").getAsInt());
		String[] labels = info.getResources().getStringArray(R.array.group_msg_setting_arrary);
		// The label shown is the entry at the same index, 2, of the settings array.
		TestEnv.waitFor(() -> text(info, R.id.tv_group_info_setting).equals(labels[2]));

		// The operate button with confirmation dissolves the group and closes the screen.
		info.findViewById(R.id.tv_operate_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		TestEnv.waitFor(info::isFinishing);
		// parent1 made the group: dissolved, it is gone for its other members too
		assertFalse(server.array("groups").toString().contains("三年级一班家长群"));
	}

	@Test
	public void scannedGroupCodeJoinsTheGroup() throws Exception {
		StudentsGroupActivity groups = openGroups();
		groups.findViewById(R.id.widget_header_plus).performClick();
		// The "+" starts the scanner for a result; its reply is given back by hand with group 13's
		// code from uid 1002.
		Intent scan = shadowOf(groups).getNextStartedActivityForResult().intent;
		shadowOf(groups).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "{\"id\":\"13\",\"type\":\"groupCode\",\"uid\":\"1002\"}"));
		final QRGroupActivity qr = TestEnv.next(groups);
		TestEnv.waitFor(() -> qr.findViewById(R.id.add).getVisibility() == View.VISIBLE);
		assertEquals("数学兴趣群", text(qr, R.id.name));
		qr.findViewById(R.id.add).performClick();
		TestEnv.waitFor(qr::isFinishing);
		// The scanned group is the third element of groups, and the host must now be among its
		// members.
		assertTrue(member(server, "groups", 2, "1001"));
		// After the join the QR screen starts the group's chat.
		assertEquals(FleafChatView.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
	}

	/** Main handles a scan result (no present screen starts the scanner for Main's result; the scanner's reply is given to Main as the system would). */
	@Test
	public void scannedClassCodeJoinsTheClass() throws Exception {
		// The contacts tab is built while parent1 cannot yet create groups, which the next line
		// checks.
		ContactsJobsTest.contactsTab(main);
		assertFalse(AppContext.getInstance().isCreateForum());
		main.findViewById(R.id.widget_footer_me).performClick();
		// Request code 4 with a scanned URL; Main reads the result and opens the class QR screen.
		main.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("result", "http://school/qr?param=300102"));
		final QRClassActivity qr = TestEnv.next(main);
		TestEnv.waitFor(() -> qr.findViewById(R.id.add).getVisibility() == View.VISIBLE);
		assertEquals("三年级二班", text(qr, R.id.name));
		// The stored school id is read before the join and must not change because of it.
		String school = AppContext.getSharedPreferenceUtils().getString("key_user_school_id");
		qr.findViewById(R.id.add).performClick();
		TestEnv.waitFor(qr::isFinishing);
		assertTrue(member(server, "qrClasses", 0, "1001"));
		assertEquals(school, AppContext.getSharedPreferenceUtils().getString("key_user_school_id"));
		// Joining the class grants the right to create groups.
		assertTrue(AppContext.getInstance().isCreateForum());
		// Back on this Main, whose contacts tab was made before the right came, the "+" makes a group.
		main.findViewById(R.id.widget_footer_discover).performClick();
		main.findViewById(R.id.widget_header_plain).performClick();
		TestEnv.waitFor(() -> ContactsJobsTest.picker(main) != null);
	}

	@Test
	public void scannedPlainTextIsShown() throws Exception {
		// A scan that is neither a URL nor a code is only shown as text.
		main.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("result", "门卫室 电话 1234"));
		QRScanActivity qr = TestEnv.next(main);
		assertEquals("门卫室 电话 1234", text(qr, R.id.tv));
	}

	@Test
	public void groupChatRecordSyncsTheLastSevenDays() throws Exception {
		final GroupInfoActivity info = openInfo("三年级一班家长群");
		info.findViewById(R.id.groupChatTv).performClick();
		// The chat record opens as a fragment whose view holds the list.
		TestEnv.waitFor(() -> !info.getSupportFragmentManager().getFragments().isEmpty());
		final View page = info.getSupportFragmentManager().getFragments().get(0).getView();
		// The page's operate button syncs the record from the server.
		page.findViewById(R.id.header_operate).performClick();
		TestEnv.waitFor(() -> shown(page).contains("家长会改到周六"));
		// Messages older than seven days must not be shown.
		assertFalse(shown(page).contains("上个月的旧消息"));
		assertTrue(server.calls.contains("POST /services/lexin/im/1001/group/11/seven/history"));
	}

	/** The texts of every row of the list (as its adapter draws them), one row per "|". */
	private static String rows(ListView lv) {
		StringBuilder out = new StringBuilder();
		// The adapter check lets it be polled before the list has one; rows are built fresh, so it
		// sees current data.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			collect(lv.getAdapter().getView(i, null, lv), out);
			out.append('|');
		}
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		// Appends the text of any TextView followed by a space, then walks its children depth
		// first.
		if (v instanceof TextView) {
			out.append(((TextView) v).getText()).append(' ');
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			collect(((android.view.ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The position of the first row whose texts hold the given text. */
	private static int rowOf(ListView lv, String text) {
		// Builds each row anew and returns -1 while no row, or no adapter, holds the text.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			StringBuilder out = new StringBuilder();
			collect(lv.getAdapter().getView(i, null, lv), out);
			if (out.toString().contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static View clickRow(ListView lv, String text) {
		int pos = rowOf(lv, text);
		// The row is built fresh and passed as the clicked view, with the adapter's id for that
		// position.
		View row = lv.getAdapter().getView(pos, null, lv);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		return row;
	}

	/** A group page opened from the group's info screen by its entry view, once its list shows the text. */
	private <T extends Activity> T openFromInfo(int entry, final String shows) throws Exception {
		GroupInfoActivity info = openInfo("三年级一班家长群");
		info.findViewById(entry).performClick();
		// TestEnv.next returns the activity that info started, as the type the caller asks for.
		final T page = TestEnv.next(info);
		// Waits until the page's list shows the text, so callers get a loaded page.
		TestEnv.waitFor(() -> rows(list(page)).contains(shows));
		return page;
	}

	@Test
	public void contactsChatSettingsSyncTheFriendsChatRecord() throws Exception {
		ListView groups = ContactsJobsTest.contactsTab(main);
		ContactsJobsTest.click(groups, ContactsJobsTest.row(groups, "班主任"));
		TestEnv.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment") != null
				&& main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment").getView() != null);
		final ListView people = (ListView) main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment")
				.getView().findViewById(R.id.listview);
		TestEnv.waitFor(() -> ContactsJobsTest.row(people, "李老师") != null);
		ContactsJobsTest.click(people, ContactsJobsTest.row(people, "李老师"));
		final SignatureActivity profile = TestEnv.next(main);
		// The send button shows once the profile has loaded.
		TestEnv.waitFor(() -> profile.findViewById(R.id.settings_profiles_send_bt).getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.settings_profiles_send_bt).performClick();
		FleafChatView chat = TestEnv.next(profile);
		chat.findViewById(R.id.header_operate).performClick();
		final PersonalInfoActivity info = TestEnv.next(chat);
		assertEquals("李老师", text(info, R.id.personalNameTv));
		// a parent host never gets the add-friend button
		assertEquals(View.GONE, info.findViewById(R.id.addFriendBtn).getVisibility());
		info.findViewById(R.id.chatRecordTv).performClick();
		TestEnv.waitFor(() -> !info.getSupportFragmentManager().getFragments().isEmpty());
		final View page = info.getSupportFragmentManager().getFragments().get(0).getView();
		page.findViewById(R.id.header_operate).performClick();
		TestEnv.waitFor(() -> shown(page).contains("明天记得带作业本"));
		// The friend's record holds only this friend's messages of the last seven days: no old
		// message and no group message.
		assertFalse(shown(page).contains("上个月的旧消息"));
		assertFalse(shown(page).contains("家长会改到周六"));
		assertTrue(server.calls.contains("POST /services/lexin/im/1001/friend/1002/seven/history"));
	}

	@Test
	public void theCreatorRemovesAGroupMember() throws Exception {
		GroupInfoActivity info = openInfo("三年级一班家长群");
		info.findViewById(R.id.group_member_layout_title).performClick();
		final GroupMemberActivity members = TestEnv.next(info);
		final ListView lv = (ListView) members.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> rows(lv).contains("赵强"));
		// The seeded group has three members before one is removed.
		assertEquals(3, lv.getAdapter().getCount());
		int pos = rowOf(lv, "赵强");
		// The long-click listener is called directly and must report the click as handled.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		TestEnv.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertFalse(rows(lv).contains("赵强"));
		// The removal reaches the server: uid 1004 is no longer in the first group's members.
		assertFalse(member(server, "groups", 0, "1004"));
		// the creator cannot remove himself
		int self = rowOf(lv, "王芳");
		// On the creator's own row the listener returns false, so no removal is offered.
		assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, self, self));
	}

	/** A system group (fieldId 0) has no management: its members list offers no removal. */
	@Test
	public void aSystemGroupsMembersCannotBeRemoved() throws Exception {
		GroupInfoActivity info = openInfo("兴趣小组");
		info.findViewById(R.id.group_member_layout_title).performClick();
		final GroupMemberActivity members = TestEnv.next(info);
		final ListView lv = (ListView) members.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> rows(lv).contains("王小明"));
		// No long-click listener is set at all, and the group code entry is hidden too.
		assertEquals(null, lv.getOnItemLongClickListener());
		assertEquals(View.GONE, info.findViewById(R.id.group_code_ll).getVisibility());
	}

	@Test
	public void groupNoticesAreListed() throws Exception {
		GroupNoticeActivity notices = openFromInfo(R.id.group_notice, "周五下午开家长会");
		assertTrue(rows(list(notices)).contains("李老师"));
	}

	@Test
	public void aGroupFileIsUploadedAndListed() throws Exception {
		final GroupFileView files = openFromInfo(R.id.group_file, "家长会议程");
		// The app only lists external storage when it reads as mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File doc = new File(Environment.getExternalStorageDirectory(), "座位表.txt");
		// The storage directory may not exist yet in the test environment.
		doc.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(doc)) {
			w.write("第一排: 王小明");
		}
		files.findViewById(R.id.header_plus).performClick();
		final FileExp picker = TestEnv.next(files);
		// The picker lists files asynchronously, so the test waits for the new file's row.
		TestEnv.waitFor(() -> rowOf((ListView) picker.findViewById(R.id.files_list), "座位表.txt") >= 0);
		clickRow((ListView) picker.findViewById(R.id.files_list), "座位表.txt");
		picker.findViewById(R.id.bt).performClick();
		// The picker's own intent identifies the request; its result code and intent go back to
		// the files screen as the framework would.
		shadowOf(files).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestEnv.waitFor(() -> rows(list(files)).contains("座位表"));
		// The upload is stored in forumExtra entry 11, the group's files.
		assertTrue(server.data.getAsJsonObject("forumExtra").getAsJsonObject("11").get("files").toString().contains("座位表"));
	}

	@Test
	public void anAlbumOpensItsPictures() throws Exception {
		GroupAlbumActivity albums = openFromInfo(R.id.group_pic, "春游");
		clickRow(list(albums), "春游");
		final GroupPicActivity pics = TestEnv.next(albums);
		TestEnv.waitFor(() -> rows(list(pics)).contains("合影"));
		// The picture screen's title is the album's name.
		assertEquals("春游", text(pics, R.id.header_title));
	}

	@Test
	public void theGroupCodeHoldsTheGroupAndTheHost() throws Exception {
		GroupInfoActivity info = openInfo("三年级一班家长群");
		info.findViewById(R.id.group_code_ll).performClick();
		GroupCodeActivity code = TestEnv.next(info);
		// Reads the shown QR bitmap's ARGB pixels and decodes them with ZXing: luminance source,
		// binarizer, then the QR reader.
		Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		// The code carries the group id, the type groupCode and the host's uid, the same JSON form
		// the scan test feeds in.
		assertEquals("{\"id\":\"11\",\"type\":\"groupCode\",\"uid\":\"1001\"}", read);
	}

	/** The online disk's screen of pages, once openDisk has passed it. */
	private OnlineDiskActivity disk;

	/** The apps tab -> 网盘 -> one of its pages, once the page shows the text. */
	private OnlineDiskFileListActivity openDisk(int page, final String shows) throws Exception {
		main.findViewById(R.id.widget_footer_applications).performClick();
		final String id = "40c3ff9bbf8a4099a8d91c8fe5ba3787";
		// The apps grid loads asynchronously; the disk is the app with this id.
		TestEnv.waitFor(() -> appPosition(main, id) >= 0);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.view_application_apps_list);
		grid.performItemClick(null, appPosition(main, id), appPosition(main, id));
		disk = TestEnv.next(main);
		ListView pages = (ListView) disk.findViewById(R.id.lv_content);
		// Tests use page 0 for the disk's own files, 1 for received files and 2 for downloads.
		pages.performItemClick(null, page, page);
		final OnlineDiskFileListActivity files = TestEnv.next(disk);
		// Waits until the page's list shows the text, so it is loaded before the test acts.
		TestEnv.waitFor(() -> rows(fileList(files)).contains(shows));
		return files;
	}

	private static int appPosition(Main main, String id) {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.view_application_apps_list);
		for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object o = grid.getAdapter().getItem(i);
			if (o instanceof cn.com.belterix.clover.entity.ClassApp && id.equals(((cn.com.belterix.clover.entity.ClassApp) o).getId())) {
				return i;
			}
		}
		return -1;
	}

	private static ListView fileList(Activity a) {
		return (ListView) a.findViewById(R.id.file_list);
	}

	/** Opens the row's function popup and taps one of its entries. */
	private void popup(OnlineDiskFileListActivity files, String row, int entry) {
		ListView lv = fileList(files);
		// The function button is taken from a freshly built row; a click on it still acts, because
		// the adapter attaches the listener while binding.
		View button = lv.getAdapter().getView(rowOf(lv, row), null, lv).findViewById(R.id.iv_function);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The row's popup is the latest popup window; the entry id picks the action.
		shadowOf(files.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	@Test
	public void theOnlineDiskBrowsesItsFolders() throws Exception {
		final OnlineDiskFileListActivity files = openDisk(0, "成绩单.xls");
		assertTrue(rows(fileList(files)).contains("教案"));
		clickRow(fileList(files), "教案");
		// Opening a folder replaces the list with its contents, so the parent's files disappear.
		TestEnv.waitFor(() -> rows(fileList(files)).contains("第一课.doc"));
		assertFalse(rows(fileList(files)).contains("成绩单.xls"));
	}

	@Test
	public void aDiskFileIsDownloadedAndListedAmongTheDownloads() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final OnlineDiskFileListActivity files = openDisk(0, "成绩单.xls");
		clickRow(fileList(files), "成绩单.xls");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		// After the confirmed download the row's downloaded mark shows.
		TestEnv.waitFor(() -> fileList(files).getAdapter().getView(rowOf(fileList(files), "成绩单.xls"), null, fileList(files))
				.findViewById(R.id.item_disk_downloaded).getVisibility() == View.VISIBLE);
		assertTrue(server.calls.contains("GET /lexueserver/resource/file/download.do"));
		files.findViewById(R.id.header_back).performClick();
		((ListView) disk.findViewById(R.id.lv_content)).performItemClick(null, 2, 2);
		final OnlineDiskFileListActivity downloads = TestEnv.next(disk);
		TestEnv.waitFor(() -> rows(fileList(downloads)).contains("成绩单.xls"));
	}

	@Test
	public void aReceivedFileShowsItsDetail() throws Exception {
		OnlineDiskFileListActivity files = openDisk(1, "春游通知.doc");
		popup(files, "春游通知.doc", R.id.receive_pop_detail_lin);
		final OnlineDiskReceiveDetailActivity detail = TestEnv.next(files);
		TestEnv.waitFor(() -> text(detail, R.id.tv_receiver_detail_remark).contains("请家长查收"));
		assertTrue(text(detail, R.id.tv_receiver_detail_receiver).contains("王芳"));
		assertTrue(text(detail, R.id.tv_receiver_detail_receiver).contains("赵强"));
		assertTrue(text(detail, R.id.tv_receiver_detail_share).contains("李老师"));
	}

	@Test
	public void aReceivedFileIsSavedToTheDiskThenDeleted() throws Exception {
		final OnlineDiskFileListActivity files = openDisk(1, "春游通知.doc");
		popup(files, "春游通知.doc", R.id.receive_pop_save_lin);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		// Saving copies the received file into the disk's own files on the server.
		TestEnv.waitFor(() -> server.data.getAsJsonObject("disk").get("files").toString().contains("春游通知.doc"));
		popup(files, "春游通知.doc", R.id.receive_pop_delete_lin);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		TestEnv.waitFor(() -> !rows(fileList(files)).contains("春游通知.doc"));
		// Deleting removes it from received, which held only this file.
		assertEquals(0, server.data.getAsJsonObject("disk").getAsJsonArray("received").size());
	}

	/** With the contacts already loaded, the row's 分享 shares it with a teacher picked from the school's organization. */
	private JsonObject shareWithAPickedTeacher(String row) throws Exception {
		// The contacts are loaded first, as the share picker uses them.
		ContactsJobsTest.contactsTab(main);
		final OnlineDiskFileListActivity files = openDisk(0, row);
		// On the browsing page this entry starts the contact picker for a result.
		popup(files, row, R.id.receive_pop_save_lin);
		Intent pick = shadowOf(files).getNextStartedActivityForResult().intent;
		// The started picker does not run on its own here, so it is built from the recorded intent
		// and set up.
		cn.com.belterix.clover.view.ShareToContactsActivity share = org.robolectric.Robolectric
				.buildActivity(cn.com.belterix.clover.view.ShareToContactsActivity.class, pick).setup().get();
		TestEnv.waitFor(() -> share.getSupportFragmentManager().findFragmentByTag("SimpleListFragment") != null
				&& share.getSupportFragmentManager().findFragmentByTag("SimpleListFragment").getView() != null);
		View page = share.getSupportFragmentManager().findFragmentByTag("SimpleListFragment").getView();
		ListView teachers = (ListView) page.findViewById(R.id.listview);
		TestEnv.waitFor(() -> ContactsJobsTest.row(teachers, "李老师") != null);
		ContactsJobsTest.click(teachers, ContactsJobsTest.row(teachers, "李老师"));
		// Going back with a teacher picked finishes the picker with its result.
		page.findViewById(R.id.tv_back).performClick();
		assertTrue(share.isFinishing());
		shadowOf(files).receiveResult(pick, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("李老师", ((TextView) dialog.findViewById(R.id.tv_share_title)).getText().toString());
		((EditText) dialog.findViewById(R.id.et_share_remark)).setText("请老师查看");
		// The count before sharing; the new share must be appended at that index.
		final int before = server.array("diskShares").size();
		dialog.findViewById(R.id.btn_share_positive).performClick();
		TestEnv.waitFor(() -> server.array("diskShares").size() == before + 1);
		JsonObject shared = server.array("diskShares").get(before).getAsJsonObject();
		// uids is a string, so the check looks for the teacher's uid inside it.
		assertTrue(shared.get("uids").getAsString().contains("1002"));
		assertEquals("请老师查看", shared.get("remark").getAsString());
		return shared;
	}

	@Test
	public void aDiskFileIsSharedWithAPickedTeacher() throws Exception {
		// A file is shared by its id in fileIds.
		assertEquals("df1", shareWithAPickedTeacher("成绩单.xls").get("fileIds").getAsString());
	}

	@Test
	public void aDiskFolderIsSharedWithAPickedTeacher() throws Exception {
		// A folder is shared by its id in folderIds.
		assertEquals("fd1", shareWithAPickedTeacher("教案").get("folderIds").getAsString());
	}
}
