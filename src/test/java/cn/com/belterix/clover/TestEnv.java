package cn.com.belterix.clover;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server and prosody once, points the app's settings at them, and waits for work. */
public final class TestEnv {
	private static StubServer server;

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
		reset();
		return server;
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

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
