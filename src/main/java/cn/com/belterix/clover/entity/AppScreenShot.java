package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A screenshot of an app in the app store.
 */
public class AppScreenShot implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;

	public String getPath() {
		return path;
	}
}
