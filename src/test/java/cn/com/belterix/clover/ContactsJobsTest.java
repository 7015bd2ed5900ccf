package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.Main;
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
}
