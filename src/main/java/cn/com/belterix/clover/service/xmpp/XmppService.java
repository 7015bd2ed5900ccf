package cn.com.belterix.clover.service.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import cn.com.belterix.clover.service.xmpp.LoginObservable.LoginStatus;
import cn.com.belterix.clover.service.xmpp.filter.MessageFilter;
import cn.com.belterix.clover.service.xmpp.listener.MessageListener;
import cn.com.belterix.clover.service.xmpp.listener.XmppConnectionListener;

import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.XMPPConnection;

/**
 * The service that keeps the chat connection: on each start it connects and logs in (unless it
 * is logged in), registers the {@link MessageListener} and {@link XmppConnectionListener} on the
 * connection, and tries again with growing pauses when that fails or the connection breaks. All
 * of it runs on the service's own thread. Subclasses give the account to log in with.
 */
public abstract class XmppService extends Service {

	private HandlerThread thread;
	private Handler handler;
	private XmppDbEngine dbEngine;
	private ListenerManager listenerManager;
	private LoginTrack loginTrack;
	private LoginTask loginTask;

	/** The account to log in with: {user, password}; null when no one is logged in to the app. */
	protected abstract String[] getLoginAccount();

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread("xmpp-service");
		thread.start();
		handler = new Handler(thread.getLooper());
		dbEngine = XmppDbTool.getInstance(this);
		listenerManager = new ListenerManager();
		loginTrack = new LoginTrack();
		loginTask = new LoginTask();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		loginTrack.exec();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		loginTrack.canceltExec();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listenerManager.removeAllListenner();
				XmppConnectTool.getInstance(XmppService.this).closeConnection();
				LoginObservable.getInstance().setCurStatus(LoginStatus.NONE);
			}
		});
		thread.quitSafely();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public XmppDbEngine getDbEngine() {
		return dbEngine;
	}

	public ListenerManager getListenerManager() {
		return listenerManager;
	}

	public LoginTrack getLoginTrack() {
		return loginTrack;
	}

	public LoginTask getLoginTask() {
		return loginTask;
	}

	/** Puts the service's listeners on a connection and takes them off again. */
	public class ListenerManager {

		private final MessageListener messageListener = new MessageListener(XmppService.this);
		private final XmppConnectionListener connectionListener = new XmppConnectionListener(XmppService.this);
		private XMPPConnection connection;

		/** Moves the listeners to connection (from the one they were on). */
		public synchronized void addAllListener(XMPPConnection connection) {
			removeAllListenner();
			connection.addPacketListener(messageListener, new MessageFilter());
			connection.addConnectionListener(connectionListener);
			this.connection = connection;
		}

		public synchronized void removeAllListenner() {
			if (connection != null) {
				connection.removePacketListener(messageListener);
				connection.removeConnectionListener(connectionListener);
				connection = null;
			}
		}
	}

	/** Schedules the login tries on the service's thread; cancelled, it runs none until the next start. */
	public class LoginTrack {

		private volatile boolean cancelled;

		/** Runs a login try now (again allowed after a cancel). */
		public void exec() {
			cancelled = false;
			loginTask.resetDelay();
			handler.removeCallbacks(loginTask);
			handler.post(loginTask);
		}

		void execDelayed(long delay) {
			if (!cancelled) {
				handler.removeCallbacks(loginTask);
				handler.postDelayed(loginTask, delay);
			}
		}

		/** Drops the waiting tries, e.g. when this account logged in elsewhere. */
		public void canceltExec() {
			cancelled = true;
			handler.removeCallbacks(loginTask);
			LoginObservable.getInstance().setCurStatus(LoginStatus.NONE);
		}

		boolean isCancelled() {
			return cancelled;
		}
	}

	/** One login try: connect, put the listeners on, log in; on failure a later try. */
	public class LoginTask implements Runnable {

		private static final long FIRST_DELAY = 5000;
		private static final long MAX_DELAY = 60000;
		private long delay = FIRST_DELAY;

		void resetDelay() {
			delay = FIRST_DELAY;
		}

		@Override
		public void run() {
			if (loginTrack.isCancelled()) {
				return;
			}
			XmppConnectTool tool = XmppConnectTool.getInstance(XmppService.this);
			if (tool.isAuthenticated()) {
				LoginObservable.getInstance().setCurStatus(LoginStatus.SUCCESS);
				return;
			}
			String[] account = getLoginAccount();
			if (account == null) {
				LoginObservable.getInstance().setCurStatus(LoginStatus.NONE);
				return;
			}
			LoginObservable.getInstance().setCurStatus(LoginStatus.LOGINING);
			try {
				XMPPConnection connection = tool.connect();
				// before the login, so the offline messages sent right after it are heard
				listenerManager.addAllListener(connection);
				tool.login(account[0], account[1]);
				resetDelay();
				LoginObservable.getInstance().setCurStatus(LoginStatus.SUCCESS);
			} catch (Exception e) {
				LogUtils.e("xmpp login failed: " + e.getMessage());
				listenerManager.removeAllListenner();
				tool.closeInvalidConnection();
				LoginObservable.getInstance().setCurStatus(LoginStatus.FAILED);
				startReconnectionThread();
			}
		}

		/** Tries again after a pause that doubles each time (5 s up to 1 min). */
		public void startReconnectionThread() {
			LoginObservable.getInstance().setCurStatus(LoginStatus.FAILED);
			long wait = delay;
			delay = Math.min(delay * 2, MAX_DELAY);
			loginTrack.execDelayed(wait);
		}
	}
}
