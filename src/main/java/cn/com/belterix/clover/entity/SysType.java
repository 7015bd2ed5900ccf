/*
 * Links each kind of system message to the text the server sends in a message's "sysType" field.
 * The text is held in sysTypeValue and read through getSysTypeValue.
 */
package cn.com.belterix.clover.entity;

/**
 * Kinds of system message pushed over XMPP; the value is the "sysType" text that a message
 * carries.
 */
public enum SysType {
	/**
	 * Look up a constant by comparing getSysTypeValue with the received text, not with valueOf.
	 * The constant names are upper case and differ from the values.
	 */
	APPLY_FAIL("apply_fail"),
	APPLY_SUCCESS("apply_success"),
	APP_MSG("app_msg"),
	CHANGE_PASSWORD("change_password"),
	CLASS_REMOVE("class_remove"),
	EXAM_REMIND("exam_remind"),
	FEED_DEL("feed_del"),
	FRIEND_REMOVE("friend_remove"),
	GIFT_SEND_OUT("gift_send_out"),
	GROUP_MEM_EXIT("group_mem_exit"),
	GROUP_MEM_REMOVE("group_mem_remove"),
	/**
	 * This constant is named GROUP_MEN_ADD, while its value is "group_mem_add".
	 */
	GROUP_MEN_ADD("group_mem_add"),
	GROUP_NAME_CHANGE("group_name_change"),
	GROUP_REMOVE("group_remove"),
	HOMEWORK_CORRECTED("homework_corrected"),
	HOMEWORK_REMIND("homework_remind"),
	LETTER("letter"),
	MAIL_CHANGE("mail_change"),
	NEW_APPLY("new_apply"),
	NEW_CALL_ME("new_call_me"),
	NEW_CLASS_ALBUM("new_class_album"),
	NEW_CLASS_FILE("new_class_file"),
	NEW_COMMENT("new_comment"),
	NEW_EXAM("new_exam"),
	NEW_FEED("new_feed"),
	NEW_GROUP_ALBUM("new_group_album"),
	NEW_GROUP_FILE("new_group_file"),
	NEW_GROUP_NOTICE("new_group_notice"),
	NEW_HOMEWORK("new_homework"),
	NEW_LIKE("new_like"),
	NEW_MICRO("new_micro"),
	NEW_NOTICE("new_notice"),
	NEW_PM("new_pm"),
	NEW_RELATIVE("new_relative"),
	NEW_REPLY("new_reply"),
	NEW_SHARE("new_share"),
	NOTICE_RECEIPT("notice_receipt"),
	SCORE_PUBLISH("score_publish"),
	USER_REMOVED("user_removed");

	/**
	 * The value is final and set once by the constructor, so each constant's text never changes.
	 */
	private final String sysTypeValue;

	SysType(String sysTypeValue) {
		this.sysTypeValue = sysTypeValue;
	}

	public String getSysTypeValue() {
		return sysTypeValue;
	}
}
