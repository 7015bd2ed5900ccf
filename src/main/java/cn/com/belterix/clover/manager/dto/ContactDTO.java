package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.model.ContactItem;

import com.media.FoxBitmap;

/**
 * A user as the server describes one: the login reply (with the server's user name and time,
 * and a message when the login is refused) and the entries of the receivers list. role is
 * "teacher", "parent" or "student"; type is the account type number (4 and 7 teacher, 5 parent,
 * 6 student).
 */
public class ContactDTO {

	private String userId;
	private String userName;
	private String name;
	private String role;
	private int type;
	private String schoolId;
	private String classId;
	private String status;
	private FoxBitmap photo;
	private long loadingLatestTime;
	/** the server's date at login, for signing single sign-on links */
	private String serverTime;
	private String message;
	/** whether the user's school is a cloud school (it then has the app store) */
	private boolean isCloudSchool;
	/** the user's rights and hidden apps, as a class join sends them again */
	private Configs configs;

	public Configs getConfigs() {
		return configs;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	/** The account type number; from the role when the server gave none. */
	public int getType() {
		if (type != 0)
			return type;
		if ("teacher".equals(role))
			return 4;
		if ("parent".equals(role))
			return 5;
		if ("student".equals(role))
			return 6;
		return 0;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getClassId() {
		return classId;
	}

	public String getStatus() {
		return status;
	}

	public String getServerTime() {
		return serverTime;
	}

	public String getMessage() {
		return message;
	}

	public boolean isCloudSchool() {
		return isCloudSchool;
	}

	/** The account to keep on the device; its role is the account type number. */
	public Account toAccount() {
		Account account = new Account();
		account.setUserId(userId);
		account.setUsername(userName);
		account.setName(name);
		account.setRole(getType());
		account.setSchoolId(schoolId);
		account.setClassId(classId);
		account.setLoadingLatestTime(loadingLatestTime);
		return account;
	}

	/** The user as a contact. */
	public ContactItem toContact() {
		ContactItem contact = new ContactItem();
		contact.setId(userId);
		contact.setUid(userId);
		contact.setName(name);
		contact.setUserName(userName);
		contact.setRole(role);
		contact.setType(getType());
		contact.setSchoolId(schoolId);
		contact.setClassId(classId);
		contact.setStatus(status);
		contact.setPhoto(photo);
		return contact;
	}
}
