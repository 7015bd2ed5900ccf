/*
 * Describes an app tile that may come from the server (id, name, url, store details and
 * screenshots) or be built locally (setId, setName, setUrl and setResId). Its status and progress
 * are changed through setters as a download moves on. Fields that no source sets keep Java
 * defaults: null for text and lists, 0 for numbers.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An app tile: from the server (id, name, terminal type, url, details) or built in (resId); status and progress follow a native app's download.
 */
public class ClassApp implements Serializable {

	/**
	 * The version is fixed so that serialized tiles passed between screens or stored stay
	 * compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String img;
	private String url;
	private String type;
	private String appTerminalType;
	private String appStatus;
	/**
	 * The size is a long, so file sizes above the int range are kept without overflow.
	 */
	private long appSize;
	private String appVersion;
	private String contentClassify;
	private String description;
	private String devName;
	private String modifyDate;
	private List<AppScreenShot> screenshots;
	/**
	 * Stays 0 unless setResId is called, so a tile read from the server has no resource id.
	 */
	private int resId;
	/**
	 * Status and progress both start at 0 and change only through their setters. No code here
	 * limits their range.
	 */
	private int status;
	private int progress;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public String getAppTerminalType() {
		return appTerminalType;
	}

	public String getAppStatus() {
		return appStatus;
	}

	public long getAppSize() {
		return appSize;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getContentClassify() {
		return contentClassify;
	}

	public String getDescription() {
		return description;
	}

	public String getDevName() {
		return devName;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public List<AppScreenShot> getScreenshots() {
		return screenshots;
	}

	public int getResId() {
		return resId;
	}

	public int getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Only id, name, url, resId, status and progress have setters; every other field can be set
	 * only when the object is built from data.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
