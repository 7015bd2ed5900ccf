/*
 * Robolectric tests of the learning-beans screens, run as the logged-in parent account against the
 * StubServer. setUp pushes a LearnBeansFragment with a bean count of 40 onto Main's stack and
 * waits until it is on top and its bill list has loaded. The tests then check that bill list, the
 * monthly bill screen and the recharge screen against the server's JSON data. top() and bills()
 * read whichever fragment is currently shown, so tests can follow navigation away from and back to
 * the beans screen.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.com.belterix.aipay.AipayFragment;
import cn.com.belterix.aipay.LearnBeansFragment;
import cn.com.belterix.aipay.MonthlyBillFragment;
import cn.com.belterix.aipay.BillList;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.Main;
import stubserver.StubServer;

/**
 * The learning beans' jobs. MeView opens LearnBeansFragment for students only, and this parent
 * edition refuses a student at login, so the test puts it on Main's stack as MeView does.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnBeansJobsTest {
	private StubServer server;
	private Main main;
	private LearnBeansFragment beans;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		main = TestEnv.login("parent1", "pass1");
		beans = new LearnBeansFragment();
		Bundle args = new Bundle();
		// The count goes in as a string, and the recharge test later expects the header to still
		// read "40".
		args.putString("lbCount", "40");
		beans.setArguments(args);
		main.addFragmentToStack(beans);
		// Requiring at least one bill means the list request has finished before any test body
		// runs.
		TestEnv.waitFor(() -> top() == beans && bills(beans).size() > 0);
	}

	private Fragment top() {
		// Pending transactions run first; otherwise a fragment just added or popped might not be
		// in the container yet.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static List<BillList.BillBean> bills(Fragment f) {
		List<BillList.BillBean> out = new ArrayList<>();
		// The beans screen and the monthly screen use different list ids, so the id is chosen by
		// the fragment's class.
		ListView list = (ListView) f.getView().findViewById(f instanceof LearnBeansFragment ? R.id.BillList : R.id.listview);
		// A null adapter gives an empty result instead of an exception, and items of any other
		// type are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof BillList.BillBean) {
				out.add((BillList.BillBean) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	@Test
	public void billsOfTheLast30DaysNewestFirst() {
		List<BillList.BillBean> shown = bills(beans);
		// Relies on the stub data holding exactly two bills for this account in the shown window.
		assertEquals(2, shown.size());
		assertEquals("兑换微课", shown.get(0).getTitle());
		assertEquals(50, shown.get(1).getAmount());
	}

	@Test
	public void monthlyBillsShowTheCurrentMonth() throws Exception {
		beans.getView().findViewById(R.id.moreText).performClick();
		// The yyyy-MM prefix of the current month, which each bill time is matched against.
		final String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		int expected = 0;
		// The expected count comes from the server's own data: bills of account 1001 whose time
		// starts with the current month.
		for (JsonElement e : server.data.getAsJsonObject("learningBeans").getAsJsonArray("bills")) {
			JsonObject b = e.getAsJsonObject();
			expected += "1001".equals(b.get("userId").getAsString()) && b.get("time").getAsString().startsWith(month) ? 1 : 0;
		}
		final int count = expected;
		// Waits for the monthly screen to be on top, at least one server call, and the list to
		// reach the expected size.
		TestEnv.waitFor(() -> top() instanceof MonthlyBillFragment && server.calls.size() > 0 && bills(top()).size() == count);
		// The pause and the extra wait let any later response land, so a list that changes after
		// first matching is still caught below.
		Thread.sleep(300);
		TestEnv.waitFor(() -> true);
		for (BillList.BillBean b : bills(top())) {
			assertTrue(b.getTime().startsWith(month));
		}
		assertEquals(count, bills(top()).size());
	}

	@Test
	public void rechargeStaysUnpaidAndTheCountDoesNotChange() throws Exception {
		beans.getView().findViewById(R.id.rechargeBtn).performClick();
		final Fragment pay = top();
		assertTrue(pay instanceof AipayFragment);
		((EditText) pay.getView().findViewById(R.id.recharge_amount)).setText("10");
		pay.getView().findViewById(R.id.recharge_btn).performClick();
		final String unpaid = main.getString(R.string.recharge_unpaid);
		// Waits until the status text equals the unpaid string from resources.
		TestEnv.waitFor(() -> unpaid.equals(((TextView) pay.getView().findViewById(R.id.recharge_status)).getText().toString()));
		JsonObject state = server.data.getAsJsonObject("learningBeans");
		// The last order in the array is the one just placed by this test.
		JsonObject order = state.getAsJsonArray("orders").get(state.getAsJsonArray("orders").size() - 1).getAsJsonObject();
		assertEquals(10, order.get("amount").getAsInt());
		assertFalse(order.get("paid").getAsBoolean());
		// The unpaid order leaves the server balance of account 1001 at 40.
		assertEquals(40, state.getAsJsonObject("balance").get("1001").getAsInt());
		pay.getView().findViewById(R.id.header_back).performClick();
		TestEnv.waitFor(() -> top() == beans);
		// After going back, the header still shows the count from the arguments.
		assertEquals("40", ((TextView) beans.getView().findViewById(R.id.beansCount)).getText().toString());
	}
}
