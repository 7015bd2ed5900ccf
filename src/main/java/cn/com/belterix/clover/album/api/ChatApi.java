/*
 * Declares chat calls: one fetches the last history as a string, the other syncs records between
 * two message ids through a callback.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.exception.HttpException;

import http.WebCallback;
import http.request.OkRequest;

/**
 * 聊天记录接口.
 */
public interface ChatApi {

	String getLastChatHistory() throws HttpException;

	OkRequest<Boolean> synChatRecord(String minMesId, String maxMesId, int mesCount, WebCallback<Boolean> callback);
}
