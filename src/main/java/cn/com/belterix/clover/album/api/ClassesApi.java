package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.exception.HttpException;

/**
 * 班级接口: 年级列表与创建班级. Each method returns the raw JSON reply.
 */
public interface ClassesApi {

	/** 年级列表, JSON ClassLevelModel; an empty schoolId means the host's school. */
	String getClassLevel(Context context, String schoolId) throws HttpException;

	/** 创建班级, JSON CreateClassModel; an empty schoolId means the host's school. */
	String createClass(Context context, String levelId, String annual, String name, String schoolId) throws HttpException;
}
