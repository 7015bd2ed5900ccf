package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A class that a teacher teaches: its id, grade level and name.
 */
public class CCTagDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String level;
	private String name;

	public String getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}
}
