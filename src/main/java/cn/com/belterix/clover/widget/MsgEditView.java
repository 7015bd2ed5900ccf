/*
 * Builds a chat input bar from a layout, inserts it into the activity's content and wires its text
 * box, emoji panel, voice toggle, record button and send button to an OnActionListener. onCreate
 * must run after the activity has set its content view and before the other methods, because they
 * use the views it finds. The bar has two modes: text input, with an optional EmotionSelector
 * panel, and voice input, where a record button replaces the text box. recordActive tracks a
 * tap-to-start, tap-to-stop recording, and leaving voice mode cancels an unfinished one.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.bj8z.parent.R;

/**
 * 页面底部的消息输入条：文字框、表情面板、点击录音、发送键。放在页面内容的底部
 * （内容根为竖向 LinearLayout 时接在最后，否则浮在底部）。各操作通过 OnActionListener 回调。
 * 子类可覆盖 isHideSoftInput()：返回 true 时打开表情或录音会收起软键盘。
 */
public class MsgEditView {

	/** 文字消息 */
	public static final int MESSAGE_CLASSIFY_TEXT = 0;

	public interface OnActionListener {
		void onCommentsClick();

		void onMessageInputBoxSelected();

		void onPictureAttachmentClick();

		void onCameraAttachmentClick();

		void onMessageChanged(CharSequence s, int start, int before, int count);

		void onVideoAttachmentClick();

		void onCameraShootingAttachmentClick();

		void onLocationAttachmentClick();

		void onBusinessCardAttachmentClick();

		void onFacetimeAttachmentClick();

		void onSendMessageClick(String words, int messageClassify);

		/**
		 * Default no-ops, so a listener without voice support need not implement the three
		 * recording callbacks.
		 */
		default void onVoiceRecordingStart() {
		}

		default void onVoiceRecordingCancle() {
		}

		default void onVoiceRecordingComplete() {
		}
	}

	private final Activity activity;
	private ViewType viewType;
	private OnActionListener listener;
	private EditText etContent;
	private TextView tvVoiceSwitch;
	private TextView tvRecord;
	private Button btnSend;
	private EmotionSelector emotionSelector;
	/**
	 * True between the first and second tap on the record button; cleared on completion or when
	 * leaving voice mode.
	 */
	private boolean recordActive;

