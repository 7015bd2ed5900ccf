/*
 * Holds one stored login account as a plain bean. The xUtils @Table annotation maps it to the
 * tb_account table.
 */
package cn.com.belterix.clover.entity;

import com.lidroid.xutils.db.annotation.Table;

/**
 * A login account kept in the local database (table tb_account) so that the user can switch between accounts; id is the local key.
 */
@Table(name = "tb_account")
public class Account {

	/**
	 * Has no getter or setter here, unlike every other field.
	 */
	private int id;
	private String userId;
	private String username;
	/**
	 * Kept together with the username, so the account can be used again without typing it.
	 */
	private String password;
	private String name;
	/**
	 * An int code for the account's role.
	 */
	private int role;
	private String schoolId;
	private String classId;
	/**
	 * A long value with no unit given in this class; it is only stored and read through its getter
	 * and setter.
	 */
	private long loadingLatestTime;

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getName() {
		return name;
	}

	public int getRole() {
		return role;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getClassId() {
		return classId;
	}

	public long getLoadingLatestTime() {
		return loadingLatestTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setLoadingLatestTime(long loadingLatestTime) {
		this.loadingLatestTime = loadingLatestTime;
	}
}
