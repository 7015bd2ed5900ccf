package cn.com.belterix.clover.entity;

import java.util.ArrayList;

/**
 * Reply of the app tiles: the apps, the school and district server hosts and their token.
 */
public class H5AppResult {

	private String token;
	private String schoolhost;
	private String districthost;
	private ArrayList<ClassApp> list;

	public String getToken() {
		return token;
	}

	public String getSchoolhost() {
		return schoolhost;
	}

	public String getDistricthost() {
		return districthost;
	}

	public ArrayList<ClassApp> getList() {
		return list;
	}
}
