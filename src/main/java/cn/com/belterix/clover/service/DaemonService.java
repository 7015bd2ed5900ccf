package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppChatService;

/**
 * Keeps the chat service running while a user is logged in, also after the main screen has
 * closed (Main sends ACTION_SERVICE_ON_DESTROY). It stops itself on logout.
 */
public class DaemonService extends Service {

	private static final String ACTION_LOGOUT = "action.main.logout";

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_LOGOUT.equals(intent.getAction())) {
				stopSelf();
			} else {
				keepChatAlive();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_SERVICE_ON_DESTROY);
		filter.addAction(ACTION_LOGOUT);
		// Both broadcasts are sent to this package only.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		keepChatAlive();
		return START_STICKY;
	}

	/** Starts the chat service when a user is logged in (starting it again does no harm). */
	private void keepChatAlive() {
		if (AppContext.getInstance().isLogin()) {
			startService(new Intent(this, XmppChatService.class));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
