package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * Body of a chat message: type t (0 text, 1 picture, 2 voice, 3 file), text or file address msg, size (voice length or file size)
 * and the file's own name fileName.
 */
public class XmppBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int t;
	private String msg;
	private int size;
	private String fileName;

	public int getT() {
		return t;
	}

	public String getMsg() {
		return msg;
	}

	public int getSize() {
		return size;
	}

	public String getFileName() {
		return fileName;
	}
}
