package cn.com.belterix.clover.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * The signed-in user's notification settings: sound and vibration, and which kinds of message
 * are notified. Stored on the device, one row per user id; the server's notice config arrives in
 * the same shape.
 */
public class NativeSetting {

	@Id
	private String userId;
	private boolean soundRemind;
	private boolean vibrationRemind;
	/** notices of class notes (tweets) */
	private boolean tweet;
	private boolean infoNotice;
	private boolean groupNotice;
	private boolean weiKeNotice;
	private boolean homeWorkNotice;
	private boolean examNotice;
	private boolean atMeNotice;

	public NativeSetting() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isSoundRemind() {
		return soundRemind;
	}

	/** The same as {@link #isSoundRemind()}. */
	public boolean getIsSoundRemind() {
		return soundRemind;
	}

	public void setIsSoundRemind(boolean soundRemind) {
		this.soundRemind = soundRemind;
	}

	public boolean isVibrationRemind() {
		return vibrationRemind;
	}

	public void setIsVibrationRemind(boolean vibrationRemind) {
		this.vibrationRemind = vibrationRemind;
	}

	public boolean isTweet() {
		return tweet;
	}

	/** The same as {@link #isTweet()}. */
	public boolean isTweenNotice() {
		return tweet;
	}

	public void setIsTweet(boolean tweet) {
		this.tweet = tweet;
	}

	public boolean isInfoNotice() {
		return infoNotice;
	}

	public void setInfoNotice(boolean infoNotice) {
		this.infoNotice = infoNotice;
	}

	public boolean isGroupNotice() {
		return groupNotice;
	}

	public void setGroupNotice(boolean groupNotice) {
		this.groupNotice = groupNotice;
	}

	public boolean isWeiKeNotice() {
		return weiKeNotice;
	}

	public void setWeiKeNotice(boolean weiKeNotice) {
		this.weiKeNotice = weiKeNotice;
	}

	public boolean isHomeWorkNotice() {
		return homeWorkNotice;
	}

	public void setHomeWorkNotice(boolean homeWorkNotice) {
		this.homeWorkNotice = homeWorkNotice;
	}

	public boolean isExamNotice() {
		return examNotice;
	}

	public void setExamNotice(boolean examNotice) {
		this.examNotice = examNotice;
	}

	public boolean isAtMeNotice() {
		return atMeNotice;
	}

	public void setAtMeNotice(boolean atMeNotice) {
		this.atMeNotice = atMeNotice;
	}
}
