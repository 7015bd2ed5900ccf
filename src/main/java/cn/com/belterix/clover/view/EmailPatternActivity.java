/*
 * Handles an e-mail step in one of two modes fixed at creation: changing the signed-in account's
 * address, or mailing a reset password for one of the accounts tied to a recorded address.
 * onCreate reads the extras, sets the header title and shows either the address input or the
 * recorded address with a user picker. The header's confirm button calls confirm, which checks
 * that mode's input and calls execute. execute runs the request in a BaseTask and handles the
 * outcome in its listener, where a null userId marks the account-change mode. confirm reads the
 * viewFlag, retrieve and retrieveUser fields that onCreate and initUsers set.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AccountApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.model.PasscodeRetrieveUser;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

import java.util.List;

/**
 * Two modes, as SmsPatternActivity, picked by the "ViewFlag" extra. "myaccount_view_flag" changes
 * the account's e-mail to the one typed (AccountApiImpl.updateEmail; the server mails a
 * confirmation), keeps it as the pending one (Constants.KEY_CONFIRM_EMAIL; Main moves it into
 * key_email when the mail_change system message comes) and returns RESULT_OK. Otherwise the
 * password of a user of the "PasscodeRetrieve" extra (chosen among its name list) is reset and
 * sent to the e-mail on record (AccountApiImpl.retrievePasswordByMail); success leads to the login
 * screen.
 */
public class EmailPatternActivity extends BaseActivity {

	/**
	 * The ViewFlag value that selects the account e-mail change; any other value, or none, selects
	 * password retrieval.
	 */
	private static final String ACCOUNT_FLAG = "myaccount_view_flag";

	private String viewFlag;
	private PasscodeRetrieve retrieve;
	/**
	 * The user the reset is for. It stays null when the extra has no names, and confirm then
	 * refuses to send.
	 */
	private PasscodeRetrieveUser retrieveUser;
	private EditText etEmail;
	private LoadingDialog loadingDialog;
	private final AccountApiImpl api = new AccountApiImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_pattern_layout);
		Bundle bundle = getIntent().getExtras();
		// Without extras both fields stay null: the screen opens in retrieval mode, and confirm
		// shows the empty-account warning.
		if (bundle != null) {
			viewFlag = bundle.getString("ViewFlag");
			retrieve = (PasscodeRetrieve) bundle.getSerializable("PasscodeRetrieve");
		}
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);

		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(ACCOUNT_FLAG.equals(viewFlag) ? R.string.setting_email_reset
				: R.string.passcode_reset_pattern_email);
		TextView tvConfirm = headerView.getOperateTextView();
		tvConfirm.setVisibility(View.VISIBLE);
		tvConfirm.setText(R.string.confirm);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		etEmail = (EditText) findViewById(R.id.id_new_email);
		TextView tvEmail = (TextView) findViewById(R.id.id_email);
		// Account mode hides the recorded-address block and keeps the input. Retrieval mode hides
		// the input and shows the address from the extra, which cannot be edited here.
		if (ACCOUNT_FLAG.equals(viewFlag)) {
			findViewById(R.id.ll_email_layout).setVisibility(View.GONE);
		} else {
			etEmail.setVisibility(View.GONE);
			if (retrieve != null) {
				tvEmail.setText(getString(R.string.passcode_email_label) + retrieve.getEmail());
				initUsers(retrieve.getNameList());
			}
		}
	}

	/** The first user is the default; with more than one, a radio button per user picks him. */
	private void initUsers(final List<PasscodeRetrieveUser> users) {
		if (users == null || users.isEmpty()) {
			return;
		}
		retrieveUser = users.get(0);
		final TextView tvUser = (TextView) findViewById(R.id.id_email_user);
		tvUser.setText(getString(R.string.user_account_def, retrieveUser.getName()));
		RadioGroup group = (RadioGroup) findViewById(R.id.id_email_users);
		if (users.size() == 1) {
			group.setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < users.size(); i++) {
			RadioButton button = new RadioButton(this);
			// Ids are i + 1, so the listener gets back the list index as checkedId - 1: checking
			// the button with id 2 selects users[1].
			button.setId(i + 1);
			button.setText(users.get(i).getName());
			group.addView(button);
		}
		// Matches the default already set above. The listener is attached after this call, so it
		// does not run for this first check.
		group.check(1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup g, int checkedId) {
				retrieveUser = users.get(checkedId - 1);
				tvUser.setText(getString(R.string.user_account_def, retrieveUser.getName()));
			}
		});
	}

	private void confirm() {
		if (ACCOUNT_FLAG.equals(viewFlag)) {
			// Blanks around the text are trimmed before the empty and pattern checks, and the
			// trimmed value is what gets sent and stored.
			String email = etEmail.getText().toString().trim();
			if (StringUtils.isEmpty(email)) {
				FoxToast.showException(this, R.string.passcode_email_empty, 0);
			} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				FoxToast.showException(this, R.string.passcode_email_invalid, 0);
			} else {
				execute(null, email);
			}
		} else if (retrieveUser == null || retrieve == null || StringUtils.isEmpty(retrieve.getEmail())) {
			// Retrieval needs both a chosen user and a recorded address; if either is missing, the
			// same warning is shown.
			FoxToast.showException(this, R.string.warn_account_empty_input, 0);
		} else {
			execute(retrieveUser.getUserId(), retrieve.getEmail());
		}
	}

	/** With a userId: resets his password by mail; without: changes the host's e-mail. */
	private void execute(final String userId, final String email) {
		loadingDialog.show();
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				try {
					// userId decides which call is made, so one task serves both modes.
					return userId == null ? api.updateEmail(email) : api.retrievePasswordByMail(userId, email);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				loadingDialog.dismiss();
				if (result.isSuccess()) {
					if (userId == null) {
						AppContext.getSharedPreferenceUtils().put(Constants.KEY_CONFIRM_EMAIL, email);
						FoxToast.showToast(getApplicationContext(), R.string.setting_email_sent, 0);
						// RESULT_OK tells the caller that the change request was accepted and the
						// mail sent, not that the new address is confirmed.
						setResult(RESULT_OK);
						finish();
					} else {
						showRetrieveSuccess();
					}
				} else if (!StringUtils.isEmpty(result.getMessage())) {
					// The server's own message is preferred; a blank one falls back to the failure
					// text of the current mode.
					FoxToast.showException(getApplicationContext(), result.getMessage(), 0);
				} else {
					FoxToast.showException(getApplicationContext(),
							userId == null ? R.string.modify_fail : R.string.dialog_passcode_retrieve_fail, 0);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loadingDialog.dismiss();
				// Any connection failure shows the same network message in both modes.
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
			}
		});
		task.execute();
	}

	/** Confirming goes back to the login screen, closing the reset screens above it. */
	private void showRetrieveSuccess() {
		FoxConfirmDialog dialog = new FoxConfirmDialog(this, R.string.sys_exit_title,
				R.string.dialog_passcode_retrieve_email_success);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				Intent intent = new Intent(getApplicationContext(), LoginView.class);
				// If no LoginView is in the task, CLEAR_TOP has nothing to clear and a new login
				// screen opens on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}).setPositiveButtonText(R.string.dialog_passcode_retrieve_success_btn);
		dialog.show();
	}
}
