/*
 * A TextView that hit-tests touches against ClickableSpans itself. When a touch lands on such a
 * span, the view consumes it and fires the span when the finger lifts; otherwise normal TextView
 * handling applies. setCustomTouch(false) makes it decline every touch event.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 文字控件：customTouch 打开时，点到文字中的可点击片段（链接等）由它处理；
 * 关闭时不处理触摸，点击交给所在的列表行。
 */
public class FleafTextView extends TextView {

	private boolean customTouch = true;

	public FleafTextView(Context context) {
		super(context);
	}

	public FleafTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomTouch(boolean customTouch) {
		this.customTouch = customTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!customTouch) {
			// Returning false leaves the event unconsumed, so a parent such as a list row receives
			// the click.
			return false;
		}
		ClickableSpan span = spanAt(event);
		if (span != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				span.onClick(this);
			}
			// Every event over a span is consumed, including DOWN, which keeps the gesture in this
			// view so that the UP arrives here.
			return true;
		}
		return super.onTouchEvent(event);
	}

	private ClickableSpan spanAt(MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null || !(getText() instanceof Spanned)) {
			return null;
		}
		// Converts view coordinates to layout coordinates by removing the total padding and adding
		// the scroll offset.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(off, off, ClickableSpan.class);
		// When spans overlap, only the first one returned is used.
		return spans.length > 0 ? spans[0] : null;
	}
}
