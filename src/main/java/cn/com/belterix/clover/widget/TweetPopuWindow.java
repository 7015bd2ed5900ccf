package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.view.View;

/**
 * 首页发布菜单：底部弹出的发布选项列表。
 */
public class TweetPopuWindow extends BottomPopuWindow {

	public TweetPopuWindow(Activity activity, View parent) {
		super(activity, parent);
	}
}
