/*
 * Adds one grey, centred line to the bottom of an activity's content frame, showing the app's
 * version name and the host passed in. The line is laid over the existing content rather than
 * replacing it, and each call to onCreate adds another line.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 页面底部的一行"关于"信息：版本号与当前连接的服务器地址。
 */
public class AboutView {

	private final Activity activity;
	private final String host;

	public AboutView(Activity activity, String host) {
		this.activity = activity;
		this.host = host;
	}

	public void onCreate(Bundle savedInstanceState) {
		String version;
		// A missing package entry leaves the version empty, and a null versionName or host is also
		// turned into empty below, so the format string never receives null.
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		TextView tv = new TextView(activity);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(12);
		tv.setGravity(Gravity.CENTER);
		tv.setText(activity.getString(R.string.widget_about_line,
				activity.getString(R.string.view_about_versions), version == null ? "" : version,
				host == null ? "" : host));
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		content.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}
}
