package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.MeView;
import cn.com.belterix.clover.view.fragment.ClassAppFragment;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.H5AppsFragment;
import cn.com.belterix.clover.view.fragment.RecentMessageFragment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static Fragment shown(Main main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void footerTabsShowTheParentsFiveFragments() throws Exception {
		Main main = TestEnv.login("parent1", "pass1");
		assertTrue(shown(main) instanceof RecentMessageFragment);
		int[] tabs = {R.id.widget_footer_classroom, R.id.widget_footer_applications,
				R.id.widget_footer_discover, R.id.widget_footer_me};
		Class<?>[] fragments = {ClassAppFragment.class, H5AppsFragment.class, ContactsFragment.class, MeView.class};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			TestEnv.waitFor(() -> true);
			assertEquals(fragments[i], shown(main).getClass());
		}
		TextView name = (TextView) shown(main).getView().findViewById(R.id.view_settings_username);
		assertEquals("王芳", name.getText().toString());
	}
}
