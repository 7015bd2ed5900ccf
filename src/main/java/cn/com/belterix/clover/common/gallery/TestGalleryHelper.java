/*
 * Shows only the thumbnail of a gallery item, with a placeholder drawable while loading, on
 * failure and for an empty URI, plus a progress bar that follows the download. Each decoded bitmap
 * goes through TestProcessor, which turns fully transparent pixels white before display. No view
 * holder tag is kept, so the views are looked up on every call.
 */
package cn.com.belterix.clover.common.gallery;

import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class TestGalleryHelper implements GalleryHelper {

	DisplayImageOptions testOptions;
	
	public TestGalleryHelper() {
		testOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.half_rect_bg)
				.showImageOnFail(R.drawable.half_rect_bg)
				.showImageForEmptyUri(R.drawable.half_rect_bg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true) 
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.postProcessor(new TestProcessor())
				.build();
	}
	
	@Override
	public void showGalleryItem(View itemView, final GalleryParam param) {
		ImageView displayImage = (ImageView) itemView.findViewById(R.id.picture_view);
		final RoundProgressBarWidthNumber progressBar = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.loading);
		// The param's width and height, when positive, replace the view's size as the decode
		// target.
		ImageViewAware ia = new ImageViewAware(displayImage) {
			public int getWidth() {
				return param.getWidth()>0?param.getWidth():super.getWidth();
			}
	
			public int getHeight() {
				return param.getHeight()>0?param.getHeight():super.getHeight();
			}
		};
		ImageLoader.getInstance().displayImage(param.getThumbUrl(), ia,testOptions,new SimpleImageLoadingListener(){
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}
		},new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// For example, 512 of 2048 bytes rounds to 25 percent.
				progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});
	}

	@Override
	public void attachOrginOperView(View orginOperView) {
		//do nothing
	}

	/**
	 * Copies the bitmap pixel by pixel into a new RGB_565 bitmap of the same size.
	 */
	public static class TestProcessor implements BitmapProcessor{
		@Override
		public Bitmap process(Bitmap bitmap) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] colors = new int[w*h];
			int count = 0;
			for(int i=0;i<h;i++){
				for(int j=0;j<w;j++){
					int color = bitmap.getPixel(j, i);
					// A value of 0 is fully transparent black and -1 is opaque white, so fully
					// transparent areas become white instead of black once RGB_565 drops the alpha
					// channel; partly transparent pixels are kept as they are.
					if(color == 0) {
						color = -1;
					}
					// Filled in row-major order, index i*w+j, which is the layout createBitmap
					// reads with a stride of w.
					colors[count] = color;
					++count;
				}
			}
			return Bitmap.createBitmap(colors, w, h, Bitmap.Config.RGB_565);
		}
		
	}
}
