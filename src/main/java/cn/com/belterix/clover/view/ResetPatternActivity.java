package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.model.PasscodeRetrieveUser;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

/**
 * 选择找回方式: for an account found by its user name (PasscodeRetrieve of type "username",
 * extra "PasscodeRetrieve"), offers the ways it has: by its e-mail (EmailPatternActivity) and by
 * its mobile (SmsPatternActivity). Each is given the same extra.
 */
public class ResetPatternActivity extends BaseActivity {

	private PasscodeRetrieve retrieve;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pattern_layout);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.passcode_reset_pattern_title);

		retrieve = (PasscodeRetrieve) getIntent().getSerializableExtra("PasscodeRetrieve");
		TextView tvAccount = (TextView) findViewById(R.id.reset_pattern_account);
		TextView tvEmail = (TextView) findViewById(R.id.reset_pattern_email);
		TextView tvSms = (TextView) findViewById(R.id.reset_pattern_sms);
		if (retrieve == null) {
			tvEmail.setVisibility(View.GONE);
			tvSms.setVisibility(View.GONE);
			return;
		}
		StringBuilder names = new StringBuilder();
		if (retrieve.getNameList() != null) {
			for (PasscodeRetrieveUser user : retrieve.getNameList()) {
				names.append(names.length() > 0 ? "、" : "").append(user.getName());
			}
		}
		tvAccount.setText(getString(R.string.user_account_def, names.toString()));
		show(tvEmail, retrieve.getEmail(), R.string.passcode_reset_by_email, EmailPatternActivity.class);
		show(tvSms, retrieve.getMobile(), R.string.passcode_reset_by_sms, SmsPatternActivity.class);
	}

	/** The way is offered only when the account has the address (e-mail or mobile). */
	private void show(TextView tv, String address, int format, final Class<?> screen) {
		if (TextUtils.isEmpty(address)) {
			tv.setVisibility(View.GONE);
			return;
		}
		tv.setText(getString(format, address));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResetPatternActivity.this, screen);
				Bundle b = new Bundle();
				b.putSerializable("PasscodeRetrieve", retrieve);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}
}
