// Replacement of the com.tools PhoneUtils helper, written from its callers: playAudio, getWindowHeight, readPictureDegree.
package com.tools;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Small device helpers: audio playback, screen height and photo orientation.
 */
public class PhoneUtils {

	/** Plays the file or URL at path on the given player, from the start. */
	public static void playAudio(MediaPlayer mediaPlayer, String path) throws IOException {
		if (path == null) {
			throw new IOException("no audio path");
		}
		mediaPlayer.reset();
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	/** Height of the display in pixels. */
	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Rotation recorded in the picture's EXIF data: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
