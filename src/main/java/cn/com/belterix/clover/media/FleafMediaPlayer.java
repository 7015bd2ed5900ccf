package cn.com.belterix.clover.media;

/**
 * Plays the voice clip of one bound item at a time.
 */
public interface FleafMediaPlayer<T> {

	void bindAudioSource(T item);

	T getBindedAudioSource();

	/** Plays the bound clip, downloading it first when it is not on disk. */
	void play();

	boolean isPlaying();

	void stop();

	void pause();

	void next();

	void prev();

	/** Moves forward by time milliseconds. */
	void forward(int time);

	/** Moves back by time milliseconds. */
	void rewind(int time);

	void setListener(MediaplayerListener<T> listener);
}
