package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * One upload or download job for the remote manager: where the file comes from or goes to,
 * what it is, which module started it (modelId) and how it is shown in the notification bar.
 */
public class ClassFileDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String url;
	private String name;
	private String resName;
	private String suffix;
	private long size;
	private int fileType;
	/** folder the download is saved in */
	private String savePath;
	/** file name the download is saved under */
	private String saveName;
	/** full path of the local file (upload source or download target) */
	private String filePath;
	/** "upload" or "download" */
	private String action;
	private int modelId;
	/** how the job shows in the notification bar */
	private int notityStatus;
	/** form fields sent with an upload */
	private Map<String, Object> paramas;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public void setNotityStatus(int notityStatus) {
		this.notityStatus = notityStatus;
	}

	public Map<String, Object> getParamas() {
		return paramas;
	}

	public void setParamas(Map<String, Object> paramas) {
		this.paramas = paramas;
	}
}
