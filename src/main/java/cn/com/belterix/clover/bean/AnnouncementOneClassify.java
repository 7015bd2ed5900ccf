/*
 * Top level of the announcement column tree: a named category holding AnnouncementClassify
 * columns, which nest further. The id field has no getter, so only text and children are read.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A top-level announcement category with its columns.
 */
public class AnnouncementOneClassify implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String text;
	private List<AnnouncementClassify> children;

	public String getText() {
		return text;
	}

	public List<AnnouncementClassify> getChildren() {
		return children;
	}
}
