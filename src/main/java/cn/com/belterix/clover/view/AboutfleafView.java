/*
 * Shows the app's icon and label from its ApplicationInfo, hands the version and server display to
 * AboutView with the base URL, opens UpdateIntroduce, and runs VersionManager's update check. The
 * VersionManager is set up on the first check tap and then reused, and it is released in onDestroy
 * only if a tap ever created it.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.VersionManager;
import cn.com.belterix.clover.manager.app.AppService;
import cn.com.belterix.clover.widget.AboutView;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;

/**
 * 关于: the app's icon and name, its version and server (AboutView), the notes of the latest
 * version (UpdateIntroduce) and a check for a newer version (VersionManager, which offers and
 * downloads it).
 */
public class AboutfleafView extends BaseActivity {

	/**
	 * Null until the first tap on the check button, so a screen that never checks skips the
	 * download setup entirely.
	 */
	private VersionManager vm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_aboutfleaf);
		HeaderView headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.about_title);

		ApplicationInfo info = getApplicationInfo();
		((ImageView) findViewById(R.id.about_icon)).setImageDrawable(info.loadIcon(getPackageManager()));
		((TextView) findViewById(R.id.about_app_name)).setText(info.loadLabel(getPackageManager()));
		new AboutView(this, SettingManager.getBaseUrl()).onCreate(savedInstanceState);

		findViewById(R.id.about_update_introduce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutfleafView.this, UpdateIntroduce.class));
			}
		});
		findViewById(R.id.about_check_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first tap wires the download row, its text and its progress bar, plus
				// the app service, this activity and the base URL. Later taps reuse the same
				// instance.
				if (vm == null) {
					vm = VersionManager.getInstance();
					vm.intiDownloadView(findViewById(R.id.about_download),
							(TextView) findViewById(R.id.about_download_value),
							(ProgressBar) findViewById(R.id.about_download_progress));
					vm.initDownloadData((AppService) BeanFactoryProxy.getBean("appService"),
							AboutfleafView.this, SettingManager.getBaseUrl());
				}
				// Set again before every check, so each tap on this screen runs its check with the
				// toast flag on.
				vm.setShowVersionToast(true);
				vm.checkUpdate();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Guards against a screen closed without any check, where vm was never assigned.
		if (vm != null) {
			vm.OnDestory();
		}
		super.onDestroy();
	}
}
