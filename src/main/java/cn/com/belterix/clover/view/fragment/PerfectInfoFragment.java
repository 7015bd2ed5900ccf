/*
 * Edits the host's profile in two modes, chosen by isLoginStep, that is, by whether arguments were
 * given. onCreateView fills the fields from the local host and the arguments, then loadInfo
 * overwrites them with the server's non-empty values. save validates the fields and posts them in
 * a background task, which on success also stores the new name and mobile locally. The listener
 * then either starts Main and sends the login-finish broadcast, or reports to the target fragment
 * and pops. Back in the login step goes through showLogoutDialog instead of popping.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseFragment;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

/**
 * 完善个人资料: the host's name, mobile, district and sex, loaded from GET user/{uid}/info and
 * saved with POST user/{uid}/info/perfect. Made with newInstance(tel, userName) from MeView, it
 * reports RESULT_OK to its target fragment and closes. Made with no arguments by LoginView (the
 * user has no name yet), saving goes on to Main and broadcasts "com.belterix.login.finish",
 * which closes the login screen; leaving it logs the user out again (showLogoutDialog).
 */
public class PerfectInfoFragment extends BaseFragment {

	private static final String ARG_TEL = "tel";
	private static final String ARG_USER_NAME = "userName";
	/** Values of "sex" in the user's info. */
	private static final String MALE = "1";
	private static final String FEMALE = "2";

	private EditText etName;
	private EditText etMobile;
	private EditText etDistrict;
	private RadioGroup rgSex;
	private LoadingDialog loadingDialog;
	private AppContext appContext;

