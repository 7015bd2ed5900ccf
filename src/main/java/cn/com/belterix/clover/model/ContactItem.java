package cn.com.belterix.clover.model;

import com.media.FoxBitmap;

import java.io.Serializable;

/**
 * A contact as the app shows it, and the signed-in user (the host). type is the account type:
 * 4 and 7 teacher, 5 parent, 6 student; role is the same as text ("teacher", "parent",
 * "student"). classId holds the user's class ids, comma separated.
 */
public class ContactItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String name;
	private String userName;
	private String role;
	private int type;
	private String schoolId;
	private String classId;
	private String status;
	private FoxBitmap photo;
	/** the groups a search hit was found in, as "A>B>C" */
	private String groupName;
	/** the contact-tree user this item stands for, when it was built from one */
	private transient User user;

	public ContactItem() {
	}

	/**
	 * An item for a user of the contact tree; host is the server address, groupName the path of
	 * groups the user was found in.
	 */
	public ContactItem(User user, String host, String groupName) {
		this.user = user;
		this.id = String.valueOf(user.getUserId());
		this.uid = this.id;
		this.name = user.getName();
		this.role = user.getRole();
		this.groupName = groupName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The contact's user id; the id when none was given apart. */
	public String getUid() {
		return uid != null ? uid : id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public FoxBitmap getPhoto() {
		return photo;
	}

	public void setPhoto(FoxBitmap photo) {
		this.photo = photo;
	}

	public String getGroupName() {
		return groupName;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isTeacher() {
		return type != 0 ? type == 4 || type == 7 : "teacher".equals(role);
	}

	public boolean isParent() {
		return type != 0 ? type == 5 : "parent".equals(role);
	}

	public boolean isStudent() {
		return type != 0 ? type == 6 : "student".equals(role);
	}
}
