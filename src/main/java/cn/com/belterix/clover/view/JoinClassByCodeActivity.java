/*
 * Collects a class code, warns on blank input without sending anything, and sends the trimmed code
 * through JoinClassByCodeTask. The join button is disabled while the request runs and re-enabled
 * on every outcome, so the button cannot start a second request meanwhile. On success the new
 * class id is appended to the stored comma-separated list and copied to the host, and then the
 * screen closes with RESULT_OK.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.JoinClassByCodeTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.entity.JoinClassResult;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;
import com.tools.SharedPreferenceUtils;

/**
 * 输入班级码加入班级. The code typed in is sent with JoinClassByCodeTask; on success the class
 * id is added to the host and to "key_class_id", and the screen returns RESULT_OK (callers
 * started with the action "join_class" reload their classes).
 */
public class JoinClassByCodeActivity extends BaseActivity {

	private EditText etCode;
	private Button btnJoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_join_class_by_code);
		((TextView) findViewById(R.id.header_title)).setText(R.string.join_code_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etCode = (EditText) findViewById(R.id.et_class_code);
		btnJoin = (Button) findViewById(R.id.btn_join);
		btnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a code of only spaces count as empty.
				String code = etCode.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					FoxToast.showWarning(JoinClassByCodeActivity.this, R.string.join_class_code_hint, 1000);
					return;
				}
				join(code);
			}
		});
	}

	private void join(String code) {
		// Disabled until the task answers, so repeated taps do not send the code again.
		btnJoin.setEnabled(false);
		JoinClassByCodeTask task = new JoinClassByCodeTask();
		task.setTaskListener(new BaseTask.TaskListener<JoinClassResult>() {
			@Override
			public void onSucess(JoinClassResult result) {
				btnJoin.setEnabled(true);
				// A refusal from the server shows the server's message when there is one,
				// otherwise a generic failure text.
				if (!result.isSuccess()) {
					if (result.getMsg() != null) {
						FoxToast.showWarning(JoinClassByCodeActivity.this, result.getMsg(), 1000);
					} else {
						FoxToast.showWarning(JoinClassByCodeActivity.this, R.string.join_fail, 1000);
					}
					return;
				}
				// As QRClassActivity: the new class id is appended to the stored list.
				SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
				// A stored "12" plus new id 34 gives "12,34". With nothing stored the result is
				// ",34". An id already in the list is appended again.
				String classIds = prefer.getString("key_class_id", "") + "," + result.getClassId();
				AppContext.getInstance().getHost().setClassId(classIds);
				prefer.put("key_class_id", classIds);
				// Login configs are saved only when the reply carries them.
				if (result.getConfigs() != null) {
					AppContext.getInstance().getSettingManager().saveLoginConfig(result.getConfigs());
				}
				// isApprove picks which of the two success strings is shown.
				FoxToast.showToast(JoinClassByCodeActivity.this,
						result.isApprove() ? R.string.join_success : R.string.join_succes, 1000);
				// The result is set before finish so the caller receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// Re-enabling after a network error lets the user retry with the same code.
				btnJoin.setEnabled(true);
				FoxToast.showWarning(JoinClassByCodeActivity.this, R.string.ex_network_error, 1000);
			}
		});
		task.execute(code);
	}
}
