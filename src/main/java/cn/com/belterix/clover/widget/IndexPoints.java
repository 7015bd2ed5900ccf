/*
 * Shows page dots by using child views already placed in the layout instead of creating them.
 * initPoints reveals up to nine dots and marks the default one as focused. changeSelectedPoint
 * then moves the focused mark between indices, skipping any index of nine or more.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.belterix.clover.bj8z.parent.R;

public class IndexPoints extends LinearLayout {

    public IndexPoints(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initPoints(int count, int defaultIndex) {
        // Caps the dots at nine, so count 12 shows dots 0 to 8 and pages 9 to 11 get no dot. A
        // count of 1 returns at once and leaves the layout's own visibility, so a single page
        // shows no indicator.
        int newCount = count > 9 ? 9 : count;
        if (newCount == 1)
            return;
        for (int i = 0; i < newCount; i++) {
            View  imageView = getChildAt(i);
            imageView.setVisibility(VISIBLE);
            if (i == defaultIndex) {
                imageView.setBackgroundResource(R.drawable.dot_focused);
            } else {
                imageView.setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    public void changeSelectedPoint(int pos, int newPos) {
        // Each index is checked separately, so moving from page 10 to page 2 only focuses dot 2
        // and leaves the earlier focused dot unchanged.
        if (pos < 9) {
            getChildAt(pos).setBackgroundResource(R.drawable.dot_normal);
        }
        if (newPos < 9) {
            getChildAt(newPos).setBackgroundResource(R.drawable.dot_focused);
        }
    }

}
