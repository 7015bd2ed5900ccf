package cn.com.belterix.clover.common;

/**
 * Actions a chat row hands to its InputAcitonListener. ACTION_1 plays a voice message
 * (args: message, position), ACTION_3 opens or downloads a file message (args: message).
 */
public enum InputAction {
	ACTION_1,
	ACTION_3,
	ACTION_JUMP_GROUP_FILE,
	ACTION_JUMP_GROUP_ALBUM,
	ACTION_JUMP_GROUP_NOTICE
}
