/*
 * Activity for the message-notification settings screen, keeping nine on/off preferences in
 * boolean fields that mirror the checkboxes. On create it loads the stored NativeSetting into
 * those flags, then sets each checkbox from its flag before attaching the shared change listener.
 * A toggle updates its flag at once and starts a background GET that sends only that key and value
 * to the server. Only when the server answers with success true are all nine flags written to the
 * local database and to NativeUtils, so the stored copy changes only after the server accepts it.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.tools.HttpUtils;
import com.tools.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsMessageView extends BaseActivity {

    /**
     * Package-private rather than private because the generated binder assigns these fields
     * directly.
     */
    @Bind(R.id.view_settings_vibration) CheckBox toggleVibrationRemind;
    @Bind(R.id.view_settings_exam_notice) View examView;
    @Bind(R.id.view_settings_msg_select_interval) TextView tvSelectMsgReceiveInterval;
    @Bind(R.id.view_tween_notice) CheckBox cbTweenNotice;
    @Bind(R.id.view_me_notice) CheckBox cbAtMeNotice;
    @Bind(R.id.view_exam_notice) CheckBox cbExamNotice;
    @Bind(R.id.view_settings_sound) CheckBox toggleSoundRemind;
    @Bind(R.id.view_info_notice) CheckBox cbInfoNotice;
    @Bind(R.id.view_weike_notice) CheckBox cbWeiKeNotice;
    @Bind(R.id.view_homework_notice) CheckBox cbHomeWorkNotice;
    @Bind(R.id.view_settings_weike_notice) View weikeView;
    @Bind(R.id.view_settings_vibration_box) View vVibrationSetting;
    @Bind(R.id.view_group_msg) CheckBox cbGroupNotice;
    @Bind(R.id.view_settings_sound_box) View vSoundSetting;
    /**
     * All flags default to true and keep that value when no stored NativeSetting exists.
     */
    private boolean isSoundRemind = true;
    private boolean isVibrationRemind = true;
    private boolean isTweenNotice = true;
    private boolean isInfoNotice = true;
    private boolean isGroupNotice = true;
    private boolean isWeiKeNotice = true;
    private boolean isHomeWorkNotice = true;
    private boolean isExamNotice = true;
    private boolean isAtMeNotice = true;

    private DbUtils db;
    /**
     * Kept from loadNativeSettings so that saveNativeSettings updates the same object, and so the
     * same database row through saveOrUpdate, instead of creating a new one.
     */
    private NativeSetting nativeSetting;
    private AppContext appContext;
    private HttpUtils httpUtils;

    private HeaderView headerView;
    /**
     * Created lazily on the first sync and then reused by every later sync task; mFeed below
     * follows the same pattern.
     */
    private BaseTask.TaskListener<Boolean> mListener;
    private DefaultFeedListener mFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_settings_msg);
        appContext = (AppContext) getApplication();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        SharedPreferenceUtils.getInstances("account_settings", this);
        headerView = new HeaderView(this, ViewType.SETTINGS_SON);
        headerView.onCreate(savedInstanceState);
        db = DbManager.getCloverDbUtils(this);
        // Loading must come before initNotificationSettings, because that method copies the flags
        // into the checkboxes.
        loadNativeSettings();
        initNotificationSettings();
    }

    private void loadNativeSettings() {
        // If no setting is returned, nativeSetting stays null and the true defaults are shown;
        // saveNativeSettings creates the object later.
        nativeSetting = NativeUtils.getInstance(null).getNativeSettings();
        if (nativeSetting != null) {
            isSoundRemind = nativeSetting.getIsSoundRemind();
            isVibrationRemind = nativeSetting.isVibrationRemind();
            isTweenNotice = nativeSetting.isTweet();
            isInfoNotice = nativeSetting.isInfoNotice();
            isGroupNotice = nativeSetting.isGroupNotice();
            isWeiKeNotice = nativeSetting.isWeiKeNotice();
            isHomeWorkNotice = nativeSetting.isHomeWorkNotice();
            isExamNotice = nativeSetting.isExamNotice();
            isAtMeNotice = nativeSetting.isAtMeNotice();
        }
    }

   /**
    * Writes all nine flags, not just the one that changed, and tags the record with the current
    * host user's id. A DbException is only logged, and NativeUtils still receives the updated
    * object, so the in-memory setting can be ahead of the database.
    */
   private void saveNativeSettings(){
       if(nativeSetting == null) nativeSetting = new NativeSetting();
       nativeSetting.setUserId(appContext.getHost().getId());
       nativeSetting.setIsSoundRemind(isSoundRemind);
       nativeSetting.setIsVibrationRemind(isVibrationRemind);
       nativeSetting.setIsTweet(isTweenNotice);
       nativeSetting.setInfoNotice(isInfoNotice);
       nativeSetting.setGroupNotice(isGroupNotice);
       nativeSetting.setWeiKeNotice(isWeiKeNotice);
       nativeSetting.setHomeWorkNotice(isHomeWorkNotice);
       nativeSetting.setExamNotice(isExamNotice);
       nativeSetting.setAtMeNotice(isAtMeNotice);
       try {
           db.saveOrUpdate(nativeSetting);
       } catch (DbException e) {
           LogUtils.e(e.getMessage());
       }
       NativeUtils.getInstance(appContext).setNativeSetting(nativeSetting);
   }

    private void initNotificationSettings(){
        ContactItem account = appContext.getHost();
        // The checked state is set before the listener is attached, so these initial values do not
        // trigger a server sync.
        toggleSoundRemind.setChecked(isSoundRemind);
        toggleSoundRemind.setOnCheckedChangeListener(listener);
        toggleVibrationRemind.setChecked(isVibrationRemind);
        toggleVibrationRemind.setOnCheckedChangeListener(listener);

        cbTweenNotice.setChecked(isTweenNotice);
        cbTweenNotice.setOnCheckedChangeListener(listener);
        cbInfoNotice.setChecked(isInfoNotice);
        cbInfoNotice.setOnCheckedChangeListener(listener);
        cbAtMeNotice.setChecked(isAtMeNotice);
        cbAtMeNotice.setOnCheckedChangeListener(listener);
        cbGroupNotice.setChecked(isGroupNotice);
        cbGroupNotice.setOnCheckedChangeListener(listener);
        cbHomeWorkNotice.setChecked(isHomeWorkNotice);
        cbHomeWorkNotice.setOnCheckedChangeListener(listener);

        // The parent check comes first, so an account for which both isParent and isTeacher are
        // true follows the parent branch. For parents the weike and exam rows are hidden, and
        // their checkboxes get neither a state nor a listener.
        if(account.isParent()) {
            weikeView.setVisibility(View.GONE);
            examView.setVisibility(View.GONE);
        }
        else if(account.isTeacher()) {
            weikeView.setVisibility(View.GONE);
            cbExamNotice.setChecked(isExamNotice);
            cbExamNotice.setOnCheckedChangeListener(listener);
        }else {
            cbWeiKeNotice.setChecked(isWeiKeNotice);
            cbWeiKeNotice.setOnCheckedChangeListener(listener);
            cbExamNotice.setChecked(isExamNotice);
            cbExamNotice.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * One listener serves every checkbox and dispatches on the view id. Each case stores the new
     * value in its flag and sends a key spelled like that flag's field name; the key strings are
     * what the server receives, so renaming a field must not change them.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.view_settings_sound:
                    isSoundRemind = isChecked;
                    if(!isSoundRemind){
                        toggleSoundRemind.setChecked(false);
                    }
                    synNoticeConfigs("isSoundRemind", isSoundRemind);
                    break;
                case R.id.view_settings_vibration:
                    isVibrationRemind = isChecked;
                    if(!isVibrationRemind){
                        toggleVibrationRemind.setChecked(false);
                    }
                    synNoticeConfigs("isVibrationRemind", isVibrationRemind);
                    break;
                case R.id.view_tween_notice:
                    isTweenNotice = isChecked;
                    synNoticeConfigs("isTweenNotice", isTweenNotice);
                    break;
                case R.id.view_me_notice:
                    isAtMeNotice = isChecked;
                    synNoticeConfigs("isAtMeNotice", isAtMeNotice);
                    break;
                case R.id.view_group_msg:
                    isGroupNotice = isChecked;
                    synNoticeConfigs("isGroupNotice", isGroupNotice);
                    break;
                case R.id.view_weike_notice:
                    isWeiKeNotice = isChecked;
                    synNoticeConfigs("isWeiKeNotice", isWeiKeNotice);
                    break;
                case R.id.view_homework_notice:
                    isHomeWorkNotice = isChecked;
                    synNoticeConfigs("isHomeWorkNotice", isHomeWorkNotice);
                    break;
                case R.id.view_exam_notice:
                    isExamNotice = isChecked;
                    synNoticeConfigs("isExamNotice", isExamNotice);
                    break;
                case R.id.view_info_notice:
                    isInfoNotice = isChecked;
                    synNoticeConfigs("isInfoNotice", isInfoNotice);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The title is set again on every resume, before the superclass handles onResume.
        headerView.setTitle(R.string.view_settings_new_msg_remind);
        super.onResume();
    }

    /**
     * For example, user 42 turning off exam notices produces host +
     * "services/lexin/42/setNoticeConfig", with isExamNotice=false added by formatUrl. The caller
     * has already updated the flag, so only local persistence waits on this result.
     */
    private void synNoticeConfigs(final String key, final boolean value){
        BaseTask<Void, Boolean> synTask = new BaseTask<Void, Boolean>(this) {
            @Override
            protected Boolean doInBackground(Void... params) {
                String url = new StringBuilder()
                        .append(httpUtils.getHost())
                        .append("services/lexin/").append(appContext.getHost().getId())
                        .append("/setNoticeConfig").toString();
                Map<String, Object> mapParams = new HashMap<String, Object>();
                mapParams.put(key, value);
                url = httpUtils.formatUrl(url, mapParams);
                try{
                    String result = httpUtils.httpGetForString(appContext, url);
                    // optBoolean returns false when "success" is absent or not a boolean, so an
                    // unexpected reply counts as a failure rather than throwing.
                    return new JSONObject(result).optBoolean("success");
                }catch (Exception e){
                    // Any failure, from the network or from JSON parsing, is wrapped as an
                    // AlbumConnectException and published as progress, and the task then returns
                    // false.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return false;
            }


        };
        if (mFeed == null)
            mFeed = new DefaultFeedListener(toggleSoundRemind);
        synTask.setFeedListener(mFeed);
        if (mListener == null) {
            mListener = new BaseTask.TaskListener<Boolean>() {
                @Override
                public void onSucess(Boolean result) {
                    // Boolean.TRUE.equals also handles a null result, so only an explicit true
                    // from doInBackground saves the settings.
                    if (Boolean.TRUE.equals(result)) {
                        saveNativeSettings();
                    }
                }

                @Override
                public void onFailed(AlbumConnectException exception) {
                   // Shows the exception's message as a warning toast, with 0 passed as the last
                   // argument. The flag and the checkbox keep the value the user chose.
                   FoxToast.showWarning(SettingsMessageView.this,exception.getMessage(), 0);
                }
            };
        }
        synTask.setTaskListener(mListener);
        synTask.execute();
    }
}
