// Replacement of the publish menu popup, written from its caller (Main); builds its own content view.
package com.widget.path;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 标题栏"+"按钮弹出的发布菜单: 盖住按钮下方的区域, 点选一项后关闭并回调 OnMenuClickListener;
 * 点空白处关闭. 打开时锚点按钮旋转 45 度, 关闭时复原.
 */
public class PathMenuWindow extends PopupWindow {

    /** 菜单项对应的操作. */
    public enum MenuAction {
        SCHOOL_NOTICE, EASSY, EMOTION, CLASS_NOTICE, HOMEWORK, WEIKE, CALL, ADD
    }

    /** 点选菜单项的回调. */
    public interface OnMenuClickListener {
        void onMenuClick(PathMenuBean menuItem);
    }

    /** 一个菜单项: 操作与显示文字. */
    public static class PathMenuBean {
        private final MenuAction action;
        private final String title;

        public PathMenuBean(MenuAction action, String title) {
            this.action = action;
            this.title = title;
        }

        public MenuAction getAction() {
            return action;
        }

        public String getTitle() {
            return title;
        }
    }

    private static final PathMenuBean[] MENUS = {
            new PathMenuBean(MenuAction.SCHOOL_NOTICE, "学校通知"),
            new PathMenuBean(MenuAction.CLASS_NOTICE, "班级通知"),
            new PathMenuBean(MenuAction.HOMEWORK, "作业"),
            new PathMenuBean(MenuAction.WEIKE, "微课"),
            new PathMenuBean(MenuAction.EASSY, "随笔"),
            new PathMenuBean(MenuAction.EMOTION, "心情"),
            new PathMenuBean(MenuAction.CALL, "打电话"),
            new PathMenuBean(MenuAction.ADD, "加好友"),
    };

    private final Activity activity;
    private final View anchor;
    private OnMenuClickListener onMenuClickListener;

    public PathMenuWindow(Activity activity, View anchor) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x99000000));
        setContentView(buildContent());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                PathMenuWindow.this.anchor.animate().rotation(0).setDuration(200).start();
            }
        });
    }

    private View buildContent() {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (14 * density);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (final PathMenuBean bean : MENUS) {
            TextView item = new TextView(activity);
            item.setText(bean.getTitle());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(0xFF333333);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(pad * 2, pad, pad * 2, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onMenuClickListener != null) {
                        onMenuClickListener.onMenuClick(bean);
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View line = new View(activity);
            line.setBackgroundColor(0xFFE5E5E5);
            list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.onMenuClickListener = listener;
    }

    /** 在锚点按钮所在标题栏的下方显示. */
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        View header = anchor.getParent() instanceof View ? (View) anchor.getParent() : anchor;
        int[] headerLocation = new int[2];
        header.getLocationOnScreen(headerLocation);
        int y = Math.max(location[1] + anchor.getHeight(), headerLocation[1] + header.getHeight());
        showAtLocation(anchor.getRootView(), Gravity.TOP | Gravity.LEFT, 0, y);
        anchor.animate().rotation(45).setDuration(200).start();
    }
}
