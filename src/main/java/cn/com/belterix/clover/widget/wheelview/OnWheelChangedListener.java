package cn.com.belterix.clover.widget.wheelview;

/** 滚轮当前项改变时回调 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
