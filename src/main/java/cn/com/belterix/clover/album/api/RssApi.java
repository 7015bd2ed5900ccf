/*
 * Declares the RSS calls: one lists the subscribed feeds, and the other loads the content of one
 * feed by its id.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.manager.dto.RssContentDTO;
import cn.com.belterix.clover.manager.dto.RssItem;

import java.util.List;

/**
 * RSS订阅接口.
 */
public interface RssApi {

	List<RssItem> getRssList() throws AlbumConnectException;

	RssContentDTO getRssContentList(String id) throws AlbumConnectException;
}
