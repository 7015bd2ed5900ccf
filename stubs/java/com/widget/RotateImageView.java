// Replacement of the header image button widget, written from its callers (layouts and casts).
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 标题栏上的图片按钮; 其旋转 (rotation) 由使用者设置, 例如弹出菜单打开时的"+"按钮.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
