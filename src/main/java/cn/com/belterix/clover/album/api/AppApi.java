/*
 * Declares the app-store calls: a filtered, paged app list, categories per scope, and adding,
 * removing or viewing one app by appid. Each call returns a result bean or throws
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.AppCategoryResult;
import cn.com.belterix.clover.entity.AppDetailsResult;
import cn.com.belterix.clover.entity.AppListResult;
import cn.com.belterix.clover.entity.MsgResult;

/**
 * 应用商店接口.
 */
public interface AppApi {

	/**
	 * page and limit pick one slice of the list filtered by name, type and scope.
	 */
	AppListResult getAppList(String appName, String appType, String appScope, int page, int limit)
			throws AlbumConnectException;

	AppCategoryResult getAppCategoryList(String appScope) throws AlbumConnectException;

	MsgResult addApp(String appid) throws AlbumConnectException;

	MsgResult removeApp(String appid) throws AlbumConnectException;

	AppDetailsResult appDetails(String appid) throws AlbumConnectException;
}
