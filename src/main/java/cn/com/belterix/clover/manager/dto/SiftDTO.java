package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * One choice of a filter: the value sent (id, empty for "no filter") and the text shown.
 */
public class SiftDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public SiftDTO() {
	}

	public SiftDTO(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
