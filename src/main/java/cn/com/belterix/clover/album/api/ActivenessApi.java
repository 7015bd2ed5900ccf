/*
 * Declares the class-activeness calls: the user's classes, powering one class, a class's power
 * detail for a date and a paged ranking. Each call fails with AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessMyClassesResult;
import cn.com.belterix.clover.entity.ActivenessPowerResult;
import cn.com.belterix.clover.entity.ActivenessRankResult;

/**
 * 班级活跃度接口.
 */
public interface ActivenessApi {

	ActivenessMyClassesResult getMyClassActvnsInfo() throws AlbumConnectException;

	ActivenessClassItem powerClassActvns(String classId) throws AlbumConnectException;

	ActivenessPowerResult getClassPowerDetail(long classId, long date) throws AlbumConnectException;

	/**
	 * page and limit are boxed Integers, so callers can pass null.
	 */
	ActivenessRankResult getActvnsRank(Integer page, Integer limit) throws AlbumConnectException;
}
