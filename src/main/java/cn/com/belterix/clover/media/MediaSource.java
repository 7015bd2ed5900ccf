package cn.com.belterix.clover.media;

import com.media.FoxAudio;

/**
 * An item that carries a voice clip the media player can play.
 */
public interface MediaSource {

	/** The clip to play, or null when the item has none. */
	FoxAudio getAudioSource();
}
