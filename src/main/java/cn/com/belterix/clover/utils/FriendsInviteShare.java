package cn.com.belterix.clover.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * Sends an invitation text through a sharing platform or by SMS. Results go to the handler:
 * SHARE_COMPLETED when a platform share finished, CLIENT_NOT_INSTALLED when the platform's client
 * is missing.
 */
public class FriendsInviteShare {

	public static final int SHARE_COMPLETED = -143;
	public static final int CLIENT_NOT_INSTALLED = -144;

	private final Activity activity;
	private final Handler handler;

	public FriendsInviteShare(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void sharePlat(String platform, String title, String msg) {
		Platform plat = ShareSDK.getPlatform(activity, platform);
		if (plat == null || !plat.isClientValid()) {
			handler.sendEmptyMessage(CLIENT_NOT_INSTALLED);
			return;
		}
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setTitle(title);
		sp.setText(msg);
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				handler.sendEmptyMessage(SHARE_COMPLETED);
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		plat.share(sp);
	}

	/** Opens the SMS editor with the text filled in. */
	public void shareSMS(String msg) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", msg);
		activity.startActivity(intent);
	}
}
