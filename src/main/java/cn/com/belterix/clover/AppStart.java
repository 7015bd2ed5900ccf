package cn.com.belterix.clover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;

/**
 * 启动页: 有默认账号时进入 Main, 否则 (或要求重新登录时) 进入登录页.
 */
public class AppStart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext app = (AppContext) getApplication();
		// 重新登录时回到登录页, 由它清理账号数据; 账号切换后按新的默认账号进入 Main.
		boolean relogin = "cn.com.belterix.Settings.ACCOUNT_RELOGIN".equals(getIntent().getAction());
		Intent intent = new Intent(this, app.isLogin() && !relogin ? Main.class : LoginView.class);
		if (relogin) {
			intent.setAction(getIntent().getAction());
		}
		startActivity(intent);
		finish();
	}
}
