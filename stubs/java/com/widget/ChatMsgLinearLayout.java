// Replacement of the keyboard-aware root LinearLayout, written from its callers (LoginView, ViewSoftInput).
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根布局: 软键盘弹出/收起时布局尺寸改变, 通过监听器通知 (onLayout 与 onSizeChanged).
 */
public class ChatMsgLinearLayout extends LinearLayout {

    /** 布局变化 (键盘弹出/收起) 监听, 参数同 onLayout. */
    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(boolean changed, int l, int t, int r, int b);
    }

    /** 尺寸变化监听, 参数同 onSizeChanged. */
    public interface OnResizeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private onKybdsChangeListener kbdStateListener;
    private OnResizeListener resizeListener;

    public ChatMsgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.kbdStateListener = listener;
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.resizeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (kbdStateListener != null) {
            kbdStateListener.onKeyBoardStateChange(changed, l, t, r, b);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            resizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
