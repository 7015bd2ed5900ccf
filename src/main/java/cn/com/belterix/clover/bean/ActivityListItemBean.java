/*
 * Read-only holder for one activity as the list reply delivers it: id, title, start and end as
 * text, place, attendee count, publisher, description and a cover image. It has no setters or
 * constructors, so fields get values only through deserialization or reflection.
 */
package cn.com.belterix.clover.bean;

import com.media.FoxBitmap;
import java.io.Serializable;

/**
 * One activity of the activity list; handed between screens, so it is Serializable.
 */
public class ActivityListItemBean implements Serializable {

	/**
	 * Fixed serial version, so copies handed between screens read back into this class layout.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String start;
	private String end;
	private String location;
	private int attends;
	private String publisher;
	private String description;
	private FoxBitmap cover;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getLocation() {
		return location;
	}

	public int getAttends() {
		return attends;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getDescription() {
		return description;
	}

	public FoxBitmap getCover() {
		return cover;
	}
}
