/*
 * Lists the Account rows of the clover database and drives account switching. A tap, once
 * confirmed, switches to that account. The add button opens AddAccountView with the current user
 * ids. An ACTION_ADD_SUCCESS broadcast makes this screen reload and switch to the first account
 * whose id it had not seen before. switchTo stops the chat service and clears context data on the
 * UI thread, closes the connection and rewrites settings on the executor, then broadcasts and
 * finishes with RESULT_OK. The receiver is registered in onCreate and unregistered in onDestroy,
 * so it lives exactly as long as the activity.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号管理: the accounts saved on this device (Account rows of the clover database), the default
 * one marked. Tapping another account makes it the default one; "add" opens AddAccountView with
 * the saved user ids ("ids"), and an account added there is switched to. A switch closes the chat
 * connection, broadcasts "cn.com.belterix.ACCOUNT_TRANS" (Main starts again as the new account)
 * and returns RESULT_OK, which closes the settings too.
 */
public class SettingsAccountsView extends BaseActivity {

	private static final String ACTION_ADD_SUCCESS = "cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS";

	private AppContext appContext;
	private final List<Account> accounts = new ArrayList<Account>();
	private AccountAdapter adapter;
	/**
	 * Set at the start of a switch and never reset, because the screen finishes afterwards. It
	 * keeps further taps from starting a second switch while the first one runs.
	 */
	private boolean switching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings_accounts);
		appContext = (AppContext) getApplication();
		HeaderView headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.accounts_title);

		ListView lvAccounts = (ListView) findViewById(R.id.accounts_list);
		adapter = new AccountAdapter();
		lvAccounts.setAdapter(adapter);
		lvAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Account account = accounts.get(position);
				// Tapping the default account, or tapping any account while a switch is running,
				// does nothing.
				if (isCurrent(account) || switching) {
					return;
				}
				FoxConfirmDialog dialog = new FoxConfirmDialog(SettingsAccountsView.this,
						getString(R.string.warning),
						getString(R.string.accounts_switch_confirm, label(account)));
				dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						switchTo(account);
					}
				}).setOnNegativeButtonClickListener(null).show();
			}
		});
		findViewById(R.id.accounts_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsAccountsView.this, AddAccountView.class);
				intent.putStringArrayListExtra("ids", userIds());
				startActivity(intent);
			}
		});
		IntentFilter filter = new IntentFilter(ACTION_ADD_SUCCESS);
		// Android 13 (API 33) and later take an export flag for runtime receivers.
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering this action here.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(addReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(addReceiver, filter);
		}
		loadAccounts();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(addReceiver);
		super.onDestroy();
	}

	/** An account was added in AddAccountView: it becomes the default one. */
	private final BroadcastReceiver addReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The ids are taken before reloading, so a new account is one whose id is missing from
			// them. With saved ids [a, b] and a reload giving [a, b, c], c is switched to. If
			// nothing new appears, nothing happens.
			ArrayList<String> before = userIds();
			loadAccounts();
			for (Account account : accounts) {
				if (!before.contains(account.getUserId())) {
					switchTo(account);
					return;
				}
			}
		}
	};

	private void loadAccounts() {
		accounts.clear();
		try {
			// On a DbException the list stays empty, and the adapter is still told to redraw.
			accounts.addAll(DbManager.getCloverDbUtils(this).findAll(Account.class));
		} catch (DbException e) {
			LogUtils.e("load accounts: " + e.getMessage());
		}
		adapter.notifyDataSetChanged();
	}

	private ArrayList<String> userIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (Account account : accounts) {
			ids.add(account.getUserId());
		}
		return ids;
	}

	private boolean isCurrent(Account account) {
		// The default account is the one whose id is stored under KEY_USER_ID. With no stored id,
		// no row is marked current.
		String uid = AppContext.getSharedPreferenceUtils().getString(Constants.KEY_USER_ID);
		return uid != null && uid.equals(account.getUserId());
	}

	private static String label(Account account) {
		return TextUtils.isEmpty(account.getName()) ? account.getUsername() : account.getName();
	}

	/**
	 * Makes account the default one, as the logout in SystemSettingsView takes the old one down:
	 * the chat service stops, the loaded data is dropped, the connection closes; then Main is told
	 * to start again.
	 */
	private void switchTo(final Account account) {
		switching = true;
		stopService(new Intent(this, XmppChatService.class));
		appContext.clearAllContextData();
		// The connection close and the preference writes run on the executor, off the UI thread.
		// Finishing is posted back with runOnUiThread.
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext).closeConnection();
				// The old user's values must not survive where the new account has none.
				SettingManager setting = appContext.getSettingManager();
				// These keys are removed before setDefaultAccount writes the new account, so any
				// of them the new account does not set stay empty.
				setting.removeConfig(Constants.KEY_NAME);
				setting.removeConfig(Constants.KEY_USER_SCHOOL_ID);
				setting.removeConfig(Constants.KEY_CLASS_ID);
				appContext.setDefaultAccount(AppContext.getSharedPreferenceUtils(), account);
				Intent intent = new Intent("cn.com.belterix.ACCOUNT_TRANS");
				// Limited to this app's package, so only its own receivers get the switch
				// broadcast.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		});
	}

	private class AccountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Account getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_settings_account, parent, false);
			}
			Account account = accounts.get(position);
			((TextView) convertView.findViewById(R.id.item_account_name)).setText(label(account));
			((TextView) convertView.findViewById(R.id.item_account_username)).setText(account.getUsername());
			convertView.findViewById(R.id.item_account_current)
					.setVisibility(isCurrent(account) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
