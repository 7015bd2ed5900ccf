package cn.com.belterix.clover.common.gallery;

import android.view.View;

/**
 * Shows one gallery page (image or file) for a GalleryParam.
 */
public interface GalleryHelper {

	/** Fills itemView with the item that param describes. */
	void showGalleryItem(View itemView, GalleryParam param);

	/** Gives the helper the "show original" control of the gallery; unused by default. */
	default void attachOrginOperView(View orginOperView) {
	}
}
