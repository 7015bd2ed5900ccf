package cn.com.belterix.clover.model;

import cn.com.belterix.tweet.entity.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * An entry of a choice list: a class or grade tag, a receiver group, or a plain menu line.
 * A receiver group may hold its classes (clazzs). New entries are enabled.
 */
public class TagItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private boolean selected;
	private boolean enabled = true;
	private List<ClassNoticeReceiver> clazzs;

	public TagItem() {
	}

	/** A plain menu line. */
	public TagItem(String title) {
		this.title = title;
	}

	/** An entry for the tag, with its id and title. */
	public TagItem(Tag tag, boolean selected) {
		this.id = tag.getId();
		this.title = tag.getTitle();
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<ClassNoticeReceiver> getClazzs() {
		return clazzs;
	}
}
