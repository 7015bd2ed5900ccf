package cn.com.belterix.clover.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;

/**
 * The "mCall" bridge of the app's web view: a tapped picture of the page opens in the gallery.
 */
public class JavascriptInterfacePay {

	private final Activity activity;

	/** url is the page the bridge is added to. */
	public JavascriptInterfacePay(Activity activity, String url) {
		this.activity = activity;
	}

	/** Shows the picture at src (called from the page's script). */
	@JavascriptInterface
	public void onImageClick(final String src) {
		if (src == null || src.length() == 0) {
			return;
		}
		final GalleryParam param = new GalleryParam();
		param.setThumbUrl(src);
		param.setUrl(src);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UIhelper.showPicInGallery(activity, GalleryType.tweetImages.getType(), 0, param);
			}
		});
	}
}
