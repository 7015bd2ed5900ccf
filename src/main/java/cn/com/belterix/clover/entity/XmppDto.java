package cn.com.belterix.clover.entity;

/**
 * Reply of a chat attachment upload: where the file now lives.
 */
public class XmppDto {

	private boolean success;
	private String msg;
	private String id;
	private String source;
	private String thumb;
	private String name;
	private int length;

	public String getMsg() {
		return msg;
	}

	public String getSource() {
		return source;
	}

	public String getThumb() {
		return thumb;
	}
}