	public static PerfectInfoFragment newInstance(String tel, String userName) {
		PerfectInfoFragment fragment = new PerfectInfoFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TEL, tel);
		args.putString(ARG_USER_NAME, userName);
		fragment.setArguments(args);
		return fragment;
	}

	/** Opened by the login screen (no arguments) rather than from the profile. */
	private boolean isLoginStep() {
		// The bundle's presence is the only signal: newInstance always sets one, even when tel and
		// userName are null.
		return getArguments() == null;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_perfect_info, container, false);
		appContext = AppContext.getInstance();
		ContactItem host = appContext.getHost();
		etName = (EditText) view.findViewById(R.id.perfect_info_name);
		etMobile = (EditText) view.findViewById(R.id.perfect_info_mobile);
		etDistrict = (EditText) view.findViewById(R.id.perfect_info_district);
		rgSex = (RadioGroup) view.findViewById(R.id.perfect_info_sex);
		Bundle args = getArguments();
		// With arguments the account name comes only from them, and a null name shows as empty;
		// without arguments the host's user name is used.
		String userName = args != null ? args.getString(ARG_USER_NAME) : host.getUserName();
		((TextView) view.findViewById(R.id.perfect_info_account))
				.setText(getString(R.string.user_account_def, userName == null ? "" : userName));
		etName.setText(host.getName());
		// The mobile follows the same rule: the tel argument, or else the app's stored mobile.
		etMobile.setText(args != null ? args.getString(ARG_TEL) : appContext.getUserMobile());
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.setCanceledOnTouchOutside(false);

		view.findViewById(R.id.perfect_info_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoginStep()) {
					showLogoutDialog();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
		view.findViewById(R.id.perfect_info_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// Runs after the local values are in place, so the server's values win wherever they are
		// non-empty.
		loadInfo();
		return view;
	}

	/** Fills the fields from the server's copy of the user's info (empty values are skipped). */
	private void loadInfo() {
		BaseTask<Void, String> task = new BaseTask<Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return new ClassRoomApiImpl().loadPersonalInfo(appContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String json) {
				if (getActivity() == null) {
					return;
				}
				try {
					// The raw reply is parsed on the UI thread; a reply that is not a JSON object
					// is only logged and leaves the fields as they are.
					JSONObject info = new JSONObject(json);
					fill(etName, info.optString("name"));
					fill(etMobile, info.optString("mobile"));
					fill(etDistrict, info.optString("district"));
					String sex = info.optString("sex");
					// A sex value other than MALE or FEMALE leaves the radio group unchanged.
					if (MALE.equals(sex)) {
						rgSex.check(R.id.perfect_info_male);
					} else if (FEMALE.equals(sex)) {
						rgSex.check(R.id.perfect_info_female);
					}
				} catch (Exception e) {
					LogUtils.e("personal info: " + e.getMessage());
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// The fields keep what the host already knows.
			}
		});
		task.execute();
	}

	private static void fill(EditText et, String value) {
		// The literal "null" is skipped too, since optString can return that text for a JSON null.
		if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
			et.setText(value);
		}
	}

	private void save() {
		final String name = etName.getText().toString().trim();
		final String mobile = etMobile.getText().toString().trim();
		final String district = etDistrict.getText().toString().trim();
		int checked = rgSex.getCheckedRadioButtonId();
		// With no radio button checked, sex is sent as null.
		final String sex = checked == R.id.perfect_info_male ? MALE : checked == R.id.perfect_info_female ? FEMALE : null;
		// Only the name is required; the mobile and district may be left empty.
		if (TextUtils.isEmpty(name)) {
			FoxToast.showWarning(getActivity(), R.string.perfect_info_name_empty, Toast.LENGTH_SHORT);
			return;
		}
		// A non-empty mobile must be a 1 followed by exactly ten digits: 13800000000 passes, while
		// the ten-digit 1380000000 fails.
		if (!TextUtils.isEmpty(mobile) && !mobile.matches("1\\d{10}")) {
			FoxToast.showWarning(getActivity(), R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
			return;
		}
		// Dismissed in both listener callbacks.
		loadingDialog.show();
		BaseTask<Void, JSONObject> task = new BaseTask<Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					String json = new ClassRoomApiImpl().perfectPerInfo(appContext,
							empty(mobile), empty(district), sex, name);
					JSONObject result = new JSONObject(json);
					if (result.optBoolean("success")) {
						// The local copies change on the background thread, before the listener
						// runs, and only when the server reports success.
						keep(name, mobile);
					}
					return result;
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<JSONObject>() {
			@Override
			public void onSucess(JSONObject result) {
				loadingDialog.dismiss();
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				// A reply without "success" true counts as a failure; the server's message is
				// preferred over the generic modify_fail.
				if (!result.optBoolean("success")) {
					String message = result.optString("message");
					if (TextUtils.isEmpty(message)) {
						FoxToast.showException(activity, R.string.modify_fail, Toast.LENGTH_SHORT);
					} else {
						FoxToast.showException(activity, message, Toast.LENGTH_SHORT);
					}
					return;
				}
				FoxToast.showToast(activity, R.string.modify_success, Toast.LENGTH_SHORT);
				if (isLoginStep()) {
					startActivity(new Intent(activity, Main.class));
					Intent finish = new Intent("com.belterix.login.finish");
					// setPackage limits the broadcast to receivers in this app's package.
					finish.setPackage(activity.getPackageName());
					activity.sendBroadcast(finish);
				} else {
					Fragment target = getTargetFragment();
					if (target != null) {
						// The target's onActivityResult is called directly with no data, using the
						// request code given by setTargetFragment.
						target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
					}
					getFragmentManager().popBackStack();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loadingDialog.dismiss();
				if (getActivity() != null) {
					FoxToast.showException(getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
				}
			}
		});
		task.execute();
	}

	private static String empty(String value) {
		return TextUtils.isEmpty(value) ? null : value;
	}

	/** The saved name and mobile become the host's, here and in his saved account. */
	private void keep(String name, String mobile) {
		appContext.getSettingManager().putConfig(Constants.KEY_NAME, name);
		appContext.getHost().setName(name);
		// The name is always stored; the mobile only when non-empty, so a blank field does not
		// erase the stored one.
		if (!TextUtils.isEmpty(mobile)) {
			appContext.setUserMobile(mobile);
		}
		try {
			DbUtils db = DbManager.getCloverDbUtils(appContext);
			// Only the "name" column of the Account whose userId is the host's id is updated. If
			// no account matches, nothing changes, and a database error is logged without failing
			// the save.
			Account account = db.findFirst(Account.class,
					WhereBuilder.b("userId", "=", appContext.getHost().getId()));
			if (account != null) {
				account.setName(name);
				db.update(account, "name");
			}
		} catch (Exception e) {
			LogUtils.e("save account name: " + e.getMessage());
		}
	}

	/**
	 * The login step may only be left by logging out: asks, then forgets the account just logged
	 * in and shows the login form again.
	 */
	public void showLogoutDialog() {
		FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), R.string.warning,
				R.string.perfect_info_logout_warning);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				try {
					// A failure to remove the account is only logged; the context data is still
					// cleared and the fragment popped.
					appContext.removeDefaultAccount();
				} catch (Exception e) {
					LogUtils.e("logout: " + e.getMessage());
				}
				appContext.clearAllContextData();
				getFragmentManager().popBackStack();
			}
		}).setOnNegativeButtonClickListener(null).show();
	}
}
