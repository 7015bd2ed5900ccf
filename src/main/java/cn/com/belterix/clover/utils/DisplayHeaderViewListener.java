package cn.com.belterix.clover.utils;

/**
 * Lets a page ask its host to show or hide the shared header.
 */
public interface DisplayHeaderViewListener {
	void display(boolean isDisplay);
}
