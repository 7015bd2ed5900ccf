/*
 * Runs the settings screen: it shows the current language and the cache size, and opens other
 * screens for message alerts, language, accounts, feedback chat and about. File and connection
 * work runs on the application executor. The cache size is measured there and posted back through
 * a handler to the main thread, clearing the cache deletes folders there, and logging out finishes
 * there. Logging out stops the chat service, erases the current user's records and context data,
 * and closes the XMPP connection. It then opens the login screen prefilled with the saved name and
 * password.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SystemSettingsView extends BaseActivity {

	private HeaderView headerView;
	@Bind(R.id.ll_clear_cache)
	LinearLayout llClearCache;
	@Bind(R.id.view_settings_language)
	LinearLayout llsettingLanguage;
	@Bind(R.id.view_settings_new_msg_remind)
	Button btnNewMsgRemind;
	@Bind(R.id.view_settings_language_tv)
	TextView tvLanguage;

	@Bind(R.id.view_settings_my_account)
	Button btnSettingMyAccount;
	@Bind(R.id.view_settings_about_fleaf)
	LinearLayout llSettingAboutFleaf;
	@Bind(R.id.view_settings_feedback)
	LinearLayout llSettingFeedback;
	@Bind(R.id.view_settings_cache_size)
	TextView tvCacheSize;
	@Bind(R.id.view_settings_offline)
	Button btnOffline;
	@Bind(R.id.view_settings_account_manager)
	Button btnAccountManager;

	private AppContext appContext;

	/**
	 * Root folder whose size is shown and whose subfolders the clear action deletes: the external
	 * storage directory followed by Clover/.
	 */
	private String cachePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()+File.separator+ "Clover/";

	/**
	 * Message code that the handler matches to show the measured cache size.
	 */
	private final static int LOAD_FILE_SIZE = 1;

	/**
	 * Static, and holding only a weak reference to the activity, so queued messages do not keep a
	 * closed settings screen alive. When the activity has been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {

		WeakReference<SystemSettingsView> reference;

		public MyHandler(SystemSettingsView activity) {
			reference = new WeakReference<SystemSettingsView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SystemSettingsView activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case LOAD_FILE_SIZE:
				// obj carries the size that loadCacheSize boxed as a Long; a message with this
				// code and any other object type would throw here.
				long fileSize = (Long) msg.obj;
				activity.tvCacheSize.setText(FileUtils.formatFileSize(fileSize));
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Created during field initialisation, so it binds to the thread that constructs the activity,
	 * which is the main thread, and its messages run there.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * Kept as a field so the logout Runnable can read the login name, which is taken before the
	 * account data is cleared.
	 */
	String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_system_settings);
		appContext = (AppContext) getApplication();
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.action_settings);
		headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both calls need appContext, set above. The language label and the cache size are filled
		// before the listeners are attached.
		setLangageName();
		loadCacheSize();
		setListeners();
	}

	private void setListeners() {

		btnNewMsgRemind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SystemSettingsView.this, SettingsMessageView.class);
				startActivity(intent);
			}
		});
		
		llClearCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().clearDiskCache();
				FoxConfirmDialog dialog = new FoxConfirmDialog(SystemSettingsView.this, getString(R.string.notice_msg), getString(R.string.view_system_settings_clear_cache));
                dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Deletion runs off the UI thread. Only subdirectories are removed, so
						// loose files at the top level and the crash folder stay.
						appContext.getExecutor().execute(new Runnable() {
							@Override
							public void run() {
								File rooter = new File(cachePath);
								if (rooter.exists() && rooter.isDirectory()) {
									File[] f = rooter.listFiles();
									for (File file : f) {
										Log.e("JF", file.getName());
										if (!file.isFile()
												&& !file.getName().equals("crash")) {
											FileUtils.deleteDir(file);

										}
									}
								}
							}
						});

						tvCacheSize.setText("0 B");
				
						dialog.dismiss();
					}
				});
                dialog.setOnNegativeButtonClickListener(null);
				dialog.setCancelable(false);
				dialog.show();
			}
		});

		btnSettingMyAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyAccountDialog();
			}
		});

		llsettingLanguage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, SettingLanguage.class);
				startActivity(intent);
			}
		});

		btnAccountManager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, SettingsAccountsView.class);
				// Request code 1 lets onActivityResult close this screen when the account manager
				// returns RESULT_OK.
				startActivityForResult(intent,1);
			}
		});

		llSettingFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * 意见反馈直接跳转到聊天 10为系统管理员的id
				 */
				Intent intent = new Intent(SystemSettingsView.this, FleafChatView.class);
				intent.putExtra("key_contact_id","10");
				intent.putExtra("key_contact_name", "系统管理员");
				startActivity(intent);
			}
		});

		llSettingAboutFleaf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SystemSettingsView.this,AboutfleafView.class);
				startActivity(intent);


			}
		});


		btnOffline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login name and password are read before any data is cleared, so they can be
				// handed to the login screen afterwards.
				SettingManager setting = appContext.getSettingManager();
				userName = setting.getLoginName(appContext.getHost()
                        .getId());
				final String password = setting.getString("key_password");

                Intent msgIntent = new Intent(SystemSettingsView.this, XmppChatService.class);
				appContext.stopService(msgIntent);

				// A DbException while erasing the current user's records is ignored, and logout
				// goes on.
				try {
					DbManager.clearCurUserRecord(SystemSettingsView.this,
							appContext.getHost().getId());
				} catch (DbException e1) {
				}

				appContext.clearAllContextData();

				// Closing the connection and removing the default account run on the executor. The
				// logout broadcast is limited to this package, so only this app's receivers get
				// it. Then the login screen opens with the saved credentials and this screen
				// finishes.
				appContext.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						XmppConnectTool.getInstance(appContext)
								.closeConnection();
						try {
							appContext.removeDefaultAccount();
						} catch (Exception e) {
							LogUtils.e("delete tb_account error:"
                                    + e.getMessage());
							e.printStackTrace();
						}
						Intent i = new Intent("action.main.logout");
						i.setPackage(getPackageName());
						sendBroadcast(i);
						Intent intent = new Intent(SystemSettingsView.this,
								LoginView.class);
						intent.putExtra("key_username", userName);
						intent.putExtra("key_password", password);
						startActivity(intent);
						finish();
					}
				});

			}
		});


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the account manager's result (request 1) with RESULT_OK closes settings. Results
		// from the my-account screens (request 2) change nothing here.
		if (resultCode == RESULT_OK && requestCode ==1){
			finish();
		}
	}

	/**
	 * "My account" offers the password, the mobile and the e-mail; the mobile and e-mail screens
	 * work in their account mode and give a result back here.
	 */
	private void showMyAccountDialog() {
		// The order must match the titles below: list position 0 opens the passcode screen, 1 the
		// SMS screen and 2 the e-mail screen, because position indexes this array directly.
		final Class<?>[] screens = {SettingPasscodeActivity.class, SmsPatternActivity.class, EmailPatternActivity.class};
		List<TagItem> items = new ArrayList<TagItem>();
		for (int title : new int[] {R.string.setting_passcode_reset, R.string.setting_passcode_mobile_reset, R.string.setting_email_reset}) {
			items.add(new TagItem(getString(title)));
		}
		final FoxListViewDialog dialog = new FoxListViewDialog(this, R.string.view_oper_dialog_title,
				new ListDialogAdapter(items, false, this, false));
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				Intent intent = new Intent(SystemSettingsView.this, screens[position]);
				// Every screen gets the same flag value and request code 2, whichever row was
				// tapped.
				intent.putExtra("ViewFlag", "myaccount_view_flag");
				startActivityForResult(intent, 2);
			}
		});
		dialog.show();
	}

	/**
	 * 加载缓存目录的大小
	 */
	private void loadCacheSize() {
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				File rooter = new File(cachePath);
				// If measuring throws an IOException, the size posted stays 0.
				long fileSize = 0l;
				try {
					fileSize = FileUtils.getDirSize(rooter);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = LOAD_FILE_SIZE;
				// The long is autoboxed to a Long, which the handler unboxes. The handler runs on
				// the main thread, where the TextView may be changed.
				msg.obj = fileSize;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 设置当前语言名称
	 */
	private void setLangageName() {
		// appContext.language is compared with the ISO codes en and zh. Any other value, or null,
		// leaves the label as the layout set it.
		if (Locale.ENGLISH.getLanguage().equals(appContext.language)) {
			tvLanguage.setText(getString(R.string.view_settings_language_en));
		} else if (Locale.CHINESE.getLanguage().equals(appContext.language)) {
			tvLanguage.setText(getString(R.string.view_settings_language_ch));
		}
	}

}
