package cn.com.belterix.clover.manager.dto;

/**
 * Privacy values as the server takes them. The server numbers the choices as the app's radio
 * groups do (0 the whole school, 1 classmates and friends, 2 friends only, 3 only the user), so
 * a loaded setting can be shown as it comes; what differs is what a role may choose.
 */
public class PrivacySettingDTO {

	private static final int CLASSMATES_FRIENDS = 1;
	private static final int FRIENDS_ONLY = 2;

	/**
	 * The server value for the app's choice. Parents have no friends list, so "friends only"
	 * becomes "classmates and friends" for them.
	 */
	public static int privacyValueNative2Server(int nativeValue, String role) {
		if ("parent".equals(role) && nativeValue == FRIENDS_ONLY) {
			return CLASSMATES_FRIENDS;
		}
		return nativeValue;
	}
}
