/*
 * Declares the lookup of property records on the school server by a code and a page, failing with
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;

/**
 * 资产查询接口 (学校服务器).
 */
public interface PropertyApi {

	Object getPropertyInfo(String code, String page) throws AlbumConnectException;
}
