package cn.com.belterix.clover.widget.wheelview;

/** 滚轮开始/结束拖动时回调 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
