package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.Main;
import stubserver.StubServer;

/** Announcements, app store, activities and class codes, reached from Main as a parent does. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsJobsTest {
	private StubServer server;
	private Main main;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
	}

	private void login() throws Exception {
		main = TestEnv.login("parent1", "pass1");
	}

	/** Opens the apps tab and taps the app with the given id, once the server's list is shown. */
	private <T extends Activity> T openApp(final String appId) throws Exception {
		main.findViewById(R.id.widget_footer_applications).performClick();
		TestEnv.waitFor(() -> position((AdapterView<?>) main.findViewById(R.id.view_application_apps_list), appId) >= 0);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.view_application_apps_list);
		int pos = position(grid, appId);
		grid.performItemClick(null, pos, pos);
		return TestEnv.next(main);
	}

	private static int position(AdapterView<?> grid, String appId) {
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
		TestEnv.waitFor(() -> row(list, text) >= 0);
		int pos = row(list, text);
		list.performItemClick(null, pos, pos);
		return TestEnv.next(a);
	}

	private static int row(ListView list, String text) {
		ListAdapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			View v = ad.getView(i, null, list);
			if (texts(v).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static String texts(View v) {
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
		assertEquals("http://" + server.hostPort() + "/lexueserver", Constants.leXueHost);
	}

	@Test
	public void commentOnAnAnnouncementIsSavedAndListed() throws Exception {
		login();
		Activity detail = openAnnouncement("家长会安排");
		TestEnv.waitFor(() -> server.calls.contains("POST /lexueserver/announcement/detail.do"));
		detail.findViewById(R.id.header_plus).performClick();
		final Activity comments = TestEnv.next(detail);
		comments.findViewById(R.id.header_plus).performClick();
		Activity input = TestEnv.next(comments);
		((TextView) input.findViewById(R.id.msg_edit_content)).setText("准时参加");
		input.findViewById(R.id.msg_edit_send).performClick();
		TestEnv.waitFor(() -> row((ListView) comments.findViewById(R.id.listView), "准时参加") >= 0);
		JsonObject saved = server.data.getAsJsonObject("announcements").getAsJsonArray("comments").get(1).getAsJsonObject();
		assertEquals("a2", saved.get("articleId").getAsString());
		assertEquals("准时参加", saved.get("content").getAsString());
	}

	@Test
	public void appStoreAddsAnAppToTheUsersApps() throws Exception {
		login();
		// Nothing in the app stores the cloud-school flag that shows the store entry ("-1").
		AppContext.getInstance().getSettingManager().putConfig(Constants.KEY_IS_CLOUD_SCHOOL, true);
		Activity details = tapRow(openApp("-1"), R.id.listView, "口算练习");
		final TextView button = (TextView) details.findViewById(R.id.btn_operate);
		TestEnv.waitFor(() -> server.calls.contains("POST /services/lexin/appstore/1001/app1/details"));
		assertEquals(details.getString(R.string.app_op_add), button.getText().toString());
		button.performClick();
		TestEnv.waitFor(() -> details.getString(R.string.app_op_remove).equals(button.getText().toString()));
		assertTrue(server.data.getAsJsonArray("appstore").get(0).getAsJsonObject().getAsJsonArray("added").toString().contains("1001"));
	}

	@Test
	public void appOfAnotherSchoolCannotBeAdded() throws Exception {
		login();
		AppContext.getInstance().getSettingManager().putConfig(Constants.KEY_IS_CLOUD_SCHOOL, true);
		Activity details = tapRow(openApp("-1"), R.id.listView, "区域测评");
		TestEnv.waitFor(() -> server.calls.contains("POST /services/lexin/appstore/1001/app3/details"));
		TextView button = (TextView) details.findViewById(R.id.btn_operate);
		assertEquals(details.getString(R.string.app_op_not_auth), button.getText().toString());
		button.performClick();
		TestEnv.waitFor(() -> true);
		assertTrue(!server.calls.contains("POST /services/lexin/appstore/1001/app3/add"));
	}

	@Test
	public void activityDescriptionListsItsAttendees() throws Exception {
		login();
		final Activity brief = tapRow(openApp("1026"), R.id.listView, "春季运动会");
		final AdapterView<?> avatars = (AdapterView<?>) brief.findViewById(R.id.gv_activity_desc);
		TestEnv.waitFor(() -> avatars.getAdapter() != null && avatars.getAdapter().getCount() == 2);
		assertTrue(texts(avatars.getAdapter().getView(1, null, avatars)).contains("王小明"));
		assertEquals("学校操场", ((TextView) brief.findViewById(R.id.tv_activity_desc_loacation)).getText().toString());
	}

	@Test
	public void classCodeShowsTheParentsClass() throws Exception {
		login();
		main.findViewById(R.id.widget_footer_me).performClick();
		TestEnv.waitFor(() -> main.findViewById(R.id.view_settings_class_code_ll) != null);
		main.findViewById(R.id.view_settings_class_code_ll).performClick();
		final Activity codes = TestEnv.next(main);
		TestEnv.waitFor(() -> ((TextView) codes.findViewById(R.id.classCode)).getText().toString().contains("300101"));
		assertTrue(((TextView) codes.findViewById(R.id.className)).getText().toString().contains("三年级一班"));
	}
}
