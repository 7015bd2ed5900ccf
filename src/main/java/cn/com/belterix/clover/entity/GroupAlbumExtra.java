package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * Extras of a new-group-album message: the album and its owner.
 */
public class GroupAlbumExtra implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String albumName;
	private String uid;

	public String getId() {
		return id;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getUid() {
		return uid;
	}
}
