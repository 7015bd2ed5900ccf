package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * The app's confirm dialog: a title, a message (or an icon with a line of text, or an input
 * field) and two buttons. A button tap closes the dialog, then calls its listener (a null
 * listener only closes it); after setDismissDisable() the dialog stays until the listener closes
 * it. Setters return the dialog so they can be chained.
 */
public class FoxConfirmDialog extends Dialog {

	private final TextView tvTitle;
	private final TextView tvContent;
	private final View iconLayout;
	private final ImageView ivIcon;
	private final TextView tvIconDescription;
	private final EditText etInput;
	private final Button btnPositive;
	private final Button btnNegative;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private boolean dismissDisabled;

	public FoxConfirmDialog(Context context, int titleRes, int contentRes) {
		this(context, context.getString(titleRes), context.getString(contentRes));
	}

	/** A null content leaves the message out. */
	public FoxConfirmDialog(Context context, String title, String content) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_fox_confirm);
		tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		tvContent = (TextView) findViewById(R.id.tv_dialog_content);
		iconLayout = findViewById(R.id.ll_dialog_icon);
		ivIcon = (ImageView) findViewById(R.id.iv_dialog_icon);
		tvIconDescription = (TextView) findViewById(R.id.tv_dialog_icon_desc);
		etInput = (EditText) findViewById(R.id.et_dialog_input);
		btnPositive = (Button) findViewById(R.id.btn_dialog_positive);
		btnNegative = (Button) findViewById(R.id.btn_dialog_negative);
		tvTitle.setText(title);
		if (content == null) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(content);
		}
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButton(positiveListener, DialogInterface.BUTTON_POSITIVE);
			}
		});
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButton(negativeListener, DialogInterface.BUTTON_NEGATIVE);
			}
		});
	}

	private void onButton(DialogInterface.OnClickListener listener, int which) {
		if (!dismissDisabled || listener == null) {
			dismiss();
		}
		if (listener != null) {
			listener.onClick(this, which);
		}
	}

	public FoxConfirmDialog setOnPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
		this.positiveListener = listener;
		return this;
	}

	public FoxConfirmDialog setOnNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
		this.negativeListener = listener;
		return this;
	}

	public FoxConfirmDialog setPositiveButtonText(int textRes) {
		btnPositive.setText(textRes);
		return this;
	}

	public FoxConfirmDialog setNegativeButtonText(int textRes) {
		btnNegative.setText(textRes);
		return this;
	}

	/** Button taps no longer close the dialog by themselves; the listeners do it. */
	public void setDismissDisable() {
		this.dismissDisabled = true;
	}

	/** Shows the text as the message (also after hideContentTextView). */
	public void setContent(String content) {
		tvContent.setText(content);
		tvContent.setVisibility(View.VISIBLE);
	}

	public void hideContentTextView() {
		tvContent.setVisibility(View.GONE);
	}

	public void setTextViewContentMinLines(int minLines) {
		tvContent.setMinLines(minLines);
	}

	/** Shows the input field and returns it. */
	public EditText setEditTextVisbile() {
		etInput.setVisibility(View.VISIBLE);
		return etInput;
	}

	/** Shows the icon line (an image and a text, see getIconImageView/getIconDescription). */
	public void setHasIconLayoutVisbile() {
		iconLayout.setVisibility(View.VISIBLE);
	}

	public ImageView getIconImageView() {
		return ivIcon;
	}

	public TextView getIconDescription() {
		return tvIconDescription;
	}
}
