package cn.com.belterix.clover.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows HTML in a TextView. Each &lt;img&gt; starts empty and is filled in once the image loader
 * has fetched it, scaled to the view's width at most.
 */
public class HtmlImageUtils {

	public static void setHtmlText(final TextView tv, String source) {
		if (source == null) {
			tv.setText("");
			return;
		}
		tv.setText(Html.fromHtml(source, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String src) {
				final LevelListDrawable holder = new LevelListDrawable();
				holder.setBounds(0, 0, 0, 0);
				ImageLoader loader = ImageLoader.getInstance();
				if (src != null && loader.isInited()) {
					loader.loadImage(src, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
							if (bmp == null) {
								return;
							}
							BitmapDrawable d = new BitmapDrawable(tv.getResources(), bmp);
							int w = bmp.getWidth();
							int h = bmp.getHeight();
							int max = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
							if (max > 0 && w > max) {
								h = h * max / w;
								w = max;
							}
							d.setBounds(0, 0, w, h);
							holder.addLevel(1, 1, d);
							holder.setBounds(0, 0, w, h);
							holder.setLevel(1);
							// re-set the text so the view measures the new size
							tv.setText(tv.getText());
						}
					});
				}
				return holder;
			}
		}, null));
	}
}
