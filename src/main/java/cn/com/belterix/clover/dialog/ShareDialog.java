package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * Asks for a remark before something is shared with contacts: a title, what is shared, the remark
 * field with a tip line under it (e.g. a "12/40" counter) and two buttons. The button listeners
 * decide when the dialog closes.
 */
public class ShareDialog extends Dialog {

	private final TextView tvTitle;
	private final TextView tvContent;
	private final EditText etRemark;
	private final TextView tvTip;
	private final Button btnPositive;
	private final Button btnNegative;

	public ShareDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);
		tvTitle = (TextView) findViewById(R.id.tv_share_title);
		tvContent = (TextView) findViewById(R.id.tv_share_content);
		etRemark = (EditText) findViewById(R.id.et_share_remark);
		tvTip = (TextView) findViewById(R.id.tv_share_tip);
		btnPositive = (Button) findViewById(R.id.btn_share_positive);
		btnNegative = (Button) findViewById(R.id.btn_share_negative);
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	public void setPositiveButtonText(String text) {
		btnPositive.setText(text);
	}

	public void setOnPositiveButtonClickListener(View.OnClickListener listener) {
		btnPositive.setOnClickListener(listener);
	}

	public void setOnNegativeButtonClickListener(View.OnClickListener listener) {
		btnNegative.setOnClickListener(listener);
	}

	/** The remark as typed. */
	public String getEditTextValue() {
		return etRemark.getText().toString();
	}

	public void setETHint(String hint) {
		etRemark.setHint(hint);
	}

	public void setETTextWatcher(TextWatcher watcher) {
		etRemark.addTextChangedListener(watcher);
	}

	public void setTipText(String text) {
		tvTip.setText(text);
	}

	public void setTipColor(int color) {
		tvTip.setTextColor(color);
	}
}
