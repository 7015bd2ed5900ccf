/*
 * Screen for editing the user's signature, limited to 45 characters. onCreate prefills the text
 * from the launching intent and keeps a remaining-character count on the clear button in step with
 * each edit. Clearing the text needs confirmation in a dialog. Tapping the header's operate text
 * shows a loading window and runs an UpdateSignTask with the current text. taskListener handles
 * the outcome: on a "true" result it stores the text as the host's status and closes the screen,
 * and in every case it dismisses the loading window.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.UpdateSignTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.utils.StringUtils;

/**
 * 签名编辑
 */
public class PublishSignActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the current signature; a missing extra leaves sign
     * null and the field empty.
     */
    public static final String DEF_SIGN = "def_sign";

    @Bind(R.id.view_note_publish_words)
    EditText etWords;

    @Bind(R.id.view_note_publish_words_left)
    Button btnClearWords;

    /**
     * Used by both the LengthFilter and the counter, which shows this minus the current length,
     * e.g. 45 - 5 = 40 for a five-character text.
     */
    private int PUB_WORDS_MAX_LENGTH = 45;

    private FoxConfirmDialog dialogClearWordsWarning;

    private HeaderView headerView;

    private LoadingWindow loadingWindow;

    /**
     * Holds the prefilled signature, then the text captured on save; the success path writes this
     * value to the host, so it must be set before the task runs.
     */
    String sign;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.publish_sign);

        headerView = new HeaderView(this);
        headerView.onCreate(state);

        sign = getIntent().getStringExtra(DEF_SIGN);
        etWords.setText(sign);

        headerView.getOperateTextView().setVisibility(View.VISIBLE);
        headerView.getOperateTextView().setText(R.string.view_settings_profiles_over);
        headerView.getOperateTextView().setOnClickListener(onPlusClickListener);


        headerView.setTitle(R.string.view_setting_sign_title);
        btnClearWords.setText(getString(R.string.view_note_publish_words_left,
                PUB_WORDS_MAX_LENGTH
                        - etWords.getText().toString().length()));
        btnClearWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is offered only when there is text to clear. It is assigned later in
                // onCreate, which works because a click can only arrive after onCreate returns.
                if (!StringUtils.isEmpty(etWords.getText().toString())) {
                    dialogClearWordsWarning.show();
                }
            }
        });
        InputFilter[] filters = {new InputFilter.LengthFilter(PUB_WORDS_MAX_LENGTH)};
        etWords.setFilters(filters);
        etWords.addTextChangedListener(new TextWatcher() {
            int length = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the whole field rather than the changed range, so typing, setText and
                // clearing all refresh the count.
                btnClearWords.setText(getString(R.string.view_note_publish_words_left,
                        PUB_WORDS_MAX_LENGTH
                                - etWords.getText().toString().length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                length = s.length();
            }
        });

        dialogClearWordsWarning = new FoxConfirmDialog(this, R.string.view_note_publish_words_clear_title,
                R.string.view_note_publish_words_clear_content);
        dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing fires the TextWatcher, which resets the count to the full 45.
                etWords.setText("");
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogClearWordsWarning.hide();
            }
        }).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);

    }

    //头部加号点击事件监听
    private View.OnClickListener onPlusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new loading window anchored to the operate text is made on each tap, and the task
            // listener dismisses it.
            loadingWindow = new LoadingWindow(PublishSignActivity.this, headerView.getOperateTextView());
            loadingWindow.show();
            sign = etWords.getText().toString();
            initTask();
        }
    };

    private BaseTask.TaskListener<String> taskListener = new BaseTask.TaskListener<String>() {
        @Override
        public void onFailed(AlbumConnectException e) {
            // Shows the cause's message as a warning, and the screen stays open so the user can
            // retry.
            FoxToast.showWarning(PublishSignActivity.this, e.getCause().getMessage(), 1000);
            loadingWindow.dismiss();
        }

        @Override
        public void onSucess(String result) {
            // Success is reported as the string "true"; any other result, null included, shows the
            // failure toast and keeps the screen open.
            if ("true".equals(result)) {
                FoxToast.showToast(PublishSignActivity.this, R.string.settings_sign_suc, Toast.LENGTH_SHORT);
                AppContext.getInstance().getHost().setStatus(sign);
                finish();
            } else {
                FoxToast.showToast(PublishSignActivity.this, R.string.settings_sign_fail, Toast.LENGTH_SHORT);
            }
            loadingWindow.dismiss();
        }
    };

    private void initTask() {
        // The listener must be set before execute so that the results reach taskListener.
        UpdateSignTask signTask = (UpdateSignTask) TaskFactory.getTaskInstance(this, TaskFactory.TASK_UPDATE_SIGN);
        signTask.setTaskListener(taskListener);
        signTask.execute(sign);
    }
}
