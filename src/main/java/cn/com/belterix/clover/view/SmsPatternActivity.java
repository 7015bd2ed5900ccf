/*
 * Sends an SMS code and then either resets a pattern passcode for an account picked from a
 * retrieved list or changes the account's bound mobile number. The ViewFlag extra picks the mode
 * once in onCreate. "myaccount_view_flag" shows the new-number field; any other value shows the
 * fixed phone and the account choice that create builds from the PasscodeRetrieve extra. The
 * captcha button and the header's confirm text each check their inputs, show the loading dialog
 * and run a BaseTask whose doInBackground calls AccountApiImpl. The task listeners hide the dialog
 * and report the outcome. mTimer and retrieveUser are shared between these handlers.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AccountApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.model.PasscodeRetrieveUser;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

public class SmsPatternActivity extends BaseActivity {
    /**
     * The header's operate text, used as the confirm button; it is set up in initHeaderView.
     */
    private TextView tvConfirm;
    @Bind(R.id.id_phone_def) TextView id_phone_def;
    @Bind(R.id.ll_auth_layout) LinearLayout ll_auth_layout;
    @Bind(R.id.id_new_mobile) EditText id_new_mobile;
    @Bind(R.id.id_get_captcha) Button btnCaptcha;
    @Bind(R.id.id_auth_rg) RadioGroup mRadioGroup;
    // 验证码
    @Bind(R.id.id_sms_code_input) EditText id_sms_code_input;

    @Bind(R.id.id_phone) TextView id_phone; //固定的手机号
    @Bind(R.id.id_auth_code) TextView id_auth_code;
    @Bind(R.id.ll_phone_layout) LinearLayout ll_phone_layout;

    /**
     * Mode switch read from the ViewFlag extra. It stays null when the intent has no extras, which
     * selects retrieve mode. It is also sent with every captcha request.
     */
    private String viewFlag;
    private PasscodeRetrieve retrieve;
    /**
     * The account that the code is requested and checked for. It starts as the first entry of the
     * name list and then follows the radio selection. It stays null when no list was passed, which
     * makes both buttons in retrieve mode show a warning instead of sending anything.
     */
    private PasscodeRetrieveUser retrieveUser;

    private HeaderView headerView;

    private FoxConfirmDialog retrieveDialog;
    private AppContext appContext;
    /**
     * Format string from user_account_def, filled with the chosen user's name for id_auth_code.
     */
    private String userStr;
    private LoadingDialog loadingDialog;

    private AccountApiImpl api = new AccountApiImpl();
    
    /**
     * 60-second countdown shown on the captcha button while the button is disabled; created in
     * onCreate and cancelled in onDestroy.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sms_pattern_layout);

        appContext = (AppContext) getApplication();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        userStr = this.getResources().getString(R.string.user_account_def);

        Bundle bundle = this.getIntent().getExtras();
        // Extras are optional; without them viewFlag and retrieve both stay null.
        if(bundle != null) {
            viewFlag = bundle.getString("ViewFlag");
            retrieve = (PasscodeRetrieve)bundle.getSerializable("PasscodeRetrieve");
        }
        // create runs before the header is set up and fills retrieveUser, which both click
        // handlers depend on.
        if(retrieve != null) {
            create(retrieve);
            // In retrieve mode, the captcha request and the confirm request both read this fixed
            // number.
            id_phone.setText(retrieve.getMobile());
        }
        this.initHeaderView(savedInstanceState);

        // Account mode shows only the new-number field; retrieve mode shows the account choice and
        // the fixed phone.
        if("myaccount_view_flag".equals(viewFlag)) {
            id_new_mobile.setVisibility(View.VISIBLE);
            ll_auth_layout.setVisibility(View.GONE);
            ll_phone_layout.setVisibility(View.GONE);
        } else {
            id_new_mobile.setVisibility(View.GONE);
            ll_auth_layout.setVisibility(View.VISIBLE);
            ll_phone_layout.setVisibility(View.VISIBLE);
        }
        // Ticks every 1000 ms for 60000 ms. onTick divides the remaining milliseconds by 1000 with
        // integer division, so 42,300 ms left shows 42 followed by the second string.
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnCaptcha.setText(millisUntilFinished / 1000 + getString(R.string.second));
            }
            @Override
            public void onFinish() {
                btnCaptcha.setEnabled(true);
                btnCaptcha.setText(R.string.re_get_sms_code);
            }
        };
        btnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account mode sends the code to the typed new number with the host id; retrieve
                // mode sends it to the fixed number of the selected user. The button is disabled
                // and the timer started before the request, so another tap cannot send again until
                // the countdown ends or a refused result resets it.
                if("myaccount_view_flag".equals(viewFlag)) {
                    if(StringUtils.isEmpty(id_new_mobile.getText().toString())) {
                        FoxToast.showException(appContext, R.string.passcode_mobile_empty_def, 0);
                    } else {
                        showLoadingDialog();
                        btnCaptcha.setEnabled(false);
                        mTimer.start(); //设置倒计时
                        executeRequestCaptchaTask(id_new_mobile.getText().toString(), appContext.getHost().getId());
                    }
                } else {
                    if(retrieveUser != null) {
                        if(StringUtils.isEmpty(id_phone.getText().toString())) {
                            FoxToast.showException(appContext, R.string.passcode_mobile_empty_def, 0);
                        } else {
                            showLoadingDialog();
                            btnCaptcha.setEnabled(false);
                            mTimer.start(); //设置倒计时
                            executeRequestCaptchaTask(id_phone.getText().toString(), retrieveUser.getUserId());
                        }
                    } else {
                        FoxToast.showException(appContext, R.string.warn_account_empty_input, 0);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the button after the activity is gone.
        if(mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     *
     * 初始化头部文件
     */
    private void initHeaderView(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        if("myaccount_view_flag".equals(viewFlag)) {
            headerView.setTitle(R.string.setting_passcode_mobile_reset);
        } else {
            headerView.setTitle(R.string.passcode_reset_pattern_sms);
        }

        tvConfirm = headerView.getOperateTextView();
        tvConfirm.setVisibility(View.VISIBLE);
        tvConfirm.setText(R.string.confirm);
        // Label for the fixed phone, ending with a full-width colon.
        id_phone_def.setText(this.getResources().getString(R.string.account_phone_code) + "：");
        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Account mode checks the new number and then the code, and sends them with
                // shielding set to "dialog". Retrieve mode needs a selected user and a code, and
                // sends the user id together with the fixed phone.
                if ("myaccount_view_flag".equals(viewFlag)) {
                    if (StringUtils.isEmpty(id_new_mobile.getText() + "")) {
                        FoxToast.showException(appContext, R.string.warn_tel_invalid_input, 0);
                    } else {
                        if (StringUtils.isEmpty(id_sms_code_input.getText().toString())) {
                            FoxToast.showException(appContext, R.string.input_auth_code_fail, 0);
                        } else {
                            showLoadingDialog();
                            executeUpdateMobileTask(id_new_mobile.getText().toString(),
                                    id_sms_code_input.getText().toString(), "dialog");
                        }
                    }
                } else {
                    if(retrieveUser != null) {
                        if(StringUtils.isEmpty(id_sms_code_input.getText().toString())) {
                            FoxToast.showException(appContext, R.string.input_auth_code_fail, 0);
                        } else {
                            showLoadingDialog();
                            executeRetrievePasswordTask(retrieveUser.getUserId(), id_phone.getText().toString(), id_sms_code_input.getText().toString());
                        }
                    } else {
                        FoxToast.showException(appContext, R.string.warn_account_empty_input, 0);
                    }
                }
            }
        });
    }

    /**
     * Selects the first entry of the name list. When there are two or more entries, it builds one
     * radio button per entry, each followed by a 1-pixel divider. A null or empty list changes
     * nothing and leaves retrieveUser null.
     */
    private void create(final PasscodeRetrieve retrieve) {
        if(retrieve.getNameList() != null && retrieve.getNameList().size() > 0) {
            retrieveUser = retrieve.getNameList().get(0);
            id_auth_code.setText(String.format(userStr, retrieveUser.getName()));

            if(retrieve.getNameList().size() == 1) {
                mRadioGroup.setVisibility(View.GONE);
            } else {
                mRadioGroup.setVisibility(View.VISIBLE);
                for (int i = 0, rsize = retrieve.getNameList().size(); i < rsize; i++) {
                    RadioButton rbtn = new RadioButton(getApplicationContext());
                    LinearLayout.LayoutParams rbtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rbtn.setButtonDrawable(R.drawable.widget_radio_box);
                    // Ids start at 1, and the listener maps back with checkedId - 1. With three
                    // users, checking the second button gives id 2 and therefore entry 1.
                    rbtn.setId(i + 1);
                    rbtn.setText(retrieve.getNameList().get(i).getName());
                    rbtn.setTextSize(20f);
                    rbtn.setTextColor(Color.BLACK);
                    rbtn.setGravity(Gravity.CENTER_VERTICAL);
                    rbtn.setLayoutParams(rbtnParams);

                    // The first button starts checked to match the retrieveUser chosen above.
                    if(i == 0) {
                        rbtn.setChecked(true);
                    }

                    View line = new View(getApplicationContext());
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    line.setLayoutParams(lineParams);
                    line.setBackgroundColor(getResources().getColor(R.color.item_group_title_bg));

                    // Looks up the entry in the captured retrieve list and refreshes the label, so
                    // later requests use the newly checked user.
                    mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            retrieveUser = retrieve.getNameList().get(checkedId - 1);
                            id_auth_code.setText(String.format(userStr, retrieveUser.getName()));
                        }
                    });

                    // A button and then a divider are added each pass, so the group's children
                    // alternate between them.
                    mRadioGroup.addView(rbtn);
                    mRadioGroup.addView(line);
                }
            }
        }
    }

    /**
     * Requests an SMS code for mobile, passing viewFlag and userId to the API.
     */
    private void executeRequestCaptchaTask(final String mobile, final String userId) {
        BaseTask<Void,Result> mTask = new BaseTask<Void, Result>(){

            @Override
            protected Result doInBackground(Void... params) {
                Result data = null;
                try {
                    data = api.requestCaptcha(viewFlag, userId, mobile);
                } catch (Exception e) {
                    // An exception from the API is wrapped in AlbumConnectException and passed to
                    // publishProgress, and null is returned.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }

        };

        mTask.setTaskListener(new BaseTask.TaskListener<Result>() {

            @Override
            public void onSucess(Result result) {
                hideLoadingDialog();
                // A null result is handled the same way as a refusal.
                if(result != null && result.isSuccess()) {
                    FoxToast.showToast(getApplicationContext(), R.string.setting_get_captcha_success, 0);
                } else {
                    // cancel stops the countdown, and the direct onFinish call restores the button
                    // right away so the user can try again. A server message is shown when one is
                    // present; otherwise a fixed failure text is shown.
                    mTimer.cancel();
                    mTimer.onFinish();
                    if(result != null && !StringUtils.isEmpty(result.getMessage())) {
                        FoxToast.showToast(getApplicationContext(), result.getMessage(), 0);
                    } else {
                        FoxToast.showException(getApplicationContext(), R.string.setting_get_captcha_fail, 0);
                    }
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
            }

        });

        mTask.execute();
    }

    /**
     * Sends the new number and the code. shielding is "dialog" on the first attempt and
     * "shielding" once the user agrees in showCoverTelDialog to take the number over.
     */
    private void executeUpdateMobileTask(final String mobile, final String captcha, final String shielding) {
        BaseTask<Void,Result> mTask = new BaseTask<Void, Result>(){

            @Override
            protected Result doInBackground(Void... params) {
                Result data = null;
                try {
                    data = api.updateMobile(mobile, captcha, shielding);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }

        };

        mTask.setTaskListener(new BaseTask.TaskListener<Result>() {

            @Override
            public void onSucess(Result result) {
                hideLoadingDialog();
                // On success the new number is stored in appContext, RESULT_OK is returned to the
                // caller, and the activity closes.
                if(result.isSuccess()) {
                    FoxToast.showToast(getApplicationContext(), R.string.modify_success, 0);

                    appContext.setUserMobile(id_new_mobile.getText().toString());
                    SmsPatternActivity.this.setResult(RESULT_OK);
                    SmsPatternActivity.this.finish();
                } else {
                    if(!StringUtils.isEmpty(result.getMessage())) {
                        // isConfirm marks a refusal the user may override, so the message appears
                        // in a dialog asking whether to proceed rather than as a toast.
                        if(result.isConfirm()) {
                            showCoverTelDialog(result.getMessage());    //是否覆盖其他用户的关联电话
                        } else {
                            FoxToast.showException(getApplicationContext(), result.getMessage(), 0);
                        }
                    } else {
                        FoxToast.showException(getApplicationContext(), R.string.modify_fail, 0);
                    }
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
            }

        });

        mTask.execute();
    }

    /**
     * 提示已被关联是否覆盖
     */
    private void showCoverTelDialog(String message){
        // The positive button repeats the update with the current field values and shielding set
        // to "shielding". The negative button has no listener, and a tap outside cancels the
        // dialog.
        FoxConfirmDialog foxDialog = new FoxConfirmDialog(this, getString(R.string.notice_msg), message);
        foxDialog.setCanceledOnTouchOutside(true);
        foxDialog.setOnPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                executeUpdateMobileTask(id_new_mobile.getText().toString(), id_sms_code_input.getText().toString(), "shielding");
            }
        }).setOnNegativeButtonClickListener(null).show();
    }

    /**
     * Checks the code for the selected user and phone. Success opens the dialog that leads to the
     * login screen; any other result shows the server message or a fixed failure text.
     */
    private void executeRetrievePasswordTask(final String userId, final String mobile, final String captcha) {
        BaseTask<Void,Result> mTask = new BaseTask<Void, Result>(){

            @Override
            protected Result doInBackground(Void... params) {
                Result data = null;
                try {
                    data = api.retrievePasswordBySms(userId, mobile, captcha);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }

        };

        mTask.setTaskListener(new BaseTask.TaskListener<Result>() {

            @Override
            public void onSucess(Result result) {
                hideLoadingDialog();
                if(result != null && result.isSuccess()) {
                    hideLoadingDialog();
                    showRetrieveSuccess();
                } else {
                    hideLoadingDialog();
                    if(result != null && !StringUtils.isEmpty(result.getMessage())) {
                        FoxToast.showException(getApplicationContext(), result.getMessage(), 0);
                    } else {
                        FoxToast.showException(getApplicationContext(), R.string.dialog_passcode_retrieve_fail, 0);
                    }
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
            }

        });

        mTask.execute();
    }

    /**
     *
     * 展示loading的dialog信息
     */
    private void showLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     *
     * 隐藏loading的dialog信息
     */
    private void hideLoadingDialog() {
        // Each task callback calls this first, so the spinner closes whatever the outcome.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the success notice. Its positive button starts LoginView, and cancelling the dialog
     * drops the stored retrieveDialog reference.
     */
    private void showRetrieveSuccess() {
        retrieveDialog = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.dialog_passcode_retrieve_success);
        retrieveDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LoginView.class);
                        startActivity(intent);
                    }}).setPositiveButtonText(R.string.dialog_passcode_retrieve_success_btn);
        retrieveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(retrieveDialog != null) {
                    retrieveDialog = null;
                }
            }
        });
        retrieveDialog.show();
    }

}
