package cn.com.belterix.clover.utils;

/**
 * Flags shared between the activity (event) screens.
 */
public class ActivityConstant {

	/** Set when a comment on an activity was published, so the list can reload. */
	public static boolean publishCommentSucceed = false;
}
