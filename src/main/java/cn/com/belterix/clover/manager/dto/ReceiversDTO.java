package cn.com.belterix.clover.manager.dto;

import java.util.List;

/**
 * The server's list of who the user can send messages to: class contacts and friends.
 */
public class ReceiversDTO {

	private List<ContactDTO> clazz;
	private List<ContactDTO> friend;

	public List<ContactDTO> getClazz() {
		return clazz;
	}

	public List<ContactDTO> getFriend() {
		return friend;
	}
}
