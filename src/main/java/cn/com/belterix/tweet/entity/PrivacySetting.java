package cn.com.belterix.tweet.entity;

import java.io.Serializable;

/**
 * Who may see the user's space (spacePrivacy) and whose chat messages the user receives
 * (messagePrivacy), each as the app's choice index: 0 the whole school, 1 classmates and
 * friends, 2 friends only, 3 only the user.
 */
public class PrivacySetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private int spacePrivacy;
	private int messagePrivacy;

	public int getSpacePrivacy() {
		return spacePrivacy;
	}

	public void setSpacePrivacy(int spacePrivacy) {
		this.spacePrivacy = spacePrivacy;
	}

	public int getMessagePrivacy() {
		return messagePrivacy;
	}

	public void setMessagePrivacy(int messagePrivacy) {
		this.messagePrivacy = messagePrivacy;
	}
}
