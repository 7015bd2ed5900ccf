/*
 * Starts Main when AppContext reports a login and LoginView otherwise, then finishes itself so the
 * start screen does not stay on the back stack.
 */
package cn.com.belterix.clover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;

/**
 * 启动页: 有默认账号时进入 Main, 否则进入登录页.
 */
public class AppStart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext app = (AppContext) getApplication();
		// 重新登录 (如换语言后) 与账号切换时按默认账号进入 Main; 没有默认账号时回到登录页, 由它清理账号数据.
		boolean login = app.isLogin();
		Intent intent = new Intent(this, login ? Main.class : LoginView.class);
		// The incoming action is copied only on the login route and only when it equals the
		// relogin action; Main is always started without one.
		if (!login && "cn.com.belterix.Settings.ACCOUNT_RELOGIN".equals(getIntent().getAction())) {
			intent.setAction(getIntent().getAction());
		}
		startActivity(intent);
		finish();
	}
}
