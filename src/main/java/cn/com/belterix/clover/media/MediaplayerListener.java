package cn.com.belterix.clover.media;

/**
 * Callbacks of a FleafMediaPlayer about the item it plays.
 */
public interface MediaplayerListener<T> {

	/** The clip is being downloaded before it can play. */
	boolean onVoicePrepare();

	/** Playback starts. */
	boolean onVoiceStart();

	/** The bound item changed. */
	void onVoiceChanged();

	/** Played position in whole seconds, about once a second. */
	void onVoiceProgress(int seconds);

	/** Playback of item stopped (ended, stopped or replaced). */
	void onVoiceStop(T item);

	void onVoicePause();

	/** The clip could not be read or has no file. */
	void onVoiceStreamError();
}
