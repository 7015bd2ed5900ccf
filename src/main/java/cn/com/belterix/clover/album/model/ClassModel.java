package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * A class the host belongs to or teaches, with its join code and head teacher.
 */
public class ClassModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String level;
	private String classCode;
	private int memberCount;
	private String director;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getClassCode() {
		return classCode;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public String getDirector() {
		return director;
	}
}
