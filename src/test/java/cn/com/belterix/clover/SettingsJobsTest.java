/*
 * Drives the app's settings screens end to end under Robolectric against an in-process stub
 * server, checking both the screens and the server's JSON data. setUp snapshots the seeded users
 * and e-mails and notes the outbox length, and restore puts the snapshots back. Each test can
 * therefore change a password, mobile or address and still leave later tests their seeded logins.
 * Helpers log in and walk to the settings screen, press dialog buttons and read this test's newest
 * outbox message. Captchas, new passwords and verify links come straight from that outbox, so no
 * real SMS or mail is involved.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.SystemSettingsView;
import stubserver.StubServer;

/** The jobs of the "me" tab's settings: from Main's "me" tab through the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * Obtained from TestEnv.server() in setUp; the app under test changes its data, and the
	 * assertions read that data back.
	 */
	private StubServer server;
	private JsonArray seededUsers;
	private JsonObject seededEmails;
	/** The outbox's size when the test began: earlier tests' messages are not this test's. */
	private int outboxStart;
	private Main main;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		// The deep copies matter: the app changes the live objects in place, and a plain reference
		// would carry those changes into the snapshot that restore puts back.
		seededUsers = server.data.getAsJsonArray("users").deepCopy();
		seededEmails = server.data.getAsJsonObject("emails").deepCopy();
		// Any message before this index came from another test; sent() scans only from here to the
		// end.
		outboxStart = server.array("outbox").size();
	}

	/** Other test classes log in with the seeded passwords, names, mobiles and e-mails. */
	@After
	public void restore() {
		// add replaces the whole member, so the snapshot becomes the live data and the next setUp
		// copies it afresh.
		server.data.add("users", seededUsers);
		server.data.add("emails", seededEmails);
		// Emptied rather than restored, since noticeSwitchChangesTheServersConfig writes a config
		// for user 1001 into it.
		server.data.add("noticeConfigs", new JsonObject());
	}

	/** Logs in, opens the "me" tab and its settings button, as a user does. */
	private SystemSettingsView settings(String user, String password) throws Exception {
		// Kept in a field because several tests click Main's own views or follow the activities
		// Main starts later.
		main = TestEnv.login(user, password);
		main.findViewById(R.id.widget_footer_me).performClick();
		// A condition that is already true gives TestEnv.waitFor a single pass after the tab
		// switch, before the header's setting button is used; later tests use the same idiom.
		TestEnv.waitFor(() -> true);
		main.getHeaderView().getRivSetting().performClick();
		// TestEnv.next returns the activity that Main started, which is the settings screen.
		return TestEnv.next(main);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * On these form screens the header's operate text is the submit button.
	 */
	private static void confirm(Activity a) {
		a.findViewById(R.id.widget_header_tweet_text_operate).performClick();
	}

	/** Waits for a confirm dialog and presses its positive button. */
	private static void positive() throws Exception {
		// Waiting for the dialog alone is not enough: a list dialog can be the latest one and has
		// no positive button, so the layout must contain that button too.
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
	}

	/** This test's newest outbox message that carries key (a captcha, a password or a verify code), or null. */
	private JsonObject sent(String key) {
		JsonArray out = server.array("outbox");
		// Scans backwards so the newest match wins, and stops at outboxStart. For example, with
		// outboxStart 3 and six messages, only indexes 5, 4 and 3 are checked.
		for (int i = out.size() - 1; i >= outboxStart; i--) {
			if (out.get(i).getAsJsonObject().has(key)) {
				return out.get(i).getAsJsonObject();
			}
		}
		// Stays null until the server has sent such a message; waitFor conditions poll on this.
		return null;
	}

	private static void waitForToast(String text) throws Exception {
		// Before any toast the latest text is null, and text.equals(null) is false, so the wait
		// keeps polling.
		TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoutForgetsTheAccountAndOpensLoginWithTheName() throws Exception {
		SystemSettingsView settings = settings("parent1", "pass1");
		// The offline row is the logout action.
		settings.findViewById(R.id.view_settings_offline).performClick();
		TestEnv.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
		// The login screen receives the former user name under key_username.
		assertEquals("parent1", login.getStringExtra("key_username"));
		assertFalse(AppContext.getInstance().isLogin());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void clearCacheDeletesTheFoldersButCrashAfterConfirming() throws Exception {
		// The cache sits under the external storage's Clover folder; an image folder and a crash
		// folder are both seeded there.
		File root = new File(Environment.getExternalStorageDirectory(), "Clover");
		File image = new File(root, "image/a.jpg");
		File crash = new File(root, "crash/log.txt");
		// Two files of 2048 bytes each, 4096 bytes in all, which is why the size label is awaited
		// to start with "4".
		for (File f : new File[] {image, crash}) {
			f.getParentFile().mkdirs();
			java.nio.file.Files.write(f.toPath(), new byte[2048]);
		}
		SystemSettingsView settings = settings("parent1", "pass1");
		TestEnv.waitFor(() -> text(settings, R.id.view_settings_cache_size).startsWith("4"));
		settings.findViewById(R.id.ll_clear_cache).performClick();
		TestEnv.waitFor(() -> true);
		// The click alone deletes nothing; the files go only after the dialog is confirmed.
		assertTrue(image.exists());
		positive();
		// The whole image folder is removed, while the crash file survives. Even so, the label
		// then reads "0 B".
		TestEnv.waitFor(() -> !image.getParentFile().exists());
		assertTrue(crash.exists());
		assertEquals("0 B", text(settings, R.id.view_settings_cache_size));
	}

	@Test
	public void noticeSwitchChangesTheServersConfig() throws Exception {
		SystemSettingsView settings = settings("parent1", "pass1");
		settings.findViewById(R.id.view_settings_new_msg_remind).performClick();
		Activity notices = TestEnv.next(settings);
		CheckBox group = (CheckBox) notices.findViewById(R.id.view_group_msg);
		// Group notices start switched on for this user.
		assertTrue(group.isChecked());
		group.performClick();
		JsonObject configs = server.data.getAsJsonObject("noticeConfigs");
		// The click sends the whole config for user 1001: groupNotice turns false, while
		// soundRemind, checked next, stays true.
		TestEnv.waitFor(() -> configs.has("1001") && !configs.getAsJsonObject("1001").get("groupNotice").getAsBoolean());
		JsonObject config = configs.getAsJsonObject("1001");
		assertTrue(config.get("soundRemind").getAsBoolean());
		// The device's local notice settings must follow the server's change too.
		TestEnv.waitFor(() -> cn.com.belterix.clover.utils.NativeUtils.getInstance(notices).getNativeSettings() != null
				&& !cn.com.belterix.clover.utils.NativeUtils.getInstance(notices).getNativeSettings().isGroupNotice());
	}

	/** "My account" offers password, mobile and e-mail in a list: picks one. */
	private static Activity myAccount(SystemSettingsView settings, int which) {
		settings.findViewById(R.id.view_settings_my_account).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list)).performItemClick(null, which, which);
		return TestEnv.next(settings);
	}

	@Test
	public void changedMobileBecomesTheAccountsAfterTheSmsCode() throws Exception {
		SystemSettingsView settings = settings("parent1", "pass1");
		Activity sms = myAccount(settings, 1);
		assertEquals("修改手机号", text(sms, R.id.widget_header_title));
		type(sms, R.id.id_new_mobile, "13900000009");
		sms.findViewById(R.id.id_get_captcha).performClick();
		// The server "sends" the SMS captcha by writing it to the outbox, addressed to the new
		// number.
		TestEnv.waitFor(() -> sent("captcha") != null);
		assertEquals("13900000009", sent("captcha").get("to").getAsString());
		// The code the server generated is typed back, just as a user would copy it from the SMS.
		type(sms, R.id.id_sms_code_input, sent("captcha").get("captcha").getAsString());
		confirm(sms);
		TestEnv.waitFor(sms::isFinishing);
		// RESULT_OK tells the settings screen that the mobile changed, and the server now stores
		// the new number.
		assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
		assertEquals("13900000009", server.user("1001").get("mobile").getAsString());
	}

	/** Asks for the new e-mail address of the logged-in parent1 and opens the verification mail's link. */
	private void changeEmail(SystemSettingsView settings, String address) throws Exception {
		TestEnv.startChat();
		Activity mail = myAccount(settings, 2);
		assertEquals("修改邮箱", text(mail, R.id.widget_header_title));
		type(mail, R.id.id_new_email, address);
		confirm(mail);
		// The screen closes as soon as the request is accepted, before any mail is awaited.
		TestEnv.waitFor(mail::isFinishing);
		TestEnv.waitFor(() -> sent("verify") != null);
		assertEquals(address, sent("verify").get("to").getAsString());
		// Asking for the change does not alter the stored address; the old one stays until the
		// mail's link is opened.
		assertEquals("wangfang@example.com", server.data.getAsJsonObject("emails").get("1001").getAsString());
		// The link is opened with a plain HTTP request, as a mail reader would; a 200 answer means
		// the server accepted it.
		java.net.HttpURLConnection link = (java.net.HttpURLConnection) new java.net.URL(
				sent("verify").get("link").getAsString()).openConnection();
		assertEquals(200, link.getResponseCode());
	}

	/** parent1 logs in by user name: the confirmed address becomes the app's without a new login. */
	@Test
	public void changedEmailBecomesTheAccountsOnceTheMailsLinkIsOpened() throws Exception {
		changeEmail(settings("parent1", "pass1"), "fang@example.org");
		// The new address reaches the app's saved preferences without any new login.
		TestEnv.waitFor(() -> "fang@example.org".equals(AppContext.getSharedPreferenceUtils().getString(Constants.KEY_EMAIL)));
		assertEquals("fang@example.org", server.data.getAsJsonObject("emails").get("1001").getAsString());
	}

	/** parent1 logs in by his address: once the new one is confirmed he logs in again, by it alone. */
	@Test
	public void changedEmailOfAnAccountNamedByItIsTheNameForTheNewLogin() throws Exception {
		// Here the account's own e-mail address is used as the login name.
		changeEmail(settings("wangfang@example.com", "pass1"), "fang@example.org");
		// Once the address that named the login is replaced, Main starts the login screen.
		TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		final LoginView login = TestEnv.next(main);
		// The call count is noted so the wait below can tell when the server has answered the
		// old-address attempt.
		int before = server.calls.size();
		((EditText) login.findViewById(R.id.view_login_username)).setText("wangfang@example.com");
		((EditText) login.findViewById(R.id.view_login_password)).setText("pass1");
		login.findViewById(R.id.view_login_positive).performClick();
		// Waits until the server has seen the attempt and the button is enabled again, which means
		// the attempt has ended.
		TestEnv.waitFor(() -> server.calls.size() > before && login.findViewById(R.id.view_login_positive).isEnabled());
		// The old address no longer logs in, so nothing was started.
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
		((EditText) login.findViewById(R.id.view_login_username)).setText("fang@example.org");
		login.findViewById(R.id.view_login_positive).performClick();
		TestEnv.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The new address logs in as the same user, 1001.
		assertEquals("1001", AppContext.getInstance().getHost().getId());
	}

	@Test
	public void changedPasswordIsNeededForTheNextLogin() throws Exception {
		// parent2 is the user stored on the server under id 1004.
		SystemSettingsView settings = settings("parent2", "pass4");
		Activity passcode = myAccount(settings, 0);
		type(passcode, R.id.id_setting_passcode_old, "pass4");
		type(passcode, R.id.id_setting_passcode_new, "secret77");
		type(passcode, R.id.id_setting_passcode_new_confirm, "secret77");
		confirm(passcode);
		TestEnv.waitFor(passcode::isFinishing);
		assertEquals("secret77", server.user("1004").get("password").getAsString());
		// The password saved on the device is replaced as well.
		assertEquals("secret77", AppContext.getSharedPreferenceUtils().getString(Constants.KEY_PASSWORD));
		assertEquals(Main.class, TestEnv.login("parent2", "secret77").getClass());
	}

	@Test
	public void passwordChecksStopBeforeTheServer() throws Exception {
		SystemSettingsView settings = settings("parent2", "pass4");
		Activity passcode = myAccount(settings, 0);
		// The call count before the checks; it must not grow, which shows that all three cases are
		// refused on the device.
		int calls = server.calls.size();
		// The cases are a wrong old password, a new one that is too short, and a confirmation that
		// differs; each row ends with its expected toast.
		String[][] cases = {{"wrong", "secret77", "secret77", "原密码错误"},
				{"pass4", "abc", "abc", passcode.getString(R.string.warn_password_invalid_input)},
				{"pass4", "secret77", "secret78", passcode.getString(R.string.setting_passcode_no_same)}};
		for (String[] c : cases) {
			type(passcode, R.id.id_setting_passcode_old, c[0]);
			type(passcode, R.id.id_setting_passcode_new, c[1]);
			type(passcode, R.id.id_setting_passcode_new_confirm, c[2]);
			// Clearing the toasts keeps the previous case's message from satisfying this case's
			// assertion.
			ShadowToast.reset();
			confirm(passcode);
			TestEnv.waitFor(() -> true);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(calls, server.calls.size());
		// The server's password is still the seeded one.
		assertEquals("pass4", server.user("1004").get("password").getAsString());
	}

	/** The login screen's "clear" popup offers the reset, the only way to it. */
	private Activity openReset() throws Exception {
		TestEnv.server();
		// A fresh AppStart runs and opens the login screen, since no user is logged in at this
		// point.
		AppStart start = org.robolectric.Robolectric.buildActivity(AppStart.class).setup().get();
		LoginView login = TestEnv.next(start);
		login.findViewById(R.id.view_clear).performClick();
		// The clear button opens a popup window, which is found through the application's shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_copy_passcode_reset).performClick();
		return TestEnv.next(login);
	}

	private Activity passcodeReset(String account) throws Exception {
		Activity reset = openReset();
		type(reset, R.id.id_user_account, account);
		// The auth code is shown as plain text on the screen, so it is copied into the input.
		type(reset, R.id.id_input_auth_code, text(reset, R.id.id_auth_code));
		confirm(reset);
		// Which screen follows depends on the account: a mobile number opens the SMS screen, a
		// user name opens the choice between mail and SMS.
		TestEnv.waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
		return TestEnv.next(reset);
	}

	@Test
	public void resetBySmsCodeSendsANewPasswordThatLogsIn() throws Exception {
		// The account is given as parent1's seeded mobile number.
		Activity sms = passcodeReset("13800000001");
		assertEquals("13800000001", text(sms, R.id.id_phone));
		sms.findViewById(R.id.id_get_captcha).performClick();
		TestEnv.waitFor(() -> sent("captcha") != null);
		assertEquals("13800000001", sent("captcha").get("to").getAsString());
		type(sms, R.id.id_sms_code_input, sent("captcha").get("captcha").getAsString());
		confirm(sms);
		TestEnv.waitFor(() -> sent("password") != null);
		String password = sent("password").get("password").getAsString();
		// The server stored the same password it sent.
		assertEquals(password, server.user("1001").get("password").getAsString());
		// Confirming the dialog leads back to the login screen, where the sent password logs in.
		positive();
		assertEquals(LoginView.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Main.class, TestEnv.login("parent1", password).getClass());
	}

	@Test
	public void wrongSmsCodeKeepsThePassword() throws Exception {
		Activity sms = passcodeReset("13800000001");
		sms.findViewById(R.id.id_get_captcha).performClick();
		TestEnv.waitFor(() -> sent("captcha") != null);
		String code = sent("captcha").get("captcha").getAsString();
		// Picks a code that surely differs from the sent one: if "000000" was sent, "000001" is
		// typed, and otherwise "000000".
		type(sms, R.id.id_sms_code_input, code.equals("000000") ? "000001" : "000000");
		confirm(sms);
		waitForToast("验证码错误");
		// The password stays at its seeded value.
		assertEquals("pass1", server.user("1001").get("password").getAsString());
	}

	@Test
	public void resetByUserNameOffersTheMailThatGetsTheNewPassword() throws Exception {
		Activity pattern = passcodeReset("parent1");
		TextView byMail = (TextView) pattern.findViewById(R.id.reset_pattern_email);
		// The choice screen shows both the account's address and its mobile number.
		assertTrue(byMail.getText().toString().contains("wangfang@example.com"));
		assertTrue(text(pattern, R.id.reset_pattern_sms).contains("13800000001"));
		byMail.performClick();
		Activity mail = TestEnv.next(pattern);
		// Nothing is typed, because the mail screen already targets the account's own address.
		confirm(mail);
		TestEnv.waitFor(() -> sent("password") != null);
		assertEquals("wangfang@example.com", sent("password").get("to").getAsString());
		assertEquals(sent("password").get("password").getAsString(), server.user("1001").get("password").getAsString());
	}

	@Test
	public void unknownAccountStaysOnTheResetScreen() throws Exception {
		Activity reset = openReset();
		type(reset, R.id.id_user_account, "nobody");
		// The "x" prefix makes the code wrong. That check happens on the device, so its toast is
		// read at once, without waiting.
		type(reset, R.id.id_input_auth_code, "x" + text(reset, R.id.id_auth_code));
		confirm(reset);
		assertEquals(reset.getString(R.string.input_auth_code_fail), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.id_input_auth_code, text(reset, R.id.id_auth_code));
		confirm(reset);
		// With the right code, the server reports the unknown account and no next screen opens.
		waitForToast("该账号不存在");
		assertEquals(null, shadowOf(reset).peekNextStartedActivity());
	}

	private Activity accounts(SystemSettingsView settings) {
		settings.findViewById(R.id.view_settings_account_manager).performClick();
		return TestEnv.next(settings);
	}

	@Test
	public void addedAccountBecomesTheDefaultOne() throws Exception {
		SystemSettingsView settings = settings("parent1", "pass1");
		Activity accounts = accounts(settings);
		// At first only the logged-in account is saved.
		assertEquals(1, ((ListView) accounts.findViewById(R.id.accounts_list)).getAdapter().getCount());
		accounts.findViewById(R.id.accounts_add).performClick();
		Activity add = TestEnv.next(accounts);
		type(add, R.id.view_add_account_username, "parent2");
		type(add, R.id.view_add_account_password, "pass4");
		add.findViewById(R.id.tv_add_account).performClick();
		TestEnv.waitFor(accounts::isFinishing);
		// The account screen finishes with RESULT_OK once the added account is accepted.
		assertEquals(Activity.RESULT_OK, shadowOf(accounts).getResultCode());
		// Clearing the cached host makes getHost build it again, so the id checked comes from what
		// was saved.
		AppContext.getInstance().setHost(null);
		assertEquals("1004", AppContext.getInstance().getHost().getId());
		assertEquals("赵强", AppContext.getInstance().getHost().getName());
	}

	@Test
	public void addingTheSameOrAWrongAccountIsRefused() throws Exception {
		SystemSettingsView settings = settings("parent1", "pass1");
		Activity accounts = accounts(settings);
		accounts.findViewById(R.id.accounts_add).performClick();
		Activity add = TestEnv.next(accounts);
		// The cases are the account already logged in, and a known user with a wrong password;
		// each row ends with its expected toast.
		String[][] cases = {{"parent1", "pass1", add.getString(R.string.ex_username_add_duplicate)},
				{"parent2", "nope", add.getString(R.string.ex_login_failed_username_or_password_invalide)}};
		for (String[] c : cases) {
			type(add, R.id.view_add_account_username, c[0]);
			type(add, R.id.view_add_account_password, c[1]);
			add.findViewById(R.id.tv_add_account).performClick();
			waitForToast(c[2]);
		}
		// After both refusals the saved user id is still parent1's.
		assertEquals("1001", AppContext.getSharedPreferenceUtils().getString(Constants.KEY_USER_ID));
	}

	@Test
	public void switchingToAnotherSavedAccount() throws Exception {
		// parent2 is saved on this device by logging in once, then parent1 logs in.
		TestEnv.login("parent2", "pass4");
		SystemSettingsView settings = settings("parent1", "pass1");
		Activity accounts = accounts(settings);
		ListView list = (ListView) accounts.findViewById(R.id.accounts_list);
		assertEquals(2, list.getAdapter().getCount());
		// The list's order is not fixed, so parent2's row is looked up by user name.
		int other = "parent2".equals(((cn.com.belterix.clover.entity.Account) list.getAdapter().getItem(0)).getUsername()) ? 0 : 1;
		list.performItemClick(null, other, other);
		// Switching asks for confirmation first.
		positive();
		TestEnv.waitFor(accounts::isFinishing);
		// The saved user id becomes parent2's.
		assertEquals("1004", AppContext.getSharedPreferenceUtils().getString(Constants.KEY_USER_ID));
	}

	@Test
	public void englishIsShownAfterChoosingItAndChineseAfterChoosingChinese() throws Exception {
		SystemSettingsView settings = settings("parent1", "pass1");
		settings.findViewById(R.id.view_settings_language).performClick();
		Activity language = TestEnv.next(settings);
		language.findViewById(R.id.view_settings_languge_en_ln).performClick();
		assertTrue(language.isFinishing());
		// The choice is stored in AppContext at once, and Main then restarts the app through
		// AppStart.
		assertEquals("en", AppContext.getInstance().language);
		TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity start = TestEnv.next(main);
		assertEquals(AppStart.class, start.getClass());
		// Because the user is still logged in, AppStart goes straight to Main, for the same user.
		Activity restarted = TestEnv.next(start);
		assertEquals(Main.class, restarted.getClass());
		assertEquals("1001", AppContext.getInstance().getHost().getId());
		// Contacts pairs the server's groups with its English defaults and shows their members.
		ListView groups = ContactsJobsTest.contactsTab((Main) restarted);
		ContactsJobsTest.click(groups, ContactsJobsTest.row(groups, "班主任"));
		TestEnv.waitFor(() -> {
			android.support.v4.app.Fragment people = ((Main) restarted).getSupportFragmentManager().findFragmentByTag("SimpleListFragment");
			return people != null && people.getView() != null && ContactsJobsTest.row(
					(ListView) people.getView().findViewById(R.id.listview), "李老师") != null;
		});
		restarted.findViewById(R.id.widget_footer_me).performClick();
		TestEnv.waitFor(() -> true);
		// The "me" tab's header title now appears in English.
		assertEquals("Me", ((Main) restarted).getHeaderView().getTitleTv().getText().toString());
		((Main) restarted).getHeaderView().getRivSetting().performClick();
		SystemSettingsView again = TestEnv.next(restarted);
		// The settings screen names the current language.
		assertEquals("English", text(again, R.id.view_settings_language_tv));
		// Back to Chinese: Main comes again with its Chinese words.
		again.findViewById(R.id.view_settings_language).performClick();
		TestEnv.next(again).findViewById(R.id.view_settings_languge_ch_ln).performClick();
		TestEnv.waitFor(() -> shadowOf(restarted).peekNextStartedActivity() != null);
		// Two steps again: Main starts AppStart, and AppStart starts Main.
		Main chinese = (Main) TestEnv.next(TestEnv.next(restarted));
		chinese.findViewById(R.id.widget_footer_me).performClick();
		TestEnv.waitFor(() -> true);
		assertEquals("我", chinese.getHeaderView().getTitleTv().getText().toString());
	}

	@Test
	public void aboutShowsTheServersVersion() throws Exception {
		SystemSettingsView settings = settings("parent1", "pass1");
		settings.findViewById(R.id.view_settings_about_fleaf).performClick();
		Activity about = TestEnv.next(settings);
		about.findViewById(R.id.about_update_introduce).performClick();
		Activity intro = TestEnv.next(about);
		// The expected version is read from the stub server's own data.
		String version = server.data.getAsJsonObject("version").get("version").getAsString();
		// The update page's title ends with the server's version.
		TestEnv.waitFor(() -> text(intro, R.id.title).endsWith(version));
		assertNotNull(text(intro, R.id.info));
	}

	@Test
	public void profilePageChangesTheNameOnTheServerAndOnMe() throws Exception {
		settings("parent1", "pass1");
		// The user row on the "me" tab opens the profile page as a fragment inside Main.
		main.findViewById(R.id.view_settings_user).performClick();
		TestEnv.waitFor(() -> true);
		android.support.v4.app.Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		android.view.View v = page.getView();
		// Waiting for the mobile number to appear shows that the profile has been loaded from the
		// server.
		TestEnv.waitFor(() -> "13800000001".equals(((EditText) v.findViewById(R.id.perfect_info_mobile)).getText().toString()));
		((EditText) v.findViewById(R.id.perfect_info_name)).setText("王芳芳");
		((EditText) v.findViewById(R.id.perfect_info_district)).setText("海淀区");
		// Choosing female is stored on the server as sex "2".
		v.findViewById(R.id.perfect_info_female).performClick();
		v.findViewById(R.id.perfect_info_save).performClick();
		// Saving removes the page from Main.
		TestEnv.waitFor(() -> !page.isAdded());
		JsonObject u = server.user("1001");
		assertEquals("王芳芳", u.get("name").getAsString());
		assertEquals("海淀区", u.get("district").getAsString());
		assertEquals("2", u.get("sex").getAsString());
		// The "me" tab shows the new name.
		assertEquals("王芳芳", text(main, R.id.view_settings_username));
	}

	@Test
	public void classCardShowsTheClassCodeAsQr() throws Exception {
		settings("parent1", "pass1");
		// The class code row opens a card activity from Main.
		main.findViewById(R.id.view_settings_class_code_ll).performClick();
		Activity card = TestEnv.next(main);
		TestEnv.waitFor(() -> card.findViewById(R.id.iv_code) != null);
		android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) card
				.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		// The QR image's pixels are copied out and decoded with ZXing's reader, through a
		// HybridBinarizer.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String decoded = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
				new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
						qr.getWidth(), qr.getHeight(), px)))).getText();
		// The decoded text must contain the class code; on failure, the decoded text is shown as
		// the assertion message.
		assertTrue(decoded, decoded.contains("300101"));
	}
}
