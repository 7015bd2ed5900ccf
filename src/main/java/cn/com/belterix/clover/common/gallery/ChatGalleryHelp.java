/*
 * Shows one chat image in a gallery page item: a local file is displayed directly, otherwise a
 * thumbnail is shown and the full image is loaded over it with a progress bar. The item view's tag
 * holds a CommenGalleryHelper.ViewHolder, so repeated calls on a recycled view skip the view
 * lookups. The tag's presence also marks whether the view is being shown for the first time.
 */
package cn.com.belterix.clover.common.gallery;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.RoundProgressBarWidthNumber;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tools.FileUtils;

public class ChatGalleryHelp implements GalleryHelper {

	private DisplayImageOptions chatOptions;

	public ChatGalleryHelp() {
		
		// Shared by every item: it caches in memory and on disk, and decodes to RGB_565, which
		// uses half the bytes per pixel of ARGB_8888.
		chatOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true) 
					.bitmapConfig(Bitmap.Config.RGB_565) 
					.build();
	}
	
	@Override
	public void showGalleryItem(View itemView,final GalleryParam param) {
		CommenGalleryHelper.ViewHolder holder;
		// Only a view without a tag gets the thumbnail pass, so a rebound view keeps the image it
		// already shows until the full image arrives.
		boolean fristShow = true;
		if(itemView.getTag()!=null) {
			fristShow = false;
			holder = (CommenGalleryHelper.ViewHolder) itemView.getTag();
		}else{
			holder = new CommenGalleryHelper.ViewHolder();
			holder.displayImage = (ImageView) itemView.findViewById(R.id.picture_view);
			holder.progressBar = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.loading);
			itemView.setTag(holder);
		}
		
		if (FileUtils.isFileExist(param.getFilePath())){
			ImageLoader.getInstance().displayImage("file://" + param.getFilePath(), holder.displayImage, chatOptions);
		} else {
			if(fristShow) {
				// Sized from the param rather than from the view, so the thumbnail is decoded to
				// the param's width and height instead of the view's measured size.
				ImageViewAware ia = new ImageViewAware(holder.displayImage) {
					public int getWidth() {
						return param.getWidth();
					}
			
					public int getHeight() {
						return param.getHeight();
					}
				};
				ImageLoader.getInstance().displayImage(param.getThumbUrl(), ia);
			}
			// With no full-image URL, the thumbnail stays as the final image and no progress bar
			// is shown.
			if(TextUtils.isEmpty(param.getUrl())) return;
			final CommenGalleryHelper.ViewHolder holder1 = holder;
			ImageLoader.getInstance().displayImage(param.getUrl(), holder.displayImage, chatOptions, new SimpleImageLoadingListener(){
				public void onLoadingStarted(String imageUri, View view) {
					holder1.progressBar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder1.progressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder1.progressBar.setVisibility(View.GONE);
				}
			},new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current,
						int total) {
					// Progress as a percentage, for example 300 of 1200 bytes gives 25.
					holder1.progressBar.setProgress(Math.round(100.0f * current / total));
				}
			});
		}
	}

	@Override
	public void attachOrginOperView(View orginOperView) {
		//do nothing
	}

}
