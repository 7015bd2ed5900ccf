/*
 * Runs the login screen. It fills the user name and password from the launching intent or from an
 * account found through AuthUtils, then checks the input. The login itself runs on a background
 * task, which saves or updates the account in the local database before the main screen opens.
 * While a login runs, the buttons are hidden and the inputs disabled, and a failed or incomplete
 * login restores them. A keyboard listener on the root layout measures how much of the screen the
 * keyboard takes and passes that height through a handler, which lifts the scrolling layout by
 * changing its margins; the screen also runs an app update check with its download progress.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.auth.AuthUtils;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.VersionManager;
import cn.com.belterix.clover.manager.app.AppService;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.view.fragment.PerfectInfoFragment;
import cn.com.belterix.clover.widget.AboutView;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.lechat.core.service.ContactService;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.StringUtils;
import com.widget.ChatMsgLinearLayout;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginView extends BaseActivity {

    public final static String TAG = "Clover-LoginView";
    @Bind(R.id.view_login_username)
    AutoCompleteTextView actvUsername;//用户名
    @Bind(R.id.view_login_password)
    EditText etPassword;//密码
    @Bind(R.id.view_login_positive)
    Button rivLogin;//登录按钮
    @Bind(R.id.view_login_forget_password)
    Button btnForgetPassword;//忘记密码按钮
    @Bind(R.id.view_regeist_positive)
    Button rivRegist;//注册按钮
    @Bind(R.id.login_layout)
    ChatMsgLinearLayout layoutLogin; //键盘活动监听
    @Bind(R.id.clover_loading)
    View vLoading; //登录加载动画

    @Bind(R.id.widget_download)
    View vDownload; //升级界面
    @Bind(R.id.widget_download_value)
    TextView tvDownloadValue; //升级进度值
    @Bind(R.id.widget_download_pb)
    ProgressBar pbDownload; //升级进度条
    /**
     * Anchor whose top on screen is measured on each keyboard change to get the space left below
     * it.
     */
    @Bind(R.id.measure_tag)
    View measureView;
    /**
     * Shake played on the user name or password box when that box is empty at login.
     */
    private Animation animShake;

    private InputMethodManager imm;

    /**
     * User name of the current attempt, read back from the input box by login and used by the
     * background task.
     */
    private String username;

    @Bind(R.id.view_clear) Button btnClear;

    /**
     * Password of the current attempt, read from the password box by login.
     */
    private String password;

    /**
     * 用户基础数据库操作
     */
    private DbUtils db;
    /**
     * 用于保存登录用户数据，如用户名，密码
     */
    private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * Frame animation taken from vLoading's background on the first login attempt and reused after
     * that.
     */
    private AnimationDrawable animLogin;
    private ContactService contactService;

    /**
     * 登录操作Task
     */
    private BaseTask<Void, Account> loginTask;
    private AppContext appContext;
    private SettingManager setting;

    private AppService appService;

    /**
     * 升级管理相关
     */
    private VersionManager vm;

    /**
     * Created while the activity is constructed, so its messages are handled on that thread; it
     * holds the activity only weakly.
     */
    private MyHandler loginHandler = new MyHandler(this);
    /**
     * Message code for a keyboard-driven layout change; handleMessage acts on no other code.
     */
    private final static int ROOT_LAYOUT_CHANGED = 3;

    @Bind(R.id.layout_scro) LinearLayout layoutScro;
    /**
     * Pixels from measureView's top down to the display bottom, refreshed on every keyboard
     * change; a negative value means measureView lies below the display bottom.
     */
    private int rivLoginMarginBottom = 0; // 取出底部的距离

    private boolean isLandscape() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Screen y of measureView from the last keyboard change.
     */
    int loginMarginHeight = 0; // 取出顶部的距离
    // 这个监听用来监听 、键盘出现和消失时候的不同处理
    private ChatMsgLinearLayout.onKybdsChangeListener mKybdsChangeListener = new ChatMsgLinearLayout.onKybdsChangeListener() {
        @Override
        public void onKeyBoardStateChange(boolean changed, int l, int t, int r, int b) {
            // Example in portrait: with a 1920-pixel display, measureView at y 1500 and the bottom
            // edge b at 1100 once the keyboard is up, rivLoginMarginBottom is 420 and distances
            // 820. When the keyboard closes, b returns to 1920 and distances to 0.
            if (changed) {
                // 取得屏幕总高度
                DisplayMetrics metric = new DisplayMetrics();
                LoginView.this.getWindowManager().getDefaultDisplay()
                        .getMetrics(metric);
                int DISPLAY_HEIGHT = metric.heightPixels;

                int[] location = new int[2];
                measureView.getLocationOnScreen(location);
                loginMarginHeight = location[1];

                rivLoginMarginBottom = DISPLAY_HEIGHT - loginMarginHeight;

                // Space below the reported bottom edge b; it grows as the keyboard shrinks the
                // layout.
                int distances = DISPLAY_HEIGHT - b;
                // The change is queued to the handler instead of being applied here, so the margin
                // update runs later on the handler's thread.
                Message message = loginHandler.obtainMessage();
                message.what = ROOT_LAYOUT_CHANGED;
                message.obj = distances;
                loginHandler.sendMessage(message);

            }
        }

    };

    /**
     * Role from the last login that failed the matching check; it stays -1 until then and is
     * passed to the relogin tips.
     */
    private int role = -1;

    /**
     * Applies the margin changes for keyboard events. Holding LoginView through a WeakReference
     * keeps queued messages from holding the activity itself.
     */
    static class MyHandler extends Handler{
        WeakReference<LoginView> reference;

        public MyHandler(LoginView activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginView activity = reference.get();
            switch (msg.what) {
                case ROOT_LAYOUT_CHANGED:
                    // Boxed Integer from the keyboard listener, unboxed here.
                    int distances = (int) msg.obj;
                    ViewGroup.LayoutParams params = activity.layoutScro.getLayoutParams();

                    // The current margins show whether the layout was shifted before: a nonzero
                    // top margin means a shift is already in place.
                    int marginBottom = ((ViewGroup.MarginLayoutParams)params).bottomMargin;
                    int marginTop = ((ViewGroup.MarginLayoutParams)params).topMargin;

                    // Landscape has an extra first case for when measureView lies below the
                    // display bottom and there is no bottom margin yet. The layout then moves up
                    // by that overflow plus the keyboard height: rivLoginMarginBottom -50 and
                    // distances 400 give a top margin of -450. When distances and
                    // rivLoginMarginBottom are both under 100, the current margins are set again
                    // unchanged. Otherwise the portrait rule applies, except that margins are
                    // zeroed only if no shift was made.
                    if (activity.isLandscape()) {

                        /**
                         * 横屏状态下 登录按钮 上移
                         * rivLoginMarginBottom < 0 表示 注册登陆 layout 覆盖部分 登陆按钮区域
                         * marginBottom  <= 0表示 登陆按钮层级 在 注册登陆 之上
                         */
                        if (activity.rivLoginMarginBottom< 0 && marginBottom <= 0){
                            ((ViewGroup.MarginLayoutParams)params).setMargins(0,activity.rivLoginMarginBottom -
                                    distances,0,0);
                            activity.layoutScro.setLayoutParams(params);
                        }else if(distances <100 && activity.rivLoginMarginBottom < 100 ) {
                            ((ViewGroup.MarginLayoutParams)params).setMargins(0,marginTop
                                    ,0,marginBottom);
                            activity.layoutScro.setLayoutParams(params);
                        }else{
                            // A distance of 100 or less counts as no keyboard here and clears the
                            // margins.
                            if (distances > 100){
                                if (activity.rivLoginMarginBottom> distances && marginTop == 0){
                                    ((ViewGroup.MarginLayoutParams)params).setMargins(0,0,0,0);
                                    activity.layoutScro.setLayoutParams(params);
                                }else{
                                    // Shifting only while the top margin is 0 keeps a second
                                    // keyboard event from stacking another shift on the first.
                                    if(marginTop == 0){

                                        ((ViewGroup.MarginLayoutParams)params).setMargins(0,activity
                                            .rivLoginMarginBottom - distances,0,
                                            -activity.rivLoginMarginBottom);
                                        activity.layoutScro.setLayoutParams(params);
                                    }
                                }
                            }else{
                                ((ViewGroup.MarginLayoutParams)params).setMargins(0,0,0,0);
                                activity.layoutScro.setLayoutParams(params);
                            }
                        }
                    } else {
                        // Worked portrait case: with rivLoginMarginBottom 420, distances 820 and
                        // no earlier shift, the top margin becomes -400 and the bottom margin
                        // -420, lifting the layout by 400 pixels. When the keyboard leaves more
                        // room below measureView than it takes, or distances is 100 or less, the
                        // margins go back to zero.
                        if (distances > 100){
                            if (activity.rivLoginMarginBottom> distances){
                                ((ViewGroup.MarginLayoutParams)params).setMargins(0,0,0,0);
                                activity.layoutScro.setLayoutParams(params);
                            }else{
                                if(marginTop == 0){
                                    ((ViewGroup.MarginLayoutParams)params).setMargins(0,activity
                                        .rivLoginMarginBottom - distances,0,
                                        -activity.rivLoginMarginBottom);
                                    activity.layoutScro.setLayoutParams(params);
                                }
                            }
                        }else{
                            ((ViewGroup.MarginLayoutParams)params).setMargins(0,0,0,0);
                            activity.layoutScro.setLayoutParams(params);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**清除登录输入的信息*/
    public void clearInput(){
        // Empties both input boxes; the username and password fields keep their values until the
        // next login reads the boxes.
        actvUsername.setText("");
        etPassword.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        setting = appContext.getSettingManager();
        // Services are looked up by name and cast, so these names must map to these types.
        this.contactService = (ContactService) BeanFactoryProxy
                .getBean("contactService");
        this.appService = (AppService) BeanFactoryProxy.getBean("appService");
        this.showTitleBar = false;
        // Layout chosen by the build's custom version. The @Bind fields are read right after this
        // call, so both layouts must hold every id the view binder requires.
        if (Constants.SCHOOL_TYPE == CustomVersion.HD_ERXIAO) {
            setContentView(R.layout.view_login_xiao2);
        } else {
            setContentView(R.layout.view_login);
        }
        //屏蔽注册入口
        rivRegist.setVisibility(View.GONE);

        animShake = AnimationUtils.loadAnimation(appContext, R.anim.shake);

        this.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();

        // Local database of saved accounts, used both by the login task and by the clear action.
        this.db = DbManager.getCloverDbUtils(this);


        UIhelper.registAccountFilter(actvUsername);

        Bundle bundle = getIntent().getExtras();

        boolean xmppConflict = false;
        boolean xmppMailChange = false;
        boolean xmppUserRemoved = false;
        boolean normal_sso = false;
        // Extras from a relaunch: prefilled credentials, plus flags that each show a dialog
        // telling why the user was sent back here.
        if (bundle != null) {
            username = bundle.getString("key_username");
            password = bundle.getString("key_password");
            if (!StringUtils.isEmpty(username))
                actvUsername.setText(username);
            if (!StringUtils.isEmpty(password))
                etPassword.setText(password);

            xmppConflict = bundle.getBoolean("xmpp-conflict", false);
            if (xmppConflict)
                UIhelper.showDialog(this, R.string.xmpp_conflict);

            xmppMailChange = bundle.getBoolean("xmpp-mail-change",
                    false);
            if (xmppMailChange)
                UIhelper.showDialog(this, R.string.xmpp_mail_change);

            xmppUserRemoved = bundle.getBoolean("xmpp-user-removed",
                    false);
            if (xmppUserRemoved)
                UIhelper
                        .showDialog(this, bundle.getString("msg"));
            normal_sso = bundle.getBoolean(
                    "key_normal_sso", false);

            // With this action, the relogin tips are shown with the role passed in the extras.
            if ("action_custum".equals(this.getIntent().getAction())) {
                UIhelper.showReloginTips(this, bundle.getInt("role"));
            }
        } else {
            actvUsername.setText("");
            actvUsername.requestFocus();
        }
        // Automatic login runs only when the launch asked for it through key_normal_sso and none
        // of the three dialogs was shown. Without extras, normal_sso stays false.
        if (!xmppConflict && !xmppMailChange && !xmppUserRemoved
                && normal_sso) {
            checkAuthAccount();
        }
        // From here on, keyboard changes drive the margin logic in MyHandler.
        layoutLogin.setOnkbdStateListener(mKybdsChangeListener);

        rivLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();

            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clear button opens a popup with two actions: dropping every table of the
                // local database, and resetting the passcode.
                final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(LoginView.this, v);
                copyPopuWindow.setTvText(getString(R.string.view_loading_clear));
                copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // On a database failure the popup stays open with a failure toast; on
                            // success it closes.
                            appContext.dropAllTable(db);
                            FoxToast.showToast(LoginView.this, R.string.view_clear_suc, 100);
                            copyPopuWindow.dismiss();
                        } catch (DbException e) {
                            e.printStackTrace();
                            FoxToast.showToast(LoginView.this, R.string.view_clear_fail, 100);
                        }
                    }
                });
                copyPopuWindow.getPasscodeResetText().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        copyPopuWindow.dismiss();
                        // This version opens a web page for the reset; every other version opens
                        // PasscodeResetActivity.
                        if(setting.isDaXingVersion()) {
                            String url = "https://myinfo.school.example/getpass/GetPasswordAction.a";
                            UIhelper.goToWebView(LoginView.this, url,
                                    getString(R.string.account_passcode_reset), false);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), PasscodeResetActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                copyPopuWindow.show();
            }
        });
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PasscodeResetActivity.class));
            }
        });

        new AboutView(this, SettingManager.getBaseUrl()).onCreate(savedInstanceState);
        // VersionManager is a shared instance. It gets this screen's download view, progress text
        // and bar before checkUpdate, runs with its version toast off, and is released in
        // onDestroy.
        if (null == vm) vm = VersionManager.getInstance();
        vm.intiDownloadView(vDownload, tvDownloadValue, pbDownload);
        vm.initDownloadData(appService, this, SettingManager.getBaseUrl());
        vm.setShowVersionToast(false);
        vm.checkUpdate();

        // With the relogin action, a mismatch warning is shown, the messaging service is stopped
        // and the context data cleared, after the screen is already set up.
        if ("cn.com.belterix.Settings.ACCOUNT_RELOGIN".equals(getIntent().getAction())) {
            resertAccountData();
        }
    }

    /***
     * 检测是否有授权的账户
     * */
    private void checkAuthAccount() {
        // An SQLException while reading leaves map null, so no automatic login happens and the
        // screen waits for input.
        Map<String, String> map = null;
        try {
            map = AuthUtils.checkAuthAccount(this, Constants.AUTH_KEY);
        } catch (SQLException e) {

        }
        if (map != null) {
            username = map.get("key_username");
            password = map.get("key_password");
            // The values go into the input boxes before login because login reads the boxes, not
            // these fields.
            if (!StringUtils.isEmpty(username))
                actvUsername.setText(username);
            if (!StringUtils.isEmpty(password))
                etPassword.setText(password);
            login();
        }

    }

    /**
     * 切换到主界面
     */
    public void toMainView() {
        // finish removes the login screen, so Back from the main screen does not return here.
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        finish();
    }

    /**
     * 重置登录数据
     */

    private void resertAccountData() {
        FoxToast.showWarning(this, R.string.warn_account_not_match, Toast.LENGTH_SHORT);
        Intent msgIntent = new Intent(this, XmppChatService.class);
        appContext.stopService(msgIntent);
        appContext.clearAllContextData();
    }

    /**
     * 尝试登录执行者
     */
    private void executeLoginTask() {
        // A login still running is cancelled before a new one starts, so loginTask refers to at
        // most one live attempt.
        if (loginTask != null
                && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
        }

        loginTask = new BaseTask<Void, Account>() {

            @Override
            protected Account doInBackground(Void... params) {
                // Runs off the main thread. It returns null both when the service gives no account
                // and when the role check fails.
                Account account = null;
                try {
                    account = contactService.login(username, password,
                            LoginView.this);
                    if (account == null)
                        return null;
                    // When Constants.isMatching is false on a device whose app role is not NORM,
                    // the account is not saved. Its role is kept for the relogin tips and an
                    // AlbumConnectException is published instead.
                    if (!Constants.isMatching
                            && Constants.DEVICE_APP_ROLE != AppType.NORM) {
                        role = account.getRole();
                        publishProgress(new AlbumConnectException());
                        return null;
                    }
                    //登录成功后清除空间地址
                    appContext.setHost(null);

                    account.setPassword(password);
                    account.setUsername(username);
                    // Accounts are keyed by userId. A stored row takes only the password and class
                    // id from this login; otherwise the whole account, with the typed user name
                    // and password, is inserted.
                    WhereBuilder wb = WhereBuilder.b("userId", "=",
                            account.getUserId());

                    long count = db.count(Account.class, wb);
                    if (count > 0) {
                        Account account2 = db.findFirst(Account.class, wb);
                        account2.setPassword(password);
                        account2.setClassId(account.getClassId());
                        db.update(account2);
                    } else {
                        db.save(account);
                    }
                    // The account becomes the default one, and its user name is saved under its
                    // userId.
                    appContext.setDefaultAccount(sharedPreferenceUtils, account);
                    appContext.getSettingManager().saveLoginName(account.getUserId(), username);
                } catch (Exception e) {
                    // Any failure in the login call or the database work is published as an
                    // AlbumConnectException carrying that exception's message.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return account;

            }
        };
        loginTask.setTaskListener(new BaseTask.TaskListener<Account>() {

            @Override
            public void onSucess(Account account) {
                // A login counts as complete only with a valid school id and a valid name in
                // settings. Otherwise PerfectInfoFragment is pushed to collect the missing data
                // and the inputs are restored without a message. A receiver is also registered so
                // the finish broadcast closes this screen.
                if (StringUtils.verfySchoolId(account.getSchoolId())
                        && appContext.getSettingManager().isValidName()) {
                    onLoginSuccess();
                } else {
                    UIhelper.addFragmentToStack(LoginView.this,
                            new PerfectInfoFragment());
                    onLoginFailed(null);
                    registExitInfoReceiver();
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                // With isMatching false, the relogin tips use the role saved by the background
                // task and no error toast is shown; otherwise the exception's message is shown.
                if (!Constants.isMatching) {
                    UIhelper.showReloginTips(LoginView.this, role);
                    onLoginFailed(null);
                } else
                    onLoginFailed(exception.getMessage());

            }
        });
        // Runs on the shared thread pool executor, so it does not queue behind other AsyncTasks on
        // the serial executor.
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[]{});
    }

    public void login() {

        // Credentials always come from the input boxes, for automatic login too.
        username = actvUsername.getText().toString();
        password = etPassword.getText().toString();

        // The user name is checked first, so with both boxes empty only the user name box shakes
        // and shows its error.
        if (StringUtils.isEmpty(username)) {
            actvUsername.startAnimation(animShake);
            FoxToast.showException(this, R.string.ex_username_not_found, Toast.LENGTH_SHORT);
            return;
        } else if (StringUtils.isEmpty(password)) {
            etPassword.startAnimation(animShake);
            FoxToast.showException(this, R.string.ex_password_not_found, Toast.LENGTH_SHORT);
            return;
        }

        // Order: hide the keyboard, switch to the loading state, then start the task.
        imm.hideSoftInputFromWindow(actvUsername.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        onLogining();
        executeLoginTask();
    }

    /**
     * 尝试登录成功
     */
    private void onLoginSuccess() {
        appContext.getSettingManager().resertSchoolApprove();
        toMainView();
    }

    /***
     * 登录中显示动画
     */
    private void onLogining() {
        // The register button stays hidden afterwards too, since onLoginFailed does not show it
        // again.
        rivLogin.setVisibility(View.GONE);
        rivRegist.setVisibility(View.GONE);
        btnClear.setVisibility(View.GONE);
        vLoading.setVisibility(View.VISIBLE);
        actvUsername.setEnabled(false);
        etPassword.setEnabled(false);
        // vLoading's background must be an AnimationDrawable, or this cast throws on the first
        // attempt.
        if (animLogin == null)
            animLogin = (AnimationDrawable) vLoading.getBackground();
        if (!animLogin.isRunning()) animLogin.start();
    }

    /***
     * 登录失败后停止动画并恢复输入
     * */

    private void onLoginFailed(String msg) {
        // Undoes onLogining for every control except the register button.
        rivLogin.setVisibility(View.VISIBLE);
        btnClear.setVisibility(View.VISIBLE);
        vLoading.setVisibility(View.GONE);
        actvUsername.setEnabled(true);
        etPassword.setEnabled(true);
        vLoading.clearAnimation();
        // Stopping and then selecting frame 0 makes the next start begin from the first frame.
        if (animLogin != null && animLogin.isRunning()) {
            animLogin.stop();
            animLogin.selectDrawable(0);
        }
        // A null or empty message restores the controls without a toast.
        if (!StringUtils.isEmpty(msg))
            FoxToast.showExceptionAtBottom(this, getString(R.string.ex_login_prefix, msg), Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vm != null) vm.OnDestory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the download view is shown, any key opens the cancel dialog and is consumed.
        if (vm != null && vDownload.isShown()) {
            vm.showCancelDialog();
            return true;
        }

        // With PerfectInfoFragment in the container, a key press asks about logging out instead of
        // leaving.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f != null && f instanceof PerfectInfoFragment) {
            PerfectInfoFragment fragment = (PerfectInfoFragment) f;
            fragment.showLogoutDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.e("onnewintent"+rivLoginMarginBottom);
        super.onNewIntent(intent);
        // Only the account extra is used; it replaces the user name and leaves the password box as
        // it is.
        String account = intent.getStringExtra("account");
        if (!TextUtils.isEmpty(account)) {
            actvUsername.setText(account);
        }
    }

    /**
     * Finishes this screen on the login-finish broadcast; it is registered only after an
     * incomplete login.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void registExitInfoReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.belterix.login.finish");
        registerReceiver(receiver, intentFilter);
    }
}
