package cn.com.belterix.clover.album.task;

import java.util.Observable;

/**
 * Broadcasts control codes to the registered tasks. CANCEL_ALL makes every running task cancel
 * itself (see BaseTask.update).
 */
public class TaskManager extends Observable {

	public static final int CANCEL_ALL = 0x100;

	private static final TaskManager INSTANCE = new TaskManager();

	private TaskManager() {
	}

	public static TaskManager getInstance() {
		return INSTANCE;
	}

	/** 取消所有已登记的任务 */
	public void cancelAll() {
		setChanged();
		notifyObservers(CANCEL_ALL);
		// the cancelled tasks are not kept
		deleteObservers();
	}
}