	public MsgEditView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * An overridable hook; this base version returns false, so the soft keyboard is left as it is.
	 */
	public boolean isHideSoftInput() {
		return false;
	}

	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}

	public void onCreate(Bundle savedInstanceState) {
		View bar = LayoutInflater.from(activity).inflate(R.layout.widget_msg_edit, null);
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// Only the first child of the content frame is examined.
		View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
		// Appending to a vertical root places the bar below the page; any other root gets the bar
		// overlaid on its bottom edge.
		if (root instanceof LinearLayout && ((LinearLayout) root).getOrientation() == LinearLayout.VERTICAL) {
			((LinearLayout) root).addView(bar, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		etContent = (EditText) bar.findViewById(R.id.msg_edit_content);
		tvVoiceSwitch = (TextView) bar.findViewById(R.id.msg_edit_voice_switch);
		tvRecord = (TextView) bar.findViewById(R.id.msg_edit_record);
		btnSend = (Button) bar.findViewById(R.id.msg_edit_send);

		emotionSelector = new EmotionSelector(activity);
		emotionSelector.onCreate(savedInstanceState);
		emotionSelector.setEmotionActionListener(new EmotionSelector.EmotionActionListener() {
			@Override
			public void onEmotionSelect(SpannableString emotion) {
				// Inserts at the cursor; getSelectionStart is -1 when there is no selection, and
				// the insert then goes to the start.
				etContent.getText().insert(Math.max(etContent.getSelectionStart(), 0), emotion);
			}

			@Override
			public void onEmotionDelete() {
				// Deletes backward from the cursor, treating a trailing "[name]" token as one
				// unit. With "hi[smile]" and the cursor at 9, the character before is ']' and the
				// last '[' before index 8 is at 2, so 2..9 is removed and "hi" remains.
				int end = etContent.getSelectionStart();
				// There is nothing to delete at the very start, or when there is no cursor.
				if (end <= 0) return;
				String text = etContent.getText().toString();
				int start = text.lastIndexOf('[', end - 1);
				// A ']' with no earlier '[' falls back to a single-character delete.
				if (text.charAt(end - 1) == ']' && start >= 0) {
					etContent.getText().delete(start, end);
				} else {
					etContent.getText().delete(end - 1, end);
				}
			}

			@Override
			public void onBlankEmotionSelect() {
			}
		});

		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (listener != null) listener.onMessageChanged(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text box closes the emoji panel before the listener is notified.
				emotionSelector.hide();
				if (listener != null) listener.onMessageInputBoxSelected();
			}
		});
		bar.findViewById(R.id.msg_edit_emotion_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emotionSelector.isVisible()) {
					emotionSelector.hide();
				} else {
					// Leaves voice mode first, which cancels any live recording and brings the
					// text box back before the panel opens.
					showTextInput();
					hideSoftInputIfWanted();
					emotionSelector.show();
				}
			}
		});
		tvVoiceSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the modes. Switching to voice hides the emoji panel and the text
				// box, and the switch label changes to offer the keyboard.
				if (isShowRecord()) {
					showTextInput();
				} else {
					emotionSelector.hide();
					hideSoftInputIfWanted();
					etContent.setVisibility(View.GONE);
					tvRecord.setVisibility(View.VISIBLE);
					tvVoiceSwitch.setText(R.string.widget_msg_keyboard);
				}
			}
		});
		tvRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips recordActive and updates the label; the listener does the actual
				// recording.
				if (!recordActive) {
					recordActive = true;
					tvRecord.setText(R.string.widget_chat_input_press_end_record);
					if (listener != null) listener.onVoiceRecordingStart();
				} else {
					recordActive = false;
					tvRecord.setText(R.string.widget_chat_input_press_to_record);
					if (listener != null) listener.onVoiceRecordingComplete();
				}
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The text is sent as it is, and the box is not cleared here.
					listener.onSendMessageClick(etContent.getText().toString(), MESSAGE_CLASSIFY_TEXT);
				}
			}
		});
	}

	/** 回到文字输入；录音中则取消录音 */
	private void showTextInput() {
		// Reports a cancel only for a recording that was started and not completed.
		if (recordActive) {
			recordActive = false;
			if (listener != null) listener.onVoiceRecordingCancle();
		}
		tvRecord.setText(R.string.widget_chat_input_press_to_record);
		tvRecord.setVisibility(View.GONE);
		etContent.setVisibility(View.VISIBLE);
		tvVoiceSwitch.setText(R.string.widget_msg_voice);
	}

	private void hideSoftInputIfWanted() {
		if (isHideSoftInput()) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the edit box's window token, with flags 0.
			if (imm != null) imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		}
	}

	/** 不提供语音输入 */
	public void hideVoiceInput() {
		// Returns to text mode first, cancelling a live recording, then hides the toggle so voice
		// mode cannot be entered again.
		showTextInput();
		tvVoiceSwitch.setVisibility(View.GONE);
	}

	public EditText getEtContent() {
		return etContent;
	}

	public void setSendButtonText(String text) {
		btnSend.setText(text);
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	public boolean isShowEmotion() {
		return emotionSelector != null && emotionSelector.isVisible();
	}

	/** 正在录音 */
	public boolean isRecordActive() {
		return recordActive;
	}

	/** 处于语音输入状态 */
	public boolean isShowRecord() {
		return tvRecord != null && tvRecord.getVisibility() == View.VISIBLE;
	}

	/** 收起表情面板和语音输入 */
	public void hideAttachView() {
		// Requires onCreate to have run, since emotionSelector is null before it.
		emotionSelector.hide();
		if (isShowRecord()) showTextInput();
	}
}
