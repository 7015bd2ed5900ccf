package cn.com.belterix.clover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server and prosody once, points the app's settings at them, and waits for work. */
public final class TestEnv {
	private static StubServer server;
	/** The app (one a test) whose start the process state was last reset for. */
	private static Object resetFor;

	private TestEnv() {
	}

	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			Process p = new ProcessBuilder("bash", "stubs/xmpp/setup.sh", "localhost")
					.redirectOutput(ProcessBuilder.Redirect.INHERIT)
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("prosody did not start");
			}
			server = new StubServer();
		}
		System.setProperty("clover.base.url", server.baseUrl());
		System.setProperty("clover.xmpp.host", "127.0.0.1");
		System.setProperty("clover.xmpp.port", "5222");
		System.setProperty("clover.xmpp.domain", "localhost");
		if (resetFor != org.robolectric.RuntimeEnvironment.getApplication()) {
			resetFor = org.robolectric.RuntimeEnvironment.getApplication();
			reset();
		}
		return server;
	}

	private static final java.util.List<org.robolectric.android.controller.ServiceController<?>> SERVICES =
			new java.util.ArrayList<>();

	/** Runs the services that the app asked for (and those they ask for), then waits for chat's login. */
	@SuppressWarnings("unchecked")
	public static void startChat() throws Exception {
		Intent intent;
		while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends android.app.Service> type = (Class<? extends android.app.Service>)
					Class.forName(intent.getComponent().getClassName());
			SERVICES.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
		}
		waitFor(() -> cn.com.belterix.clover.service.xmpp.LoginObservable.getInstance().getCurStatus()
				== cn.com.belterix.clover.service.xmpp.LoginObservable.LoginStatus.SUCCESS);
	}

	/** Static caches of one app process that a new test's app must not inherit. */
	private static final String[][] SINGLETONS = {
			{"com.tools.SharedPreferenceUtils", "INSTANCES"},
			{"com.lidroid.xutils.db.DbManager", "DBS"},
			{"cn.com.belterix.clover.common.BeanFactoryProxy", "BEANS"},
			{"cn.com.belterix.clover.utils.NativeUtils", "instance"},
	};

	/** Forgets the previous test's process state, as a fresh app start would. */
	public static void reset() throws Exception {
		// The previous test's chat stops retrying and its connection closes, as its process would end.
		for (org.robolectric.android.controller.ServiceController<?> service : SERVICES) {
			if (service.get() instanceof cn.com.belterix.clover.service.xmpp.XmppService) {
				java.lang.reflect.Field track = cn.com.belterix.clover.service.xmpp.XmppService.class.getDeclaredField("loginTrack");
				track.setAccessible(true);
				Object loginTrack = track.get(service.get());
				java.lang.reflect.Method cancel = loginTrack.getClass().getDeclaredMethod("canceltExec");
				cancel.setAccessible(true);
				cancel.invoke(loginTrack);
				cn.com.belterix.clover.service.xmpp.XmppConnectTool.getInstance(service.get()).closeConnection();
			}
		}
		SERVICES.clear();
		com.sslcs.multiselectalbum.Bimp.clearRecords();
		for (String[] s : SINGLETONS) {
			java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			Object v = f.get(null);
			if (v instanceof java.util.Map) {
				((java.util.Map<?, ?>) v).clear();
			} else {
				f.set(null, null);
			}
		}
	}

	/** Starts the app at its launcher, logs in on the login screen and opens Main, as a user does. */
	public static Main login(String user, String password) throws Exception {
		server();
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		final LoginView login = Robolectric.buildActivity(LoginView.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.view_login_username)).setText(user);
		((EditText) login.findViewById(R.id.view_login_password)).setText(password);
		login.findViewById(R.id.view_login_positive).performClick();
		// The started list is the app's: it may still hold screens of a user before (a camera, the
		// launcher's Main). Main is built once the login screen has closed on starting it.
		waitFor(() -> login.isFinishing());
		Intent started = null;
		for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && Main.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		Main main = Robolectric.buildActivity(Main.class, started).setup().get();
		waitFor(() -> true);
		return main;
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (java.util.ConcurrentModificationException e) {
				// The stub server changed the state being read: read it again.
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
