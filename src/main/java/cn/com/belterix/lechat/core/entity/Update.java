package cn.com.belterix.lechat.core.entity;

/**
 * The newest version the server offers: its version string and what it brings (info).
 */
public class Update {

	private String version;
	private String info;

	public String getVersion() {
		return version;
	}

	public String getInfo() {
		return info;
	}
}
