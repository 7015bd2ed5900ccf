package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A local file picked for upload: its path, name without suffix, suffix and size in bytes.
 */
public class ClassFilePathDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private String name;
	private String suffix;
	private long size;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
