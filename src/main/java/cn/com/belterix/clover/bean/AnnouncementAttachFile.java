/*
 * Read-only record of one announcement attachment, with its id, file name, path and type as text;
 * having no setters, it is filled only through deserialization or reflection.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;

/**
 * An attachment of a school announcement.
 */
public class AnnouncementAttachFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String fileName;
	private String filePath;
	private String fileType;

	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileType() {
		return fileType;
	}
}
