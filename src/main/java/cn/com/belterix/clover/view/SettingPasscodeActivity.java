/*
 * Changes the account password. The confirm button checks the three inputs in turn against the
 * password saved in shared preferences, and shows the first problem it finds as a warning. A valid
 * form runs AccountApiImpl.updatePassword on a BaseTask with a loading dialog showing. On success,
 * the new password is written to the settings store and to the host's tb_account row before the
 * screen closes.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AccountApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.StringUtils;

public class SettingPasscodeActivity extends BaseActivity {

	/**
	 * old password input
	 */
	@Bind(R.id.id_setting_passcode_old)
	EditText passcodeOld;

	/**
	 * new password input
	 */
	@Bind(R.id.id_setting_passcode_new)
	EditText passcodeNew;

	/**
	 * new password confirm input
	 */
	@Bind(R.id.id_setting_passcode_new_confirm)
	EditText passcodeNewConfirm;

	private LoadingDialog loadingDialog;

	/**
	 * Most recent reset request; each confirmation replaces it with a new task.
	 */
	private BaseTask<Void, Result> resetPwdTask;

	private AccountApiImpl api = new AccountApiImpl();

	/**
	 * header view
	 */
	private HeaderView headerView;

	private AppContext appContext;

	private TextView tvNext;

	private SharedPreferenceUtils sharedPreferenceUtils;

	/**
	 * old password
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_passcode_layout);
		sharedPreferenceUtils = (SharedPreferenceUtils) BeanFactoryProxy.getBean("sharedPreferenceUtils");
		initHeaderView(savedInstanceState);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		appContext = (AppContext) getApplication();
		// Read once when the screen is created; the old-password check compares against it
		// locally, before any network call.
		password = sharedPreferenceUtils.getString("key_password");
	}

	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.setting_passcode_reset);
		tvNext = headerView.getOperateTextView();
		tvNext.setText(R.string.confirm);
		tvNext.setVisibility(View.VISIBLE);
		tvNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPsw = passcodeOld.getText().toString();
				String newPsw = passcodeNew.getText().toString();
				String newConfirm = passcodeNewConfirm.getText().toString();
				
				// The checks run in order and stop at the first failure. For example, a correct
				// old password with a new one of "abc12" (5 characters) gives
				// warn_password_invalid_input, because passwords need at least 6 characters.
				if (StringUtils.isEmpty(oldPsw) || !password.equals(oldPsw)) {
					FoxToast.showWarning(appContext ,R.string.setting_passcode_old_error  ,Toast.LENGTH_SHORT);
				} else if (StringUtils.isEmpty(newPsw)) {
					FoxToast.showWarning(appContext ,R.string.setting_passcode_enter_newpwd  ,Toast.LENGTH_SHORT);
				} else if (StringUtils.isEmpty(newPsw) || newPsw.length() < 6) {
					FoxToast.showWarning(appContext ,R.string.warn_password_invalid_input  ,Toast.LENGTH_SHORT);
				} else if (StringUtils.isEmpty(newConfirm)) {
					FoxToast.showWarning(appContext ,R.string.setting_passcode_enter_newpwd2  ,Toast.LENGTH_SHORT);
				} else if (StringUtils.isEmpty(newPsw) || StringUtils.isEmpty(newConfirm) || !newPsw.equals(newConfirm)){
					FoxToast.showWarning(appContext ,R.string.setting_passcode_no_same  ,Toast.LENGTH_SHORT);
				} else {
					executeResetPwdTask(oldPsw, newPsw);
				}
			}
		});
	}

	public void executeResetPwdTask(final String oldPsw, final String newPsw) {
		showLoadingDialog();
		// A still-running earlier request is cancelled before the field is pointed at the new
		// task.
		if (resetPwdTask != null && resetPwdTask.getStatus() == AsyncTask.Status.RUNNING) {
			resetPwdTask.cancel(true);
		}

		resetPwdTask = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				try {
					data = api.updatePassword(oldPsw, newPsw);
				} catch (Exception e) {
					// On an exception, data stays null and the error is passed on through
					// publishProgress as an AlbumConnectException.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};

		resetPwdTask.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				hideLoadingDialog();
				// A null result and a result that is not successful both give the same modify_fail
				// message.
				if (result != null && result.isSuccess()) {
					showSuccessDialog();
				} else {
					FoxToast.showException(getApplicationContext() ,R.string.modify_fail  ,Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext() ,R.string.ex_network_error  ,Toast.LENGTH_SHORT );
			}
		});
		resetPwdTask.execute();
	}

	private void showLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.show();
	}

	private void hideLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * store the new password and show success info
	 */
	private void showSuccessDialog() {
		// Reads the new password back from the input field instead of receiving it from the task.
		String newPsw = passcodeNew.getText().toString();

		// Updates both copies of the password: the settings key that the next check reads, and the
		// host's row in tb_account, with the values passed as bind arguments to the ?
		// placeholders.
		appContext.getSettingManager().putConfig("key_password", newPsw);
		ContactItem host = appContext.getHost();
		DbUtils db = DbManager.getCloverDbUtils(this);
		db.getDatabase().execSQL(
				"UPDATE tb_account SET password = ? WHERE userId = ?;", new Object[] { newPsw, host.getId() });
		FoxToast.showToast(appContext ,R.string.pw_modify_success  ,Toast.LENGTH_LONG );
		finish();
	}
}
