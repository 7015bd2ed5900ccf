/*
 * Holds at most one body view, moving it in from any previous parent so that showing or hiding
 * this container shows or hides that body.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 通告详情的正文容器：setChild 把正文控件（WebView）移入容器，容器的显示/隐藏即正文的显示/隐藏。
 */
public class AnnouncementDetailContainer extends FrameLayout {

	private View child;

	public AnnouncementDetailContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChild(View view) {
		if (view == child) return;
		if (child != null) removeView(child);
		// A view can have only one parent, so it is detached first or addView would throw.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		child = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
