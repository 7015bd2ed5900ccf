/*
 * Declares the feed calls: vote results, background upload, ad info and splash image. Each takes a
 * context and trailing string params, and each fails with AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

import java.io.File;

/**
 * 动态相关接口: 投票、背景图、广告、闪屏.
 */
public interface TweetApi {

	String refreshVoteResult(Context context, String... params) throws AlbumConnectException;

	/**
	 * ChangeBackTask passes a File or null here, plus a preset background index as an extra param
	 * when it has one.
	 */
	String UpdateBackPicture(Context context, File file, String... params) throws AlbumConnectException;

	String loadAdInfo(Context context, String... params) throws AlbumConnectException;

	boolean getSplashImage(Context context, String... params) throws AlbumConnectException;
}
