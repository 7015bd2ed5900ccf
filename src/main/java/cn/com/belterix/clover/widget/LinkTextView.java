/*
 * Builds the displayed text in two passes. ImageSpanUtils produces the spannable, then Linkify
 * marks web addresses, and each resulting URLSpan is swapped for a LinkSpan over the same range.
 * Clicks reach LinkSpan through FleafTextView's span hit-testing, and LinkSpan lets the listener
 * claim the URL first.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tools.ImageSpanUtils;

/**
 * 正文控件：表情 "[name]" 显示为图片，网址可点击；点击网址交给 OnLinkClickListener，
 * 它返回 false 时按系统方式打开。
 */
public class LinkTextView extends FleafTextView {

	public interface OnLinkClickListener {
		/** @return true 表示已处理 */
		boolean onLinkClick(String url);
	}

	private OnLinkClickListener linkClickListener;

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinkClickListener(OnLinkClickListener listener) {
		this.linkClickListener = listener;
	}

	public void setLinkText(ImageSpanUtils imageSpanUtils, String text) {
		SpannableString ss = imageSpanUtils.getImageSpannable(this, text);
		Linkify.addLinks(ss, Linkify.WEB_URLS);
		// Linkify.addLinks adds plain URLSpans; each is removed and replaced at the same start and
		// end, so every click routes through the listener.
		for (URLSpan span : ss.getSpans(0, ss.length(), URLSpan.class)) {
			int start = ss.getSpanStart(span), end = ss.getSpanEnd(span);
			ss.removeSpan(span);
			ss.setSpan(new LinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(ss);
	}

	private class LinkSpan extends URLSpan {
		LinkSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			if (linkClickListener == null || !linkClickListener.onLinkClick(getURL())) {
				// URLSpan's own click handling opens the URL with a view intent.
				super.onClick(widget);
			}
		}
	}
}
