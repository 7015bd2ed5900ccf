package cn.com.belterix.clover.model;

/**
 * Playing state of a voice: ready to play, being loaded, playing.
 */
public enum MediaState {
	READY,
	PREPARING,
	PLAYING
}
