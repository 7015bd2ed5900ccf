package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.exception.HttpException;

import java.util.List;

/**
 * 班级标签服务.
 */
public interface TagService {

	/** The classes that the teacher teaches. */
	List<CCTagDTO> loadClassroomsOfTeacher(String userId, Context context) throws HttpException;
}
