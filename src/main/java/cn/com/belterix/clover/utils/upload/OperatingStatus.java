package cn.com.belterix.clover.utils.upload;

/**
 * State of an upload or download job as reported to observers.
 */
public enum OperatingStatus {
	/** queued, or (downloads) already present locally */
	PENDING,
	/** transferring; progress goes with it */
	RUNNING,
	FINISHED,
	ERRED,
	CANCELED
}
