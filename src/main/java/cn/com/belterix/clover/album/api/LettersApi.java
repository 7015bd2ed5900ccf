package cn.com.belterix.clover.album.api;

import cn.com.belterix.exception.HttpException;

/**
 * 私信接口.
 */
public interface LettersApi {

	/** 私信列表, JSON LetterList; a negative type means every type. */
	String loadLetters(int page, int limit, int type) throws HttpException;
}
