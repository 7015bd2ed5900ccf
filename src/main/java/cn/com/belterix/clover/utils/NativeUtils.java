package cn.com.belterix.clover.utils;

import android.content.Context;
import android.net.Uri;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.NativeSetting;

import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;

/**
 * Per-device state that the app and its chat service share: the current host, its chat account,
 * the REST host and the host's notification settings (kept in memory, read from the clover
 * database when not yet loaded).
 */
public class NativeUtils {

	private static NativeUtils instance;

	private final Context context;
	private NativeSetting nativeSetting;
	private String mainHost;

	private NativeUtils(Context context) {
		this.context = context;
	}

	/** A null context means the application. */
	public static synchronized NativeUtils getInstance(Context context) {
		if (instance == null) {
			Context app = AppContext.getInstance();
			instance = new NativeUtils(app != null ? app : context.getApplicationContext());
		}
		return instance;
	}

	public ContactItem getHost() {
		return AppContext.getInstance().getHost();
	}

	/**
	 * The chat account of the host, "uid@domain", the owner id of its stored messages. The domain
	 * is the "xmpp_domain" entry of the "setting" preferences, else the system property
	 * "clover.xmpp.domain", else the host name of the REST base URL; null without a host.
	 */
	public String getXmppAccountId() {
		ContactItem host = getHost();
		if (host == null || host.getId() == null) {
			return null;
		}
		String domain = getXmppDomain();
		return domain == null || domain.isEmpty() ? host.getId() : host.getId() + "@" + domain;
	}

	private String getXmppDomain() {
		String domain = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("xmpp_domain", null);
		if (domain == null || domain.isEmpty()) {
			domain = System.getProperty("clover.xmpp.domain");
		}
		if (domain == null || domain.isEmpty()) {
			String base = mainHost != null ? mainHost : SettingManager.getBaseUrl();
			domain = base == null ? null : Uri.parse(base).getHost();
		}
		return domain;
	}

	/** Remembers the REST host the app runs against. */
	public void setMainHost(String host) {
		this.mainHost = host;
	}

	public synchronized void setNativeSetting(NativeSetting setting) {
		this.nativeSetting = setting;
	}

	/** The host's settings, or null when none was ever saved. */
	public synchronized NativeSetting getNativeSettings() {
		ContactItem host = getHost();
		if (host == null) {
			return nativeSetting;
		}
		if (host.getId() == null) {
			return null;
		}
		if (nativeSetting == null || !host.getId().equals(nativeSetting.getUserId())) {
			try {
				nativeSetting = DbManager.getCloverDbUtils(context).findById(NativeSetting.class, host.getId());
			} catch (Exception e) {
				nativeSetting = null;
				LogUtils.e(e.getMessage());
			}
		}
		return nativeSetting;
	}
}
