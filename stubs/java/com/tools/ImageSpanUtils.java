// Replacement of the com.tools emotion-image span helper, written from its callers: setImgTextView(TextView,String), getImageSpan(TextView,boolean).
package com.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows "[name]" tokens in a text as images (the drawable resource of that name in the app's
 * package, when there is one) and turns such text back into plain text.
 */
public class ImageSpanUtils {

	private static final Pattern TOKEN = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/** Sets text on tv, with each "[name]" that names a drawable shown as that image. */
	public void setImgTextView(TextView tv, String text) {
		tv.setText(getImageSpannable(tv, text));
	}

	/** text with "[name]" tokens that name a drawable replaced by image spans, sized to tv's text. */
	public SpannableString getImageSpannable(TextView tv, String text) {
		if (text == null) {
			return new SpannableString("");
		}
		SpannableString ss = new SpannableString(text);
		Context context = tv.getContext();
		int size = (int) (tv.getTextSize() * 1.2f);
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			int resId = context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Drawable d = context.getResources().getDrawable(resId);
			if (d == null) {
				continue;
			}
			d.setBounds(0, 0, size, size);
			ss.setSpan(new ImageSpan(d, m.group(), ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * The text of tv. With keepImages, the styled text as shown; otherwise plain text in which
	 * each image span is given back as its source token.
	 */
	public CharSequence getImageSpan(TextView tv, boolean keepImages) {
		CharSequence text = tv.getText();
		if (keepImages || !(text instanceof Spanned)) {
			return text == null ? "" : (keepImages ? text : text.toString());
		}
		Spanned spanned = (Spanned) text;
		SpannableStringBuilder sb = new SpannableStringBuilder(spanned.toString());
		ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
		// From the end, so earlier offsets stay valid while replacing.
		java.util.Arrays.sort(spans, new java.util.Comparator<ImageSpan>() {
			@Override
			public int compare(ImageSpan a, ImageSpan b) {
				return spanned.getSpanStart(b) - spanned.getSpanStart(a);
			}
		});
		for (ImageSpan span : spans) {
			if (span.getSource() != null) {
				sb.replace(spanned.getSpanStart(span), spanned.getSpanEnd(span), span.getSource());
			}
		}
		return sb.toString();
	}
}
