package cn.com.belterix.clover.album.api;

import cn.com.belterix.exception.HttpException;

/**
 * 应用中心接口.
 */
public interface CourseApi {

	/**
	 * The host's H5 app tiles, raw JSON H5AppResult: the list plus the school-server token and
	 * the school and district hosts.
	 */
	String getApps() throws HttpException;
}
