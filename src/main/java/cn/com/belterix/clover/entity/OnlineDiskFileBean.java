/*
 * Stores one entry of the online disk, either a file or a folder. A folder is marked by fileType
 * equal to FILE_TYPE_FOLDER. It mixes values read from data (id, names, path, size, upload time,
 * username) with flags changed through setters: shift, down, and the UI selection flag selected.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A file or folder of the online disk (fileType FILE_TYPE_FOLDER for a folder); scrq is the upload time, shift 1 once saved to the own disk, down once downloaded.
 */
public class OnlineDiskFileBean implements Serializable {

	/**
	 * The version is fixed so that serialized entries passed between screens stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String fileName;
	private String folderName;
	private String fileType;
	private String filepath;
	private long fileSize;
	private String scrq;
	private String username;
	/**
	 * Starts at 0 until data or setShift sets it.
	 */
	private int shift;
	private boolean down;
	/**
	 * Starts at false; only setSelected changes it.
	 */
	private boolean selected;

	/**
	 * Compare fileType with this constant using equals, not ==, because strings read from data are
	 * separate objects.
	 */
	public static final String FILE_TYPE_FOLDER = "folder";

	/**
	 * id, folderName and username have getters but no setters, so they keep whatever the data gave
	 * them.
	 */
	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getFileType() {
		return fileType;
	}

	public String getFilepath() {
		return filepath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getScrq() {
		return scrq;
	}

	public String getUsername() {
		return username;
	}

	public int getShift() {
		return shift;
	}

	public boolean isDown() {
		return down;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setScrq(String scrq) {
		this.scrq = scrq;
	}

	public void setShift(int shift) {
		this.shift = shift;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
