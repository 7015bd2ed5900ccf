package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * A page of the online disk: folders and files.
 */
public class OnlineDiskFileListResult {

	private List<OnlineDiskFileBean> folders;
	private List<OnlineDiskFileBean> files;

	public List<OnlineDiskFileBean> getFolders() {
		return folders;
	}

	public List<OnlineDiskFileBean> getFiles() {
		return files;
	}

	public void setFiles(List<OnlineDiskFileBean> files) {
		this.files = files;
	}
}
