package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.utils.upload.OperatingStatus;

/**
 * Told about every status change of a RemoteManager job; called on the worker thread.
 */
public interface RemotoObserver {
	void onRemoteStatusChanged(RemoteManager manager, OperatingStatus status);
}
