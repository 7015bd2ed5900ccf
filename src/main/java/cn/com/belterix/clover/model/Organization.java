package cn.com.belterix.clover.model;

import java.util.List;

/**
 * The school's organisation for the contact list. A school on the tree form (tree = true) gives
 * its groups in list; otherwise its teachers come as a flat list.
 */
public class Organization {

	private boolean success;
	private boolean tree;
	private String message;
	private List<ContactGroup> list;
	private List<User> teacher;

	public boolean isSuccess() {
		return success;
	}

	public boolean isTree() {
		return tree;
	}

	public String getMessage() {
		return message;
	}

	public List<ContactGroup> getList() {
		return list;
	}

	public List<User> getTeacher() {
		return teacher;
	}
}
