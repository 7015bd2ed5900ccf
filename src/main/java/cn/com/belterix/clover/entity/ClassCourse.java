package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A course of the host's classes, picked when a micro lesson is published.
 */
public class ClassCourse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String courseName;

	public Long getId() {
		return id;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
}
