package cn.com.belterix.clover.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.view.Main;

/**
 * Status-bar notifications for incoming messages. Sound and vibration follow the host's
 * notification settings.
 */
public class NotificationUtils {

	private static final String CHANNEL_ID = "messages";
	/** Id of the notification for messages that arrive while online. */
	private static final int ID_MESSAGE = 30;
	/** Id of the notification for messages fetched after being offline. */
	private static final int ID_OFFLINE = 31;

	/** Notifies one message that arrived while the app was connected. */
	public static void showNotification(Context context, XmppMsg xMsg) {
		showMsgState(ID_MESSAGE, xMsg.getMessage(), mainIntent(context), context);
	}

	/** Notifies a message received from the offline store. */
	public static void showOfflineNotification(Context context, XmppMsg xMsg) {
		showMsgState(ID_OFFLINE, xMsg.getMessage(), mainIntent(context), context);
	}

	/** Shows (or replaces) notification id with the text; a tap starts intent. */
	public static void showMsgState(int id, String msg, Intent intent, Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			if (nm.getNotificationChannel(CHANNEL_ID) == null) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getApplicationInfo().loadLabel(context.getPackageManager()),
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(msg)
				.setTicker(msg)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		int defaults = 0;
		NativeSetting setting = NativeUtils.getInstance(context).getNativeSettings();
		if (setting == null || setting.getIsSoundRemind()) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (setting == null || setting.isVibrationRemind()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setDefaults(defaults);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(id, builder.build());
	}

	private static Intent mainIntent(Context context) {
		Intent intent = new Intent(context, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
}
