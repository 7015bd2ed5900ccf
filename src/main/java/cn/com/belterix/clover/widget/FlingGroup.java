/*
 * A FrameLayout that watches every touch passing to its children with a GestureDetector. It
 * reports qualifying horizontal flings to a listener without taking the touches away from the
 * children.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 识别横向快速滑动的容器：向左滑回调正速度（下一页），向右滑回调负速度（上一页）。
 */
public class FlingGroup extends FrameLayout {

	public interface onFlingListener {
		void onFling(float velocity);
	}

	private onFlingListener listener;
	private final GestureDetector detector;

	public FlingGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (listener == null || e1 == null || e2 == null) return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// A fling counts only if it is mostly horizontal and longer than a sixth of the
				// width; at 720px wide it must travel more than 120px.
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / 6f) {
					// Leftward flings have a negative velocityX, so negating it gives a positive
					// value for the next page.
					listener.onFling(-velocityX);
					return true;
				}
				return false;
			}
		});
	}

	public void setOnFlingListener(onFlingListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector is fed before dispatch and its result is ignored, so the children still
		// receive every event.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
