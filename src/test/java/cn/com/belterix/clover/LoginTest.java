/*
 * Robolectric tests of the login flow against the StubServer. openLogin starts AppStart, checks
 * that it forwards to LoginView, and builds that activity from the same intent; type fills in both
 * fields and presses the login button. The tests cover a successful login, a wrong password, a
 * refused teacher account and the forgotten-password link.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.PasscodeResetActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
	}

	private LoginView openLogin() {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		// With no saved login, AppStart must forward to LoginView, or the assertion fails.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginView.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginView.class, next).setup().get();
	}

	private void type(LoginView login, String user, String password) {
		((EditText) login.findViewById(R.id.view_login_username)).setText(user);
		((EditText) login.findViewById(R.id.view_login_password)).setText(password);
		login.findViewById(R.id.view_login_positive).performClick();
	}

	@Test
	public void loginOpensMainAndSavesTheAccount() throws Exception {
		final LoginView login = openLogin();
		type(login, "parent1", "pass1");
		// Peeking leaves the intent in place for the getNextStartedActivity check below.
		TestEnv.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		AppContext app = AppContext.getInstance();
		assertTrue(app.isLogin());
		assertEquals("1001", app.getHost().getId());
		assertEquals("王芳", app.getHost().getName());
	}

	@Test
	public void wrongPasswordStaysOnLogin() throws Exception {
		final LoginView login = openLogin();
		// Records the call count so the wait can tell that a login request was actually sent.
		int before = server.calls.size();
		type(login, "parent1", "wrong");
		// Re-enabled inputs signal that the failed response has been handled.
		TestEnv.waitFor(() -> server.calls.size() > before
				&& login.findViewById(R.id.view_login_positive).isEnabled()
				&& login.findViewById(R.id.view_login_username).isEnabled());
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
		assertTrue(!AppContext.getInstance().isLogin());
	}

	@Test
	public void aTeacherRefusedHereIsNotLoggedInAtTheNextStart() throws Exception {
		final LoginView login = openLogin();
		type(login, "teacher1", "pass2");
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
		// Calling openLogin again asserts that AppStart still forwards to LoginView, meaning the
		// refused teacher was not kept logged in.
		openLogin();
	}

	@Test
	public void forgotStartsThePasswordReset() throws Exception {
		LoginView login = openLogin();
		// No wait is used, so the reset activity must be started directly by the click.
		login.findViewById(R.id.view_login_forget_password).performClick();
		assertEquals(PasscodeResetActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
