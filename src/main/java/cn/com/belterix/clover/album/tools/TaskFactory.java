/*
 * Builds a new task bound to the given context from a numeric type. The numbers are not
 * consecutive, and any other value throws IllegalArgumentException.
 */
package cn.com.belterix.clover.album.tools;

import android.content.Context;

import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.album.task.SelectCourseTask;
import cn.com.belterix.clover.album.task.UpdateSignTask;

/**
 * Makes tasks by number: 0 SelectCourseTask, 4 FindProfileTask, 6 UpdateSignTask.
 */
public class TaskFactory {

	public static final int TASK_SELECT_COURSE = 0;
	public static final int TASK_FIND_PROFILE = 4;
	public static final int TASK_UPDATE_SIGN = 6;

	/**
	 * The result is raw, so the caller must execute it with the params that task reads: page and
	 * limit for courses, a user id for the profile, or the status text for the signature.
	 */
	@SuppressWarnings("rawtypes")
	public static BaseTask getTaskInstance(Context context, int type) {
		switch (type) {
		case TASK_SELECT_COURSE:
			return new SelectCourseTask(context);
		case TASK_FIND_PROFILE:
			return new FindProfileTask(context);
		case TASK_UPDATE_SIGN:
			return new UpdateSignTask(context);
		default:
			throw new IllegalArgumentException("no task " + type);
		}
	}
}
