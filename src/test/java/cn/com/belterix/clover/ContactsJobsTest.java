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
import org.robolectric.Robolectric;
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
		main.findViewById(R.id.widget_footer_discover).performClick();
		TestEnv.waitFor(() -> fragment(main, ContactsFragment.class) != null
				&& fragment(main, ContactsFragment.class).getView() != null);
		final ListView list = (ListView) fragment(main, ContactsFragment.class).getView().findViewById(R.id.listview);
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
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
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
		return a.contains(new com.google.gson.JsonPrimitive(v));
	}

	static String count(View row) {
		return ((TextView) row.findViewById(R.id.view_item_contact_group_nums)).getText().toString();
	}

	static void click(ListView list, View row) {
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	@Test
	public void contactsTabListsTheServersGroupsAndOpensAContactsPage() throws Exception {
		Main main = TestEnv.login("parent1", "pass1");
		ListView groups = contactsTab(main);
		assertEquals("1", count(row(groups, "我的孩子")));
		assertEquals("1", count(row(groups, "学生家长")));
		click(groups, row(groups, "班主任"));
		TestEnv.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment") != null
				&& main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment").getView() != null);
		ListView people = (ListView) main.getSupportFragmentManager().findFragmentByTag("SimpleListFragment")
				.getView().findViewById(R.id.listview);
		TestEnv.waitFor(() -> row(people, "李老师") != null);
		click(people, row(people, "李老师"));
		SignatureActivity page = TestEnv.next(main);
		TextView classes = (TextView) page.findViewById(R.id.settings_profiles_class_tv);
		TestEnv.waitFor(() -> classes.getText().toString().contains("三年级一班"));
		assertEquals("李老师", ((TextView) page.findViewById(R.id.settings_profiles_user_name)).getText().toString());
	}

	/** The view under root (a TextView) whose text is the given one. */
	static View withText(View root, String text) {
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
		withText(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "加好友").performClick();
		final AddfriendsView add = TestEnv.next(main);
		((EditText) add.findViewById(R.id.et_search_keyword)).setText(text);
		add.findViewById(R.id.btn_search).performClick();
		return add;
	}

	@Test
	public void aFriendRequestIsSentAndAgreedTo() throws Exception {
		Main main = TestEnv.login("parent1", "pass1");
		final AddfriendsView add = searchUsers(main, "赵");
		final ListView hits = (ListView) add.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> hits.getAdapter().getCount() == 1);
		hits.performItemClick(null, 0, 0);
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.et_dialog_input)).setText("我是王小明的妈妈");
		ask.findViewById(R.id.btn_dialog_positive).performClick();
		TestEnv.waitFor(() -> TestEnv.server().array("friendApplies").size() == 1);
		assertEquals("我是王小明的妈妈", TestEnv.server().array("friendApplies").get(0).getAsJsonObject().get("script").getAsString());

		// The app opens this screen from a friend-request system message, which arrives over XMPP.
		TestEnv.login("parent2", "pass4");
		NewfriendsView requests = Robolectric.buildActivity(NewfriendsView.class).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("王芳", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		item.findViewById(R.id.btn_agree).performClick();
		TestEnv.waitFor(() -> TestEnv.server().array("friendApplies").size() == 0);
		assertTrue(contains(TestEnv.server().user("1001").getAsJsonArray("friends"), "1004"));
		TestEnv.waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_state)).getText()
				.toString().equals(requests.getString(R.string.gf_agreed)));
		requests.findViewById(R.id.header_back).performClick();
		Intent back = org.robolectric.Shadows.shadowOf(requests).getResultIntent();
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(requests).getResultCode());
		assertEquals(1, ((java.util.List<?>) back.getSerializableExtra("newFriends")).size());
	}

	@Test
	public void aSecondRequestToAFriendIsRefusedByTheServer() throws Exception {
		Main main = TestEnv.login("parent1", "pass1");
		final AddfriendsView add = searchUsers(main, "李");
		final ListView hits = (ListView) add.findViewById(R.id.lv_content);
		TestEnv.waitFor(() -> hits.getAdapter().getCount() == 1);
		hits.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		TestEnv.waitFor(() -> "你们已经是好友".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, TestEnv.server().array("friendApplies").size());
	}
}
