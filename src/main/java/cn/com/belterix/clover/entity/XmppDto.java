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

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public String getThumb() {
		return thumb;
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}
}
