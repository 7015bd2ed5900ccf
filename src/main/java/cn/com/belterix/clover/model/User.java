package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * A person in a contact group. checked is the selection mark, has marks someone who is already a
 * member (and cannot be chosen again). Two users are equal when their user ids are.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private long userId;
	/** id of the user whose list this entry belongs to */
	private String uid;
	private String name;
	private String role;
	private String platuserid;
	private boolean isChecked;
	private boolean isHas;
	/** the tree node that shows this user; not sent, not kept */
	private transient TreeNode nodeRef;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getPlatuserid() {
		return platuserid;
	}

	public void setPlatuserid(String platuserid) {
		this.platuserid = platuserid;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isHas() {
		return isHas;
	}

	public void setHas(boolean isHas) {
		this.isHas = isHas;
	}

	public TreeNode getTreeNode() {
		return nodeRef;
	}

	public void setNodeRef(TreeNode nodeRef) {
		this.nodeRef = nodeRef;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof User))
			return false;
		return userId == ((User) o).userId;
	}

	@Override
	public int hashCode() {
		return (int) (userId ^ (userId >>> 32));
	}
}
