/*
 * Runs the first step of a password reset: the user enters an account, picks a role and retypes a
 * four-digit code shown on screen. On "next", the account must be non-empty and the typed code
 * must equal mAuthCode. Only then does a background task call api.getRetrieveInfo with the account
 * and the current mRole. A successful reply is routed by its type to one of three reset
 * activities, with the PasscodeRetrieve passed as an extra. A failed check, or a failed or
 * unsuccessful reply, generates a new code. mRole is shared state written by the spinner listener
 * and read at submit time.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AccountApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

public class PasscodeResetActivity extends BaseActivity{
	private HeaderView headerView;
	@Bind(R.id.id_auth_code_change) TextView id_auth_code_change;
	@Bind(R.id.id_role_chose) Spinner id_role_chose;
	@Bind(R.id.id_auth_code) TextView id_auth_code;
	@Bind(R.id.id_user_account) EditText id_user_account;
	@Bind(R.id.id_input_auth_code) EditText id_input_auth_code;
	@Bind(R.id.tv_tip) TextView tv_tip;
	
	private TextView tvNext;
	private String mAuthCode;
	private String mRole = "teacher";
	private BaseTask<Void, PasscodeRetrieve> mTask;
	
	private LoadingDialog loadingDialog;
	private AccountApiImpl api = new AccountApiImpl();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_reset_layout);
		initHeaderView(savedInstanceState);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		
		// Must run before "next" can be tapped, because the click handler compares the typed code
		// with mAuthCode.
		initAuthCode();
		// Fills the spinner's adapter first, so the setSelection calls and getCount below work on
		// the loaded role list.
		initRole();
		String account = getIntent().getStringExtra("account");
		if(!TextUtils.isEmpty(account))
		{
			id_user_account.setText(account);
		}
		int role = getIntent().getIntExtra("role", 0);
		// The parent app forces position 2, which the listener maps to "parent", and locks the
		// spinner.
		if(Constants.DEVICE_APP_ROLE == AppType.PARENT)
		{
			id_role_chose.setSelection(2);
			id_role_chose.setEnabled(false);
		}else if(role > 0 && role < id_role_chose.getCount())
		{
			// Only positions 1 to count-1 are applied; e.g. role 1 selects "student", while 0 or
			// an out-of-range value leaves the default "teacher" row.
			id_role_chose.setSelection(role);
		}
	}

	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.account_passcode_reset);
		tvNext = headerView.getOperateTextView();
		tvNext.setVisibility(View.VISIBLE);
		tvNext.setText(R.string.next);
		tvNext.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// The account is trimmed but the typed code is not, so " 1234" never matches
				// "1234".
				String account = id_user_account.getText().toString().trim();
				if(StringUtils.isEmpty(account)) {
					FoxToast.showWarning(PasscodeResetActivity.this, R.string.warn_account_empty_input, Toast.LENGTH_SHORT);
					// A new code is generated after each failed check, so the user must read and
					// type a fresh one.
					initAuthCode();
				} else {
					String authCode =  id_input_auth_code.getText().toString();
					if(StringUtils.isEmpty(authCode)
							|| !mAuthCode.equals(authCode)) {
						FoxToast.showWarning(PasscodeResetActivity.this, R.string.input_auth_code_fail, Toast.LENGTH_SHORT);
						initAuthCode();
					} else {
						/**1、输入用户名和验证码信息校验完毕后  检索  有几种找回密码方式
						 *  2、不包含无法进行找回密码操作
						 * 
						 */
						showLoadingDialog();
						// Sends whichever role the spinner last set, defaulting to "teacher".
						executeRetrieveInfoTask(account,mRole);
					}
				}
			}
		});
	}

	private void result(PasscodeRetrieve retrieve) {
		String type = retrieve.getType();
		//用户名找回密码 
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("PasscodeRetrieve", retrieve);
		intent.putExtras(b);
		
		// For the "username" type, at least one of email or mobile must be present; if both are
		// empty a role-specific error is shown and no activity starts.
		if("username".equals(type))
		{
			//如果email和手机号为空，则无法通过登录密码找回取回密码
			if(StringUtils.isEmpty(retrieve.getEmail()) && StringUtils.isEmpty(retrieve.getMobile()))
			{
				if(mRole.equals("student")) {
					FoxToast.showException(getApplicationContext(), R.string.passcode_retrieve_error_student, Toast.LENGTH_SHORT);
				} else {
					FoxToast.showException(getApplicationContext(), R.string.passcode_retrieve_error, Toast.LENGTH_SHORT);
				}
			}else {
				intent.setClass(getApplicationContext(), ResetPatternActivity.class);
				startActivity(intent);
			}

		} else if("email".equals(type)) { //邮箱找回密码
			intent.setClass(getApplicationContext(), EmailPatternActivity.class);
			startActivity(intent);
		} else if("mobile".equals(type)) { //手机号找回密码
			intent.setClass(getApplicationContext(), SmsPatternActivity.class);
			startActivity(intent);
		}
		
	}
	
	private void initRole() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
				R.array.roles,R.layout.role_spinner_layout);
		adapter.setDropDownViewResource(R.layout.role_spinner_layout);
		id_role_chose.setAdapter(adapter);
		id_role_chose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps spinner positions to role strings; the tip is visible only for "student",
				// and other positions leave mRole unchanged.
				switch (position) {
				case 0:
					mRole = "teacher";
					tv_tip.setVisibility(View.GONE);
					break;
                case 1:
                	mRole = "student";
                	tv_tip.setVisibility(View.VISIBLE);
					break;
                case 2:
                	mRole = "parent";
                	tv_tip.setVisibility(View.GONE);
					break;
				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initAuthCode() {
		// Also replaces the refresh listener on each call, so repeated calls leave one listener on
		// the button.
		mAuthCode = getAuthCode();
		id_auth_code.setText(mAuthCode);
		id_auth_code_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAuthCode = getAuthCode();
				id_auth_code.setText(mAuthCode);
			}
		});
	}

	private String getAuthCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// Each digit is floor(random*10), 0 to 9; e.g. 0.73 gives 7. Leading zeros stay
			// because the code is a string, e.g. "0472".
			sb.append((int) (Math.random() * 10));
		}
		return sb.toString();
	}
	
	private void executeRetrieveInfoTask(final String account,final String role) {
		// A request still running is cancelled so that only the newest task's listener acts.
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mTask = new BaseTask<Void, PasscodeRetrieve>() {

			@Override
			protected PasscodeRetrieve doInBackground(Void... params) {
				PasscodeRetrieve data = null;
				try {
					data = api.getRetrieveInfo(account,role);
				} catch (Exception e) {
					// The failure goes to publishProgress as an AlbumConnectException and null is
					// returned.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<PasscodeRetrieve>() {

			@Override
			public void onSucess(PasscodeRetrieve result) {
				hideLoadingDialog();
				// A null or unsuccessful reply regenerates the code; the server's message is
				// toasted only when a reply exists.
				if(result == null || !result.getSuccess()) {
					initAuthCode();
					if(result != null) {
						FoxToast.showToast(getApplicationContext(),
								result.getMessage(), Toast.LENGTH_SHORT);
					}
				} else {
					result(result);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(),
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}

		});
		// Uses the default executor, so it queues behind other AsyncTasks started the same way.
		mTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancels the lookup, with interruption, before the activity goes away.
		if(mTask != null) {
			mTask.cancel(true);
		}
		super.onDestroy();
	}

	private void showLoadingDialog() {
		if(loadingDialog != null) {
			loadingDialog.show();
		}
	}

	private void hideLoadingDialog() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
