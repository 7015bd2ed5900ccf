package cn.com.belterix.tweet.entity;

import com.media.FoxMedia;

import java.io.Serializable;

/**
 * A file or link attached to a notice: its shown text, its kind, the link address (for a LINK)
 * or the id of the stored file (resourceId, for the others).
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Kinds of attachment; OTHER for a file of any other kind. */
	public enum Type {
		LINK, DOC, PPT, XLS, TXT, ZIP, OTHER
	}

	private String id;
	private String text;
	private String url;
	private Type type;
	private String resourceId;

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public Type getType() {
		return type;
	}

	/**
	 * The attached file as a media to download: its id, and the stored file's id in obj (from
	 * which the download address is built).
	 */
	public FoxMedia toFoxMedia() {
		FoxMedia media = new FoxMedia();
		media.setId(id);
		media.obj = resourceId;
		return media;
	}
}
