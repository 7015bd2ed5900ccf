package cn.com.belterix.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Single sign-on through an account that the school's own authenticator put on the device. The
 * account must carry the given key in its user data; without such an account nothing is returned.
 */
public class AuthUtils {

	/** Account type of the school authenticator. */
	public static final String ACCOUNT_TYPE = "cn.com.belterix.account";
	/** User data field holding the key the account was authorised with. */
	private static final String DATA_AUTH_KEY = "auth_key";

	/**
	 * The user name and password ("key_username", "key_password") of the first account of
	 * ACCOUNT_TYPE whose stored key equals authKey, or null when there is none.
	 */
	public static Map<String, String> checkAuthAccount(Context context, String authKey) {
		if (context == null || authKey == null || authKey.length() == 0) {
			return null;
		}
		try {
			AccountManager am = AccountManager.get(context);
			for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
				if (!authKey.equals(am.getUserData(account, DATA_AUTH_KEY))) {
					continue;
				}
				String password = am.getPassword(account);
				if (password == null) {
					continue;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("key_username", account.name);
				map.put("key_password", password);
				return map;
			}
		} catch (SecurityException e) {
			// No right to read accounts: no sign-on.
		}
		return null;
	}
}
