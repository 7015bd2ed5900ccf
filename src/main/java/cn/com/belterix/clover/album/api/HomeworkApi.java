package cn.com.belterix.clover.album.api;

import cn.com.belterix.exception.HttpException;

/**
 * 作业批改接口. Each method returns the raw JSON reply.
 */
public interface HomeworkApi {

	/** 下一份未批改的作业, JSON UncorrectHomework */
	String nextNncorrect(String homeworkId) throws HttpException;

	/**
	 * 批改作业, JSON {"success","msg"}. voicePath and length (seconds) are null when there is no
	 * voice comment.
	 */
	String correctHomework(String uid, String homeworkId, String voicePath, String length, String score)
			throws HttpException;
}
