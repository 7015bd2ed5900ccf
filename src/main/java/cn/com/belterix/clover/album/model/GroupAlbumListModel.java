package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * A group album, handed to the album screen in an Intent.
 */
public class GroupAlbumListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String uid;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
