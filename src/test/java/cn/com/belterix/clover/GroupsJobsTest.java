package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.GroupInfoActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.StudentsGroupActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {
	private StubServer server;
	private Main main;

	private StudentsGroupActivity openGroups() throws Exception {
		server = TestEnv.server();
		main = TestEnv.login("parent1", "pass1");
		main.findViewById(R.id.widget_footer_me).performClick();
		TestEnv.waitFor(() -> main.findViewById(R.id.view_group_ll) != null);
		main.findViewById(R.id.view_group_ll).performClick();
		final StudentsGroupActivity groups = TestEnv.next(main);
		TestEnv.waitFor(() -> list(groups).getCount() > 1);
		return groups;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	@Test
	public void groupListShowsTheHostsGroups() throws Exception {
		StudentsGroupActivity groups = openGroups();
		System.err.println("COUNT " + list(groups).getCount());
	}
}
