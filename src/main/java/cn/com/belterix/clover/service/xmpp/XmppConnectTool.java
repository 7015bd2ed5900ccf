package cn.com.belterix.clover.service.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.utils.NativeUtils;

import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Holds the app's one XMPP connection (Smack). The server comes from the app's settings: host
 * "xmpp_host" and port "xmpp_port" of the "setting" preferences, else the system properties
 * "clover.xmpp.host" / "clover.xmpp.port", else the REST base URL's host and 5222; the domain is
 * that of the host's chat account (see NativeUtils.getXmppAccountId). No TLS, SASL PLAIN. Its
 * calls do network I/O: call them off the main thread.
 */
public class XmppConnectTool {

	public static final int DEFAULT_PORT = 5222;
	/** The resource of every login: a second login of the same user ends the first (conflict). */
	private static final String RESOURCE = "mobile";
	private static final String SETTING_FILE = "setting";

	private static XmppConnectTool instance;

	private final Context context;
	private volatile XMPPConnection connection;

	static {
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
	}

	private XmppConnectTool(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized XmppConnectTool getInstance(Context context) {
		if (instance == null) {
			instance = new XmppConnectTool(context);
		}
		return instance;
	}

	/** The connected connection: the current one, else a new one to the set server. */
	public synchronized XMPPConnection connect() throws XMPPException {
		XMPPConnection c = connection;
		if (c != null && c.isConnected()) {
			return c;
		}
		String host = getHost();
		if (TextUtils.isEmpty(host)) {
			throw new XMPPException("no chat server set");
		}
		String domain = getDomain(host);
		ConnectionConfiguration config = new ConnectionConfiguration(host, getPort(), domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		config.setCompressionEnabled(false);
		// reconnection is the chat service's (XmppService.LoginTask)
		config.setReconnectionAllowed(false);
		c = new XMPPConnection(config);
		c.connect();
		connection = c;
		return c;
	}

	/** Logs the connected connection in as user (the user id) with its password. */
	public void login(String user, String password) throws XMPPException {
		XMPPConnection c = connection;
		if (c == null || !c.isConnected()) {
			throw new XMPPException("not connected");
		}
		if (!c.isAuthenticated()) {
			c.login(user, password, RESOURCE);
		}
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public boolean isAuthenticated() {
		XMPPConnection c = connection;
		return c != null && c.isConnected() && c.isAuthenticated();
	}

	/** The chat manager of the logged-in connection; null when there is none. */
	public ChatManager getChatManager() {
		XMPPConnection c = connection;
		return c != null && c.isConnected() && c.isAuthenticated() ? c.getChatManager() : null;
	}

	/**
	 * Closes the connection (logging out); its listeners hear connectionClosed. The connection is
	 * forgotten first, so a listener that closes again does nothing.
	 */
	public void closeConnection() {
		XMPPConnection c;
		synchronized (this) {
			c = connection;
			connection = null;
		}
		if (c != null && c.isConnected()) {
			try {
				c.disconnect();
			} catch (Exception e) {
				LogUtils.e("closeConnection: " + e.getMessage());
			}
		}
	}

	/** Drops a connection that broke (its socket is gone) and frees what it holds. */
	public void closeInvalidConnection() {
		XMPPConnection c;
		synchronized (this) {
			c = connection;
			connection = null;
		}
		if (c != null) {
			try {
				c.disconnect();
			} catch (Exception e) {
				// already broken
			}
		}
	}

	private SharedPreferences settings() {
		return context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
	}

	private String getHost() {
		Object host = settings().getAll().get("xmpp_host");
		String value = host == null ? null : host.toString();
		if (TextUtils.isEmpty(value)) {
			value = System.getProperty("clover.xmpp.host");
		}
		if (TextUtils.isEmpty(value)) {
			String base = SettingManager.getBaseUrl();
			value = base == null ? null : Uri.parse(base).getHost();
		}
		return value;
	}

	private int getPort() {
		Object port = settings().getAll().get("xmpp_port");
		String value = port == null ? null : port.toString();
		if (TextUtils.isEmpty(value)) {
			value = System.getProperty("clover.xmpp.port");
		}
		if (!TextUtils.isEmpty(value)) {
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				LogUtils.e("bad xmpp port: " + value);
			}
		}
		return DEFAULT_PORT;
	}

	/** The domain of the host's account ("uid@domain"); the server's host when it has none. */
	private String getDomain(String host) {
		String account = NativeUtils.getInstance(context).getXmppAccountId();
		int at = account == null ? -1 : account.indexOf('@');
		return at < 0 ? host : account.substring(at + 1);
	}
}
