/*
 * Gson fills this reply of the signature refresh. The status text and the credit, bean and medal
 * values all stay as the server's text, not numbers.
 */
package cn.com.belterix.clover.album.model;

/**
 * Reply of the signature refresh: status text, credits, learning beans and medal count.
 */
public class SignatureModel {

	private boolean success;
	private String msg;
	private String status;
	/**
	 * The credit and count fields are strings, so callers must parse them before doing any
	 * arithmetic.
	 */
	private String creditGet;
	private String creditLast;
	private String creditLevel;
	private String lbCount;
	private String decorationCount;

	public boolean isSuccess() {
		return success;
	}

	public String getStatus() {
		return status;
	}

	public String getCreditGet() {
		return creditGet;
	}

	public String getCreditLast() {
		return creditLast;
	}

	public String getCreditLevel() {
		return creditLevel;
	}

	public String getLbCount() {
		return lbCount;
	}

	public String getDecorationCount() {
		return decorationCount;
	}
}
