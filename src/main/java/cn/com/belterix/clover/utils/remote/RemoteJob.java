package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

/**
 * One transfer of a RemoteManager: the file description, its state and how far it got.
 */
public class RemoteJob {

	private final ClassFileDTO classFile;
	volatile OperatingStatus status = OperatingStatus.PENDING;
	volatile int progress;
	volatile long loadedSize;
	volatile boolean canceled;

	RemoteJob(ClassFileDTO classFile) {
		this.classFile = classFile;
	}

	public ClassFileDTO getClassFile() {
		return classFile;
	}

	/** Where the job stands (pending, running, finished, erred or canceled). */
	public OperatingStatus getStatus() {
		return status;
	}

	/** 0 to 100. */
	public int getProgress() {
		return progress;
	}

	/** Bytes transferred so far. */
	public long getLoadedSize() {
		return loadedSize;
	}
}
