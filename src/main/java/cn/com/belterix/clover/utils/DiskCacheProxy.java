package cn.com.belterix.clover.utils;

import cn.com.belterix.clover.AppContext;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Lazy access to the image disk cache: the image loader's own cache once it is set up, so images
 * saved here (e.g. the splash) are found by the loader under the same URI; before that, a cache in
 * the app's cache folder.
 */
public class DiskCacheProxy {

	public static final DiskCacheProxy sInstance = new DiskCacheProxy();

	private DiskCache fallback;

	private DiskCacheProxy() {
	}

	public synchronized DiskCache get() {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			return loader.getDiskCache();
		}
		if (fallback == null) {
			File dir = new File(AppContext.getInstance().getCacheDir(), "images");
			dir.mkdirs();
			fallback = new UnlimitedDiskCache(dir);
		}
		return fallback;
	}
}
