package cn.com.belterix.tweet.service;

import android.content.Context;

import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksDTO;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksList;
import cn.com.belterix.clover.manager.homeworkdto.HWTeacherSiftDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkContentDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;

import java.util.ArrayList;

/**
 * 作业服务 (bean "homeWorkService").
 */
public interface HomeWorkService {

	/** teacherIds: comma separated, or null for every teacher; type 0 is every homework. */
	ArrayList<HomeWorkDTO> loadHomeWorks(String userId, String teacherIds, int type, int page, int limit, Context context)
			throws TweetException, HttpException;

	HomeWorkContentDTO loadHomeWorkContent(String userId, String homeWorkId, Context context)
			throws TweetException, HttpException;

	boolean markStar(String userId, String homeWorkId, int starFlag, Context context) throws TweetException, HttpException;

	ArrayList<HWTeacherSiftDTO> loadHomeWorkSift(String userId, Context context) throws TweetException, HttpException;

	HWStudentWorksList loadStudentWorks(String classId, String userId, String homeWorkId, int page, int limit,
			Context context) throws TweetException, HttpException;

	/** The host's own submitted work for the homework. */
	HWStudentWorksDTO loadHomeWorkAttach(String userId, String homeWorkId, Context context)
			throws TweetException, HttpException;

	/**
	 * 布置作业: words, pictures and voice of homework to the classes classIds (comma separated),
	 * or to the students studentIds; returns the new homework id. A null context means the
	 * application.
	 */
	String sendHomeWorks(TweetItem homework, String classIds, String studentIds, Context context)
			throws TweetException, HttpException;
}
