/*
 * Walks a logged-in parent from the classroom footer through the class-app grid to the behaviour
 * page, picks a day in the date dialog, and checks that day's evaluation rows, progress ring,
 * state label and teacher comments. It then follows the header button to the class ranking for the
 * same day. The text, rows and collect helpers turn what the views show into plain strings so the
 * assertions can compare text. Pages fill in asynchronously, so each step waits through
 * TestEnv.waitFor before it reads anything.
 */
package cn.com.belterix.clover;

import static cn.com.belterix.clover.ContactsJobsTest.fragment;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.fragment.BehaviorFragment;
import cn.com.belterix.clover.view.fragment.ClassAppFragment;
import cn.com.belterix.clover.view.fragment.ClassRankingFragment;
import cn.com.belterix.clover.widget.RoundProgressBar;

/** Behaviour evaluation and exams, as a parent reaches them. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorExamJobsTest {

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds each adapter row fresh, with a null convertView, and ends every row with a newline. A
	 * row that is a TextView gives its text directly, and any other row is flattened by collect.
	 * With no adapter the result is an empty string.
	 */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			out.append(v instanceof TextView ? ((TextView) v).getText() : collect(v)).append('\n');
		}
		return out.toString();
	}

	/**
	 * Walks the view tree depth first and appends a space after each TextView's text, so nested
	 * labels come out in layout order. A view that is neither a TextView nor a ViewGroup adds
	 * nothing.
	 */
	private static String collect(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			out.append(collect(((android.view.ViewGroup) v).getChildAt(i)));
		}
		return out.toString();
	}

	@Test
	public void behaviourOfAChosenDayAndTheClassRanking() throws Exception {
		Main main = TestEnv.login("parent1", "pass1");
		main.findViewById(R.id.widget_footer_classroom).performClick();
		TestEnv.waitFor(() -> fragment(main, ClassAppFragment.class) != null && fragment(main, ClassAppFragment.class).getView() != null);
		GridView apps = (GridView) fragment(main, ClassAppFragment.class).getView().findViewById(R.id.class_app_grid);
		// Position 2 is the third app in the grid; the next wait expects this click to open
		// BehaviorFragment.
		apps.performItemClick(null, 2, 2);
		TestEnv.waitFor(() -> fragment(main, BehaviorFragment.class) != null && fragment(main, BehaviorFragment.class).getView() != null);
		final View page = fragment(main, BehaviorFragment.class).getView();
		// The no-evaluation marker becoming visible shows that the first load, for the default
		// day, has finished before the date is changed.
		TestEnv.waitFor(() -> page.findViewById(R.id.tv_no_evaluate).getVisibility() == View.VISIBLE);

		page.findViewById(R.id.tv_date).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.np_year)).setValue(2024);
		((NumberPicker) picker.findViewById(R.id.np_month)).setValue(5);
		((NumberPicker) picker.findViewById(R.id.np_day)).setValue(10);
		// Confirming the picker starts the load for the chosen day, and the marker going away
		// shows that evaluations arrived.
		picker.findViewById(R.id.btn_picker_ok).performClick();
		TestEnv.waitFor(() -> page.findViewById(R.id.tv_no_evaluate).getVisibility() == View.GONE);
		assertEquals("2024-05-10", text(page, R.id.tv_date));
		// Because collect adds a space after every TextView, short or empty labels leave runs of
		// spaces. The replaceAll collapses each run of two or more spaces into one before the
		// compare.
		assertEquals("上课积极发言 +3 \n作业未完成 -1 \n", rows((ListView) page.findViewById(R.id.lv_evaluate)).replaceAll("  +", " "));
		RoundProgressBar ring = (RoundProgressBar) page.findViewById(R.id.view_behavior);
		assertEquals(4, ring.getMax());
		assertEquals(1, ring.getProgress());
		assertEquals(main.getString(R.string.behavior_performance_state_up), text(page, R.id.tv_state));
		// Teacher comments fill their own list separately from the evaluation rows, so this waits
		// for their text rather than reading the list once.
		TestEnv.waitFor(() -> rows((ListView) page.findViewById(R.id.lv_teacher_evaluate)).contains("今天回答问题很积极"));

		page.findViewById(R.id.header_plus).performClick();
		TestEnv.waitFor(() -> fragment(main, ClassRankingFragment.class) != null && fragment(main, ClassRankingFragment.class).getView() != null);
		View ranking = fragment(main, ClassRankingFragment.class).getView();
		// The ranking page opened from the header button is expected to carry the date chosen on
		// the behaviour page.
		assertEquals("日期：2024-05-10", text(ranking, R.id.ranking_date));
		TestEnv.waitFor(() -> rows((ListView) ranking.findViewById(R.id.ranking_list)).equals("1. 王小明 2分\n"));
	}
}
