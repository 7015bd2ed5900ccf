// Replacement of the com.utils image loading helper, written from its callers: shows network pictures through Universal Image Loader (set up on first use if the app has not).
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.BitmapUtils;

import java.io.File;

/**
 * Loads pictures from addresses into ImageViews, cached in memory and on disk by Universal Image
 * Loader. The loader is set up with the view's application context when the app has not done so.
 */
public class BitmapManager {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	private Context context;

	public BitmapManager() {
	}

	public BitmapManager(Context context) {
		this.context = context.getApplicationContext();
		loader(this.context);
	}

	public void displayImage(String url, ImageView imageView) {
		loader(imageView).displayImage(url, imageView, options);
	}

	public void displayImage(String url, ImageAware imageAware) {
		View view = imageAware.getWrappedView();
		ImageLoader loader = view != null ? loader(view) : loader(context);
		if (loader != null) {
			loader.displayImage(url, imageAware, options);
		}
	}

	public void displayAvatarImage(String url, ImageView imageView) {
		displayImage(url, imageView);
	}

	public void displayForumAvatarImage(String url, ImageView imageView) {
		displayImage(url, imageView);
	}

	public void displayAppIcon(ImageView imageView, String url) {
		displayImage(url, imageView);
	}

	/** Shows the picture cut to a circle; defaultRes (when > 0) is shown while loading and on failure. */
	public void displayRoundImage(String url, ImageView imageView, int defaultRes) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cloneFrom(options)
				.displayer(new CircleBitmapDisplayer());
		if (defaultRes > 0) {
			builder.showImageOnLoading(defaultRes).showImageOnFail(defaultRes).showImageForEmptyUri(defaultRes);
		}
		loader(imageView).displayImage(url, imageView, builder.build());
	}

	/** Shows an advertisement picture, handing the loaded bitmap to displayer. */
	public void displayAdPic(ImageView imageView, String url, BitmapDisplayer displayer) {
		DisplayImageOptions adOptions = new DisplayImageOptions.Builder().cloneFrom(options)
				.displayer(displayer).build();
		loader(imageView).displayImage(url, imageView, adOptions);
	}

	/**
	 * Shows the cover at url and keeps a copy as dir + name; when it cannot be loaded, the kept
	 * copy is shown.
	 */
	public void loadFrontCover(String url, final String dir, final String name, ImageView imageView) {
		loader(imageView).displayImage(url, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null && dir != null && name != null) {
					BitmapUtils.persistImageToSdCard(dir, name, loadedImage);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (dir == null || name == null) {
					return;
				}
				File local = new File(dir + name);
				if (local.isFile() && view instanceof ImageView) {
					Bitmap bitmap = BitmapFactory.decodeFile(local.getPath());
					if (bitmap != null) {
						((ImageView) view).setImageBitmap(bitmap);
					}
				}
			}
		});
	}

	/** Forgets the cover at url in memory and on disk, so it is loaded again. */
	public void clearFrontCache(Context context, String url) {
		ImageLoader loader = loader(context);
		if (loader != null) {
			MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
			DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
		}
	}

	/** Removes one memory cache entry (a key of MemoryCacheUtils.generateKey). */
	public void clearMemoryCache(String key) {
		ImageLoader loader = loader((Context) null);
		if (loader != null) {
			loader.getMemoryCache().remove(key);
		}
	}

	public void removeDiskCache(String url) {
		ImageLoader loader = loader((Context) null);
		if (loader != null) {
			DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
		}
	}

	/** Path of the disk-cached file of url, or null when it is not cached. */
	public String getBitmapFilePathFromDiskCache(String url) {
		ImageLoader loader = loader((Context) null);
		if (loader == null) {
			return null;
		}
		File file = DiskCacheUtils.findInCache(url, loader.getDiskCache());
		return file != null && file.exists() ? file.getAbsolutePath() : null;
	}

	private ImageLoader loader(View view) {
		return loader(view.getContext());
	}

	/** The loader, set up first with ctx (or the context given at construction) if needed; null when it cannot be. */
	private ImageLoader loader(Context ctx) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			Context c = ctx != null ? ctx : context;
			if (c == null) {
				return null;
			}
			synchronized (BitmapManager.class) {
				if (!loader.isInited()) {
					Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
					loader.init(new ImageLoaderConfiguration.Builder(app).defaultDisplayImageOptions(options).build());
				}
			}
		}
		return loader;
	}
}
