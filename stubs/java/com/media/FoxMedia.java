// Replacement of the com.media media item, written from its callers: a downloadable file (id, address, local path and name, stored resource path).
package com.media;

import com.tools.FileUtils;
import com.tools.SdCardUtils;

import java.io.Serializable;

/**
 * A media file of the server: its id, download address (url), local folder (filePath, ending in a
 * separator), file name and full local path (uri), the stored resource's path, name and suffix,
 * and a free value (obj; for attachments and voices the stored file's id). Field names are those
 * of the server's JSON.
 */
public class FoxMedia implements Serializable {

	private static final long serialVersionUID = 1L;

	/** File suffix without the dot ("" when the name carries its own). */
	public String suffix = "";
	public Object obj;

	private String id;
	private String url;
	private String uri;
	private String filePath;
	private String fileName;
	private String resPath;
	private String resName;
	private String resSuffix;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Full local path of the file. */
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	/** Local folder, ending in a separator; a "media" folder on external storage when none was set. */
	public String getFilePath() {
		if (filePath == null) {
			filePath = FileUtils.buildFilePath(new String[] { SdCardUtils.getSdCardPath(), "media" });
		}
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix == null ? "" : suffix;
	}

	public String getResPath() {
		return resPath;
	}

	public String getResName() {
		return resName;
	}

	/** Suffix of the stored resource, with its dot (".amr"). */
	public String getResSuffix() {
		return resSuffix;
	}
}
