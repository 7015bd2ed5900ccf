/*
 * Robolectric tests of the parent app's main screen after TestEnv.login as parent1. They cover
 * which fragment each footer tab shows, the header on the conversations tab, the relation dialog
 * of the first start, and a big ad laid over Main. The current tab is read from the support
 * fragment manager, and dialogs from Robolectric's list of shown dialogs. Server-side results are
 * read from the stub server that TestEnv.server returns; the ad test edits that server's data and
 * undoes the edit in finally.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.BoundRelationDialog;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.MeView;
import cn.com.belterix.clover.view.fragment.ClassAppFragment;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.H5AppsFragment;
import cn.com.belterix.clover.view.fragment.RecentMessageFragment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Returns the first fragment that is not null and is visible, or null if there is none. The
	 * null check is there because the manager's fragment list can hold empty slots. The tests
	 * below take this first visible fragment to be the current tab.
	 */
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
		// Right after login, before any tab is tapped, the conversations fragment is the one
		// shown.
		assertTrue(shown(main) instanceof RecentMessageFragment);
		int[] tabs = {R.id.widget_footer_classroom, R.id.widget_footer_applications,
				R.id.widget_footer_discover, R.id.widget_footer_me};
		Class<?>[] fragments = {ClassAppFragment.class, H5AppsFragment.class, ContactsFragment.class, MeView.class};
		// tabs[i] is paired with fragments[i] by index, so both arrays must keep the same length
		// and order.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// The condition is true from the start, so this call is made for the waiting step
			// itself and not to test any state.
			TestEnv.waitFor(() -> true);
			assertEquals(fragments[i], shown(main).getClass());
		}
		// After the loop the me tab is the shown fragment, so the username field is looked up in
		// that fragment's view.
		TextView name = (TextView) shown(main).getView().findViewById(R.id.view_settings_username);
		assertEquals("王芳", name.getText().toString());
	}

	@Test
	public void backOnConversationsTheHeaderShowsItsTitleAndPlus() throws Exception {
		Main main = TestEnv.login("parent1", "pass1");
		main.findViewById(R.id.widget_footer_me).performClick();
		TestEnv.waitFor(() -> true);
		// Going from conversations to the me tab hides the header's plus button. Coming back must
		// restore both the title and the button.
		assertEquals(View.GONE, main.getHeaderView().getRivPlus().getVisibility());
		main.findViewById(R.id.widget_footer_conversation).performClick();
		TestEnv.waitFor(() -> true);
		assertEquals("消息", main.getHeaderView().getTitleTv().getText().toString());
		assertEquals(View.VISIBLE, main.getHeaderView().getRivPlus().getVisibility());
	}

	/**
	 * Counts the dialogs that are BoundRelationDialog and still showing. The shadow list can also
	 * hold dialogs that were dismissed, so isShowing filters those out.
	 */
	private static int relationDialogs() {
		int n = 0;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			n += d instanceof BoundRelationDialog && d.isShowing() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theRelationChosenAtTheFirstStartIsKeptAndNotAskedAgain() throws Exception {
		Main main = TestEnv.login("parent1", "pass1");
		android.app.Dialog dialog = null;
		// Keeps the last relation dialog in the list that is still showing.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			dialog = d instanceof BoundRelationDialog && d.isShowing() ? d : dialog;
		}
		// Choosing father and confirming must store relation "1" for user 1001 on the server, and
		// the father label under key_relation in the preferences.
		dialog.findViewById(R.id.check_father).performClick();
		dialog.findViewById(R.id.ok).performClick();
		TestEnv.waitFor(() -> relationDialogs() == 0);
		assertEquals("1", TestEnv.server().user("1001").get("relation").getAsString());
		assertEquals(main.getString(R.string.relation_father), AppContext.getSharedPreferenceUtils().getString("key_relation"));
		// A fresh AppStart activity stands for the next start of the app. With the relation
		// already stored, no relation dialog may appear.
		TestEnv.next(Robolectric.buildActivity(AppStart.class).setup().get());
		TestEnv.waitFor(() -> true);
		assertEquals(0, relationDialogs());
	}

	@Test
	public void aBigAdForParentsShowsOverMainAndCloses() throws Exception {
		com.google.gson.JsonObject ad = new com.google.gson.JsonObject();
		ad.addProperty("id", "ad1");
		ad.addProperty("title", "春季运动会");
		ad.addProperty("role", 2);
		ad.addProperty("picSize", 2);
		ad.addProperty("isMobileClient", 1);
		ad.addProperty("resourceModuleId", 9001);
		// The ad is added to the server's ads before login, so it is there when Main starts. The
		// finally block removes it, so other tests see the seeded list.
		TestEnv.server().array("ads").add(ad);
		try {
			Main main = TestEnv.login("parent1", "pass1");
			View pages = main.findViewById(R.id.big_ad_pages);
			// The ad pager appears only after the app has fetched the ad, so the test waits for
			// it. Tapping close must hide it at once.
			TestEnv.waitFor(() -> pages.getVisibility() == View.VISIBLE);
			main.findViewById(R.id.ad_page_close).performClick();
			assertEquals(View.GONE, pages.getVisibility());
		} finally {
			TestEnv.server().array("ads").remove(ad);
		}
	}
}
