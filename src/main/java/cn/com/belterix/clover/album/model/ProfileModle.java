/*
 * Plain data holder for a user profile: identity and role text, counts, credit figures, feed and
 * decoration data, and friend and relative status. It has no logic, and each field is set and read
 * only through its own accessor pair. Nothing is validated or defaulted beyond Java's null and
 * false.
 */
package cn.com.belterix.clover.album.model;

import java.util.List;

public class ProfileModle {
	/**
	 * Separate booleans let success be true while feedError or decorationError is also true, so
	 * callers check each part on its own.
	 */
	private boolean success;
	private String message;
	private String id;
	private String name;
	private String role;
	private String status;
	/**
	 * Counts are kept as text exactly as they were set; nothing here parses them, so callers must
	 * convert them and handle null or non-numeric values.
	 */
	private String essayCount;
	private String viewCount;
	private String classNames;
	private String feed;
	private String friendStatus;
	private String schoolName;
	
	private String creditLast;
	private String creditGet;
	private String creditLevel;
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Declared below its accessors, which Java allows for fields used in methods; the position has
	 * no effect.
	 */
	private String mobile;
	private boolean feedError;
	private boolean decorationError;
	private boolean relativeStatus;
	/**
	 * Null until setDecoration is called; the setter stores the given list reference itself, so
	 * later changes to that list show through this object.
	 */
	private List<ProfileHonourModle> decoration;
	
	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEssayCount() {
		return essayCount;
	}

	public void setEssayCount(String essayCount) {
		this.essayCount = essayCount;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getClassNames() {
		return classNames;
	}

	public void setClassNames(String classNames) {
		this.classNames = classNames;
	}

	public List<ProfileHonourModle> getDecoration() {
		return decoration;
	}

	public void setDecoration(List<ProfileHonourModle> decoration) {
		this.decoration = decoration;
	}

	public String getFeed() {
		return feed;
	}

	public void setFeed(String feed) {
		this.feed = feed;
	}

	public boolean getFeedError() {
		return feedError;
	}

	public void setFeedError(boolean feedError) {
		this.feedError = feedError;
	}

	public boolean getDecorationError() {
		return decorationError;
	}

	public void setDecorationError(boolean decorationError) {
		this.decorationError = decorationError;
	}

	public String getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(String friendStatus) {
		this.friendStatus = friendStatus;
	}

	public String getCreditGet() {
		return creditGet;
	}

	public void setCreditGet(String creditGet) {
		this.creditGet = creditGet;
	}

	public String getCreditLevel() {
		return creditLevel;
	}

	public void setCreditLevel(String creditLevel) {
		this.creditLevel = creditLevel;
	}

	public String getCreditLast() {
		return creditLast;
	}

	public void setCreditLast(String creditLast) {
		this.creditLast = creditLast;
	}

	public void setRelativeStatus(boolean relativeStatus) {
		this.relativeStatus = relativeStatus;
	}

	public boolean isRelativeStatus() {
		return relativeStatus;
	}

}
