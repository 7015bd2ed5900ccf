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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.view.FleafChatView;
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
	private static final String[] KEYS = {"groups", "forumExtra", "qrClasses", "chatHistory", "disk"};
	private final JsonObject seed = new JsonObject();
	private StubServer server;
	private Main main;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		for (String k : KEYS) {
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
		TestEnv.waitFor(() -> list(groups).getCount() > 1);
		return groups;
	}

	/** Group list -> the group's chat -> its info screen, loaded from the server. */
	private GroupInfoActivity openInfo(String name) throws Exception {
		StudentsGroupActivity groups = openGroups();
		ListView lv = list(groups);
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
		return s.array(array).get(index).getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(uid));
	}

	/** The texts of the messages in the first list under the view. */
	private static String shown(View v) {
		if (v instanceof android.widget.AbsListView) {
			android.widget.Adapter a = ((android.widget.AbsListView) v).getAdapter();
			StringBuilder out = new StringBuilder();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				Object item = a.getItem(i);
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
		assertEquals("三年级一班家长群|兴趣小组|", names.toString());
	}

	@Test
	public void groupInfoShowsMembersAndRenames() throws Exception {
		final GroupInfoActivity info = openInfo("三年级一班家长群");
		assertTrue(text(info, R.id.group_member_count), text(info, R.id.group_member_count).contains("3"));
		info.findViewById(R.id.group_name_layout).performClick();
		EditText et = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_input);
		et.setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		assertEquals(info.getString(R.string.forum_new_name_is_null),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
		et.setText("家长委员会");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		TestEnv.waitFor(() -> text(info, R.id.tv_group_name).equals("家长委员会"));
		assertEquals("家长委员会", server.array("groups").get(0).getAsJsonObject().get("name").getAsString());
	}

	@Test
	public void messageSettingAndUngroupReachTheServer() throws Exception {
		final GroupInfoActivity info = openInfo("三年级一班家长群");
		info.findViewById(R.id.group_info_setting_layout).performClick();
		PopupWindow popup = shadowOf(info.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.ll_unreceive).performClick();
		TestEnv.waitFor(() -> server.data.getAsJsonObject("forumExtra").getAsJsonObject("11").has("settings")
				&& server.data.getAsJsonObject("forumExtra").getAsJsonObject("11").getAsJsonObject("settings").has("1001"));
		assertEquals(2, server.data.getAsJsonObject("forumExtra").getAsJsonObject("11")
				.getAsJsonObject("settings").get("1001").getAsInt());
		String[] labels = info.getResources().getStringArray(R.array.group_msg_setting_arrary);
		TestEnv.waitFor(() -> text(info, R.id.tv_group_info_setting).equals(labels[2]));

		info.findViewById(R.id.tv_operate_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		TestEnv.waitFor(info::isFinishing);
		assertFalse(member(server, "groups", 0, "1001"));
	}

	@Test
	public void scannedGroupCodeJoinsTheGroup() throws Exception {
		StudentsGroupActivity groups = openGroups();
		groups.findViewById(R.id.widget_header_plus).performClick();
		Intent scan = shadowOf(groups).getNextStartedActivityForResult().intent;
		shadowOf(groups).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "{\"id\":\"13\",\"type\":\"groupCode\",\"uid\":\"1002\"}"));
		final QRGroupActivity qr = TestEnv.next(groups);
		TestEnv.waitFor(() -> qr.findViewById(R.id.add).getVisibility() == View.VISIBLE);
		assertEquals("数学兴趣群", text(qr, R.id.name));
		qr.findViewById(R.id.add).performClick();
		TestEnv.waitFor(qr::isFinishing);
		assertTrue(member(server, "groups", 2, "1001"));
		assertEquals(FleafChatView.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
	}

	/** Main handles a scan result (no present screen starts the scanner for Main's result; the scanner's reply is given to Main as the system would). */
	@Test
	public void scannedClassCodeJoinsTheClass() throws Exception {
		main.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("result", "http://school/qr?param=300102"));
		final QRClassActivity qr = TestEnv.next(main);
		TestEnv.waitFor(() -> qr.findViewById(R.id.add).getVisibility() == View.VISIBLE);
		assertEquals("三年级二班", text(qr, R.id.name));
		qr.findViewById(R.id.add).performClick();
		TestEnv.waitFor(qr::isFinishing);
		assertTrue(member(server, "qrClasses", 0, "1001"));
		assertTrue(AppContext.getInstance().isCreateForum());
	}

	@Test
	public void scannedPlainTextIsShown() throws Exception {
		main.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("result", "门卫室 电话 1234"));
		QRScanActivity qr = TestEnv.next(main);
		assertEquals("门卫室 电话 1234", text(qr, R.id.tv));
	}

	@Test
	public void groupChatRecordSyncsTheLastSevenDays() throws Exception {
		final GroupInfoActivity info = openInfo("三年级一班家长群");
		info.findViewById(R.id.groupChatTv).performClick();
		TestEnv.waitFor(() -> !info.getSupportFragmentManager().getFragments().isEmpty());
		final View page = info.getSupportFragmentManager().getFragments().get(0).getView();
		page.findViewById(R.id.header_operate).performClick();
		TestEnv.waitFor(() -> shown(page).contains("家长会改到周六"));
		assertFalse(shown(page).contains("上个月的旧消息"));
		assertTrue(server.calls.contains("POST /services/lexin/im/1001/group/11/seven/history"));
	}
}
