/*
 * Two parallel tables of drawable ids, one for the plain look and one for the selected look of
 * each mood picture, so a single index gives both looks of the same picture.
 */
package cn.com.belterix.clover.utils;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * Mood pictures, in the order of the emotions_* string arrays (emotion id = 51 + index).
 */
public class EmotionUtils {

	/**
	 * Eight entries; index i holds picture i+1, e.g. index 0 is emotion id 51 and index 7 is id
	 * 58.
	 */
	public static final int[] EMOTIONS_NORMAL = {
			R.drawable.emotion_normal_1, R.drawable.emotion_normal_2, R.drawable.emotion_normal_3,
			R.drawable.emotion_normal_4, R.drawable.emotion_normal_5, R.drawable.emotion_normal_6,
			R.drawable.emotion_normal_7, R.drawable.emotion_normal_8 };

	/**
	 * Same length and order as EMOTIONS_NORMAL, so the same index gives the selected look of the
	 * same picture.
	 */
	public static final int[] EMOTIONS_SELECTED = {
			R.drawable.emotion_selected_1, R.drawable.emotion_selected_2, R.drawable.emotion_selected_3,
			R.drawable.emotion_selected_4, R.drawable.emotion_selected_5, R.drawable.emotion_selected_6,
			R.drawable.emotion_selected_7, R.drawable.emotion_selected_8 };
}
