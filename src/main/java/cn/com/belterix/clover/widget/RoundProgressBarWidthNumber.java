package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带百分比数字的圆环进度条（下载图片时用），最大值 100。
 */
public class RoundProgressBarWidthNumber extends RoundProgressBar {

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		setText(getProgress() * 100 / getMax() + "%");
	}
}
