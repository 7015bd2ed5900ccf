package cn.com.belterix.clover.album.task;

/**
 * Progress feedback of a task: shown before the work starts, closed before any result callback.
 */
public interface FeedListener {
	void showProgress();
	void close();
}
