// Replacement of the com.media audio item, written from its callers: a voice clip with its length, size and download state.
package com.media;

/**
 * A voice clip: length in seconds, size, duration and download state on top of FoxMedia. Its
 * suffix is "amr" unless set otherwise.
 */
public class FoxAudio extends FoxMedia {

	private static final long serialVersionUID = 1L;

	private long length;
	private long duration;
	private float size;
	private int downloadState;

	public FoxAudio() {
		suffix = "amr";
	}

	/** Length in seconds. */
	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
}
