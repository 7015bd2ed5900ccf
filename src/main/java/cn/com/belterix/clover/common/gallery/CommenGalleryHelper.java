/*
 * Displays a gallery image page that can step from a thumbnail to a normal or original-size image,
 * and shows or hides an external "view original" control to match. showGalleryItem first loads the
 * thumbnail into a size-overriding target. It then picks the original URL when it is requested or
 * already cached, otherwise the normal URL, and loads that into the same ImageView with a progress
 * bar. attachOrginOperView must be called before showGalleryItem, because the control's weak
 * reference is dereferenced without a null check on the reference itself. Display options are
 * built lazily once and shared by all later items.
 */
package cn.com.belterix.clover.common.gallery;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.RoundProgressBarWidthNumber;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class CommenGalleryHelper implements GalleryHelper {

	private DisplayImageOptions tweetOption;
	/**
	 * Held weakly, so the helper does not keep the control or its screen alive; each use checks
	 * get() for null.
	 */
	private WeakReference<View> orginOper;
	/**
	 * Added to the view's own height when the param gives none; read once at construction from
	 * UIhelper.getNativeBarHeight.
	 */
	int heightDiff = 0;
	
	public CommenGalleryHelper() {
		heightDiff = UIhelper.getNativeBarHeight();
	}
	
	@Override
	public void showGalleryItem(View itemView, final GalleryParam param) {
		ViewHolder holder;
		if(itemView.getTag()!=null) {
			holder = (ViewHolder) itemView.getTag();
		}else{
			holder = new ViewHolder();
			holder.displayImage = (ImageView) itemView.findViewById(R.id.picture_view);
			holder.progressBar = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.loading);
			itemView.setTag(holder);
		}
		
		ImageViewAware ia = new ImageViewAware(holder.displayImage) {
			public int getWidth() {
				return param.getWidth()>0?param.getWidth():super.getWidth();
			}
	
			// A positive param height wins. Otherwise the measured height is used plus heightDiff,
			// for example 1800 + 120 = 1920. A zero or negative measured height is returned
			// without the offset.
			public int getHeight() {
				int height = 0;
				if(param.getHeight()>0){
					height = param.getHeight();
				}else {
					height = super.getHeight();
					if(height>0){
						height+=heightDiff;
					}
				}
				return height;
			}
		};
		if (!TextUtils.isEmpty(param.getThumbUrl())) {
			ImageLoader.getInstance().displayImage(param.getThumbUrl(), ia, getDisplayImageOptions(param));
		}

		String url = null;
		// The original counts as present if the memory cache or the disk cache holds it under its
		// URL; the control is then hidden, since nothing is left to fetch.
		boolean isExitsts = imageExists(param.getOrgiUrl());
		if(isExitsts){
			if(orginOper.get()!=null)
				orginOper.get().setVisibility(View.GONE);
		}else if(param.getOrgiUrl()!=null&&orginOper.get()!=null) {
			orginOper.get().setVisibility(View.VISIBLE);
		}
		// Examples: isShowOrign false with the original cached picks the original URL; neither
		// condition picks the normal URL; both URLs empty leaves url null, and only the thumbnail
		// is loaded.
		if (!TextUtils.isEmpty(param.getOrgiUrl())&&(param.isShowOrign()||isExitsts)) {
			url = param.getOrgiUrl();
		} else if (!TextUtils.isEmpty(param.getUrl())) {
			url = param.getUrl();
		}
		if (url != null ) {
			ImageAware oriniaRefrence = ia;
			// When a thumbnail was requested, the full image goes through a plain ImageViewAware,
			// so it decodes at the view's own size rather than at the param overrides.
			if(!TextUtils.isEmpty(param.getThumbUrl())) {
				    oriniaRefrence = new ImageViewAware(holder.displayImage);
			}
			final ViewHolder holder1 = holder;
			ImageLoader.getInstance().displayImage(url, oriniaRefrence, getDisplayImageOptions(param), 
					new SimpleImageLoadingListener(){
				public void onLoadingStarted(String imageUri, View view) {
					holder1.progressBar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder1.progressBar.setVisibility(View.GONE);
					// The control is hidden only when the finished URI is the original, not the
					// normal image.
					if(imageUri.equals(param.getOrgiUrl())&&orginOper.get()!=null){
						orginOper.get().setVisibility(View.GONE);
					}
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder1.progressBar.setVisibility(View.GONE);
					holder1.displayImage.setImageResource(R.drawable.pic_image_not_found_normal);
				}
			},new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					holder1.progressBar.setProgress(Math.round(100.0f * current / total));
				}
			});
		}
	}
	
	/**
	 * Built from the cacheability of the first param seen and kept in tweetOption; later params
	 * with a different isCacheAble still get the same options.
	 */
	private DisplayImageOptions getDisplayImageOptions(GalleryParam param) {
		if(tweetOption==null) {
			if(!param.isCacheAble()) {
				tweetOption = new DisplayImageOptions.Builder()
						.cacheInMemory(false)
						.cacheOnDisk(false)
						.considerExifParams(true) 
						.bitmapConfig(Bitmap.Config.RGB_565) 
						.build();
			}else{
				tweetOption = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true) 
							.bitmapConfig(Bitmap.Config.RGB_565) 
							.build();
			}
		}
		return tweetOption;
	}

	@Override
	public void attachOrginOperView(View orginOperView) {
		this.orginOper = new WeakReference<View>(orginOperView);
	}
	
	/**
	 * Checks the memory cache first, then the disk cache file; a null URL is reported as absent.
	 */
	private boolean imageExists(String url) {
		boolean exists = false;
		if(url!=null){
			Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(url);
			if(bm!=null) {
				exists = true;
				return exists;
			}
			File imageFile = ImageLoader.getInstance().getDiskCache().get(url);
			if(imageFile!=null&&imageFile.exists()) {
				exists = true;
				return exists;
			}
		}
		return exists;
	}
	
	
	/**
	 * Also used by ChatGalleryHelp as the item view tag.
	 */
	static class ViewHolder{
		ImageView displayImage;
		RoundProgressBarWidthNumber progressBar;
	}
}
