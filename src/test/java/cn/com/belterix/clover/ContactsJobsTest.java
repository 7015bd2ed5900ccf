/*
 * Tests the contacts tab, group creation and friend requests of the parent app with Robolectric
 * against the server that TestEnv shares, and also holds static view helpers that ClassJobsTest
 * and GroupsJobsTest call. It keeps no snapshot of the server's data: tests change it directly,
 * and strangers undoes the one friendship the friend tests need gone. The two friend tests add a
 * second chat client, phone, which logs into the chat server as one user. One side of a request
 * then runs in the app under test, and the other side's chat or HTTP requests are made directly by
 * the test.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.AddfriendsView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.NewfriendsView;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.view.fragment.ContactsFragment;

/** The contacts tab and the screens a parent reaches from it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

	/** Opens Main's contacts tab and waits for the groups from the server. */
	static ListView contactsTab(Main main) throws Exception {
		// The footer button with this id is the one that shows ContactsFragment.
		main.findViewById(R.id.widget_footer_discover).performClick();
		// Both the fragment and its view are needed, because the group list lives in the view.
		TestEnv.waitFor(() -> fragment(main, ContactsFragment.class) != null
				&& fragment(main, ContactsFragment.class).getView() != null);
		final ListView list = (ListView) fragment(main, ContactsFragment.class).getView().findViewById(R.id.listview);
		// The class-teacher group's count of 1 only appears once the groups from the server are
		// bound, so it marks the list as loaded.
		TestEnv.waitFor(() -> row(list, "班主任") != null && count(row(list, "班主任")).equals("1"));
		return list;
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(Main main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}

	static View row(ListView list, String text) {
		// A ListView only makes child views during layout; measuring and laying out 480 by 4000 px
		// makes every row within that height a child, and rows past 4000 px are not found.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// && binds tighter than ||, so a row matches if either its group label or its child
			// label has exactly the text.
			if (v.findViewById(R.id.view_item_contact_group_tv) != null
					&& text.equals(((TextView) v.findViewById(R.id.view_item_contact_group_tv)).getText().toString())
					|| v.findViewById(R.id.view_item_contact_child_tv) != null
					&& text.equals(((TextView) v.findViewById(R.id.view_item_contact_child_tv)).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	static boolean contains(com.google.gson.JsonArray a, String v) {
		// JsonArray.contains compares with equals, so the string "1002" does not match a number
		// 1002 stored in the array.
		return a.contains(new com.google.gson.JsonPrimitive(v));
	}

	static String count(View row) {
		return ((TextView) row.findViewById(R.id.view_item_contact_group_nums)).getText().toString();
	}

	static void click(ListView list, View row) {
		// getPositionForView only knows views that are children of the list, so the row must come
		// from row, which lays the list out.
		int pos = list.getPositionForView(row);
		// Passes the adapter's id for that position, so item listeners that read the id get the
		// real one.
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	@Test
	public void contactsTabListsTheServersGroupsAndOpensAContactsPage() throws Exception {
		Main main = TestEnv.login("parent1", "pass1");
		ListView groups = contactsTab(main);
		// The child group and the parents group each show a count of 1.
		assertEquals("1", count(row(groups, "我的孩子")));
		assertEquals("1", count(row(groups, "学生家长")));
		click(groups, row(groups, "班主任"));
		// The group's members open as a fragment tagged SimpleListFragment, and its view must
		// exist before the list in it can be read.
		TestEnv.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment") != null
				&& main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment").getView() != null);
		ListView people = (ListView) main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment")
				.getView().findViewById(R.id.listview);
		TestEnv.waitFor(() -> row(people, "李老师") != null);
		click(people, row(people, "李老师"));
		SignatureActivity page = TestEnv.next(main);
		TextView classes = (TextView) page.findViewById(R.id.settings_profiles_class_tv);
		// The page's class text loads after it opens, so the test waits for it before reading
		// other labels.
		TestEnv.waitFor(() -> classes.getText().toString().contains("三年级一班"));
		assertEquals("李老师", ((TextView) page.findViewById(R.id.settings_profiles_user_name)).getText().toString());
		assertEquals("积分：120", ((TextView) page.findViewById(R.id.level_score)).getText().toString());
	}

	/** A parent with the right to make groups picks a teacher on the contacts tab's "+": the group is made and its chat opens. */
	@Test
	public void aParentCreatesADiscussionGroup() throws Exception {
		// parent2 has the right to create groups, so the header's plain button shows.
		Main main = TestEnv.login("parent2", "pass4");
		contactsTab(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.widget_header_plain).getVisibility());
		main.findViewById(R.id.widget_header_plain).performClick();
		// picker finds the ContactsFragment opened with the flag group_view among Main's
		// fragments.
		TestEnv.waitFor(() -> picker(main) != null && picker(main).getView() != null);
		final ListView groups = (ListView) picker(main).getView().findViewById(R.id.listview);
		TestEnv.waitFor(() -> row(groups, "班主任") != null);
		click(groups, row(groups, "班主任"));
		TestEnv.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment") != null
				&& main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment").getView() != null);
		View people = main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment").getView();
		ListView list = (ListView) people.findViewById(R.id.listview);
		TestEnv.waitFor(() -> row(list, "李老师") != null);
		click(list, row(list, "李老师"));
		// Going back keeps the picked teacher and returns to the picker, whose operate button then
		// shows.
		people.findViewById(R.id.tv_back).performClick();
		TestEnv.waitFor(() -> picker(main).getView().findViewById(R.id.header_operate).isShown());
		picker(main).getView().findViewById(R.id.header_operate).performClick();
		TestEnv.waitFor(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
		cn.com.belterix.clover.view.FleafChatView chat = TestEnv.next(main);
		// The new group is the last element of the server's groups array.
		com.google.gson.JsonObject made = TestEnv.server().array("groups").get(TestEnv.server().array("groups").size() - 1).getAsJsonObject();
		// The group's name joins the creator's name and the picked member's name with 、.
		assertEquals("赵强、李老师", made.get("name").getAsString());
		assertTrue(contains(made.getAsJsonArray("members"), "1002"));
		// The chat must open on the group the server just made: the forum id in its intent equals
		// the group's id.
		assertEquals(made.get("id").getAsLong(), ((cn.com.belterix.clover.manager.dto.ForumDTO) chat.getIntent()
				.getParcelableExtra("key_forum_dto")).getForumId());
	}

	/** On a picker's tree, ticking a group ticks the open subgroup below it, with all its members counted. */
	@Test
	public void tickingAGroupTicksItsOpenSubgroupWithItsCount() throws Exception {
		Main main = TestEnv.login("parent2", "pass4");
		// Gson parses this leniently, so unquoted names and single quotes are accepted; the tree
		// is school 90, grade 91, and class 92 with two members.
		cn.com.belterix.clover.model.ContactGroup school = new com.google.gson.Gson().fromJson("{name: '学校', id: 90, childs: [{name: '一年级', id: 91,"
				+ " childs: [{name: '一班', id: 92, list: [{userId: 1002, name: '李老师'}, {userId: 1001, name: '王芳'}]}]}]}",
				cn.com.belterix.clover.model.ContactGroup.class);
		Fragment tree = cn.com.belterix.clover.view.fragment.ContactFragmentManager.createFragmentByLevel(1, school, null, true);
		cn.com.belterix.clover.album.tools.UIhelper.addFragmentToStack(main, tree);
		TestEnv.waitFor(() -> tree.getView() != null && withText(tree.getView(), "一年级") != null);
		View grade = withText(tree.getView(), "一年级");
		// The label sits inside the row's clickable container, so this walks up the parents until
		// a view has a click listener.
		while (!grade.hasOnClickListeners()) {
			grade = (View) grade.getParent();
		}
		// Opening the grade makes its class row part of the tree view.
		grade.performClick();
		// Ticking the grade's all-selected box must cascade to the open class below it.
		grade.findViewById(R.id.cb_all_selected).performClick();
		View klass = (View) withText(tree.getView(), "一班").getParent();
		assertTrue(((android.widget.CheckBox) klass.findViewById(R.id.cb_all_selected)).isChecked());
		// The count reads selected over total: both of the class's two members.
		assertEquals("2/2", ((TextView) klass.findViewById(R.id.view_item_contact_group_nums)).getText().toString());
	}

	/** The contacts page opened to pick the members of a new group. */
	static ContactsFragment picker(Main main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Only the contacts page whose arguments carry ViewFlag group_view is the picker; the
			// ordinary contacts tab has no such flag.
			if (f instanceof ContactsFragment && f.getArguments() != null && "group_view".equals(f.getArguments().getString("ViewFlag"))) {
				return (ContactsFragment) f;
			}
		}
		return null;
	}

	/** The view under root (a TextView) whose text is the given one. */
	static View withText(View root, String text) {
		// A depth-first search in child order; the first exact match wins, and null means none.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	static AddfriendsView searchUsers(Main main, String text) throws Exception {
		main.findViewById(R.id.widget_header_plus).performClick();
		// The header's "+" popup has an entry with the text 加好友, which opens AddfriendsView.
		withText(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "加好友").performClick();
		final AddfriendsView add = TestEnv.next(main);
		((EditText) add.findViewById(R.id.et_search_keyword)).setText(text);
		// The search is asynchronous; callers wait on the results list.
		add.findViewById(R.id.btn_search).performClick();
		return add;
	}

	/** The two friend tests share this class's server: each starts with 王芳 and 赵强 not friends. */
	private static void strangers() throws Exception {
		// JsonArray.remove does nothing when the uid is absent, so this can run before every
		// friend test.
		TestEnv.server().user("1001").getAsJsonArray("friends").remove(new com.google.gson.JsonPrimitive("1004"));
		TestEnv.server().user("1004").getAsJsonArray("friends").remove(new com.google.gson.JsonPrimitive("1001"));
	}

	/** A user's own phone: a plain chat client whose received message bodies go into the list. */
	static org.jivesoftware.smack.XMPPConnection phone(String uid, String password, java.util.List<String> into) throws Exception {
		org.jivesoftware.smack.ConnectionConfiguration config = new org.jivesoftware.smack.ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		config.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
		org.jivesoftware.smack.XMPPConnection phone = new org.jivesoftware.smack.XMPPConnection(config);
		phone.connect();
		// The resource name "phone" keeps this session apart from any the app opens for the same
		// user.
		phone.login(uid, password, "phone");
		// Only chat-type messages are kept; String.valueOf turns a missing body into the text
		// "null" rather than failing.
		phone.addPacketListener(p -> into.add(String.valueOf(((org.jivesoftware.smack.packet.Message) p).getBody())),
				new org.jivesoftware.smack.filter.MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
		return phone;
	}

	/**
	 * parent1's app asks 赵强 to be friends; 赵强, on a phone of his own, hears of it from the server
	 * and agrees as his NewfriendsView does; parent1's conversations show the acceptance.
	 */
	@Test
	public void aFriendRequestFromTheAppIsHeardAndItsAcceptanceShows() throws Exception {
		strangers();
		// The listener adds from the connection's thread while the test thread streams the list,
		// hence CopyOnWriteArrayList.
		final java.util.List<String> toParent2 = new java.util.concurrent.CopyOnWriteArrayList<>();
		// The phone logs in before the app sends the request, so user 1004 is online to hear it.
		org.jivesoftware.smack.XMPPConnection phone = phone("1004", "pass4", toParent2);
		Main main = TestEnv.login("parent1", "pass1");
		TestEnv.startChat();
		final AddfriendsView add = searchUsers(main, "赵");
		final ListView hits = (ListView) add.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> hits.getAdapter().getCount() == 1);
		hits.performItemClick(null, 0, 0);
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.et_dialog_input)).setText("我是王小明的妈妈");
		ask.findViewById(R.id.btn_dialog_positive).performClick();
		// Waits for the chat body that announces a new application with the request's text.
		TestEnv.waitFor(() -> toParent2.stream().anyMatch(b -> b.contains("new_apply") && b.contains("王芳请求加你为好友")));
		phone.disconnect();
		// The note typed in the dialog is stored as the application's script.
		assertEquals("我是王小明的妈妈", TestEnv.server().array("friendApplies").get(0).getAsJsonObject().get("script").getAsString());

		// Agrees by the same GET the other app would send, with ids naming the requester;
		// getResponseCode is what sends the request.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestEnv.server().baseUrl()
				+ "services/lexin/friend/1004/apply/deel?ids=1001&agree=true").openConnection();
		assertEquals(200, c.getResponseCode());
		final ListView recent = (ListView) main.findViewById(R.id.recent_msg_list);
		// The acceptance must reach parent1's recent-messages list in the app.
		TestEnv.waitFor(() -> recent.getAdapter() != null && withText(recent, "赵强同意了你的好友请求") != null);
	}

	/**
	 * parent1, on a phone of its own (its chat client, and the request as its AddfriendsView sends
	 * it), asks 赵强 to be friends; parent2's app hears of it from the server, agrees, and the
	 * server tells parent1.
	 */
	@Test
	public void aFriendRequestIsSentAndAgreedTo() throws Exception {
		strangers();
		Main other = TestEnv.login("parent2", "pass4");
		TestEnv.startChat();
		final java.util.List<String> toParent1 = new java.util.concurrent.CopyOnWriteArrayList<>();
		org.jivesoftware.smack.XMPPConnection phone = phone("1001", "pass1", toParent1);
		// setDoOutput turns the request into a POST; the form body is written, then
		// getResponseCode sends it.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestEnv.server().baseUrl()
				+ "services/lexin/1001/friend/1004/apply").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The note is URL-encoded as UTF-8, as a form body requires for non-ASCII text.
		c.getOutputStream().write(("uid=1001&fuid=1004&script=" + java.net.URLEncoder.encode("我是王小明的妈妈", "UTF-8")).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());

		final ListView recent = (ListView) other.findViewById(R.id.recent_msg_list);
		// The new-friends entry appears in parent2's recent messages once the server has told the
		// app.
		TestEnv.waitFor(() -> recent.getAdapter() != null && withText(recent, "新的朋友") != null);
		assertTrue(withText(recent, "王芳请求加你为好友") != null);
		View row = withText(recent, "新的朋友");
		// Walks up to the direct child of the list, the only view click can find a position for.
		while (row.getParent() != recent) {
			row = (View) row.getParent();
		}
		click(recent, row);
		NewfriendsView requests = TestEnv.next(other);
		ListView list = (ListView) requests.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("王芳", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		item.findViewById(R.id.btn_agree).performClick();
		// Agreeing removes the application from the server's list and makes the two users friends.
		TestEnv.waitFor(() -> TestEnv.server().array("friendApplies").size() == 0);
		assertTrue(contains(TestEnv.server().user("1001").getAsJsonArray("friends"), "1004"));
		TestEnv.waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_state)).getText()
				.toString().equals(requests.getString(R.string.gf_agreed)));
		requests.findViewById(R.id.header_back).performClick();
		// Going back must return RESULT_OK with the new friends as a serializable list of one.
		Intent back = org.robolectric.Shadows.shadowOf(requests).getResultIntent();
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(requests).getResultCode());
		assertEquals(1, ((java.util.List<?>) back.getSerializableExtra("newFriends")).size());

		// Other tests on this chat server may message parent1 too: the acceptance is among them.
		TestEnv.waitFor(() -> toParent1.stream().anyMatch(b -> b.contains("apply_success")));
		phone.disconnect();
		org.json.JSONObject told = null;
		for (String b : toParent1) {
			// Keeps the last body that holds apply_success and parses it as JSON.
			told = b.contains("apply_success") ? new org.json.JSONObject(b) : told;
		}
		assertEquals("赵强同意了你的好友请求", told.getString("msg"));
		assertEquals(1, told.getInt("sys"));
		// extras is itself a JSON string and is parsed a second time to read the uid.
		assertEquals("1004", new org.json.JSONObject(told.getString("extras")).getString("uid"));
	}

	@Test
	public void aSecondRequestToAFriendIsRefusedByTheServer() throws Exception {
		// parent1 and the teacher found by this search are already friends in the seed data.
		Main main = TestEnv.login("parent1", "pass1");
		final AddfriendsView add = searchUsers(main, "李");
		final ListView hits = (ListView) add.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> hits.getAdapter().getCount() == 1);
		hits.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		// The server refuses the request and the app shows its message as a toast; the value is
		// turned into a string so a null toast does not fail.
		TestEnv.waitFor(() -> "你们已经是好友".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, TestEnv.server().array("friendApplies").size());
	}
}
