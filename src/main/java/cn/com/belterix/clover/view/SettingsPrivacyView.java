/*
 * Shows and edits two privacy choices for the signed-in host: zone visibility and whose chat
 * messages are received. onCreate loads the saved values from the cache when it exists and is not
 * flagged as failed, or otherwise from the server on the app executor. Background work reports
 * back through MyHandler, whose callbacks update the loading box, the settings panel and the radio
 * buttons. A tap sends both values to the server and keeps the new value only when the call
 * returns without an exception, then writes it to the cache. The isFirst flag stops button checks
 * made from code from being sent back as changes.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.PrivacySettingDTO;
import cn.com.belterix.clover.manager.tweet.SettingService;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.PrivacySetting;
import cn.com.belterix.tweet.exception.SettingException;

import com.ioc.view.BaseActivity;
import com.tools.CacheUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The radio buttons in each group are addressed by position, and the privacy constants double as
 * those positions. flush checks child privacyZone of rgZone and child privacyChatMessage of
 * rgChatMessage.
 */
public class SettingsPrivacyView extends BaseActivity {

    private CacheUtils cacheUtilsForPrivacySettings;

    private SettingService settingService;

    /**
     * These start at ALL_IN_SCHOOL and FRIENDS_ONLY until a load replaces them. The load task and
     * ChangePrivacy write them on the executor thread, and flush reads them on the main thread.
     */
    private int privacyZone = ALL_IN_SCHOOL;
    private int privacyChatMessage = FRIENDS_ONLY;

    private AppContext appContext;
    /**
     * The last loaded object, which flushCache writes back with the current values. It stays null
     * on the parent path, where nothing is loaded.
     */
    private PrivacySetting privacySetting;

    @Bind(R.id.loading)  ImageView ivLoading;
    @Bind(R.id.loading_box)  View vLoadingBox;
    @Bind(R.id.view_settings_privacy)  View vSettings;
    @Bind(R.id.view_settings_privacy_receive_whose_chat_message) RadioGroup rgChatMessage;
    @Bind(R.id.view_settings_privacy_zone) RadioGroup rgZone;

    @Bind(R.id.view_settings_privacy_zone_title) TextView zoneSettingTitle;
    @Bind(R.id.view_settings_privacy_receive_whose_chat_message_title) TextView tvChatMessageTitle;

    /**
     * Created together with the activity, so it is tied to the main thread's looper, and all view
     * updates posted to it run there.
     */
    private MyHandler settingsHandler = new MyHandler(this);

    /**
     * Positions 0 to 3 of the buttons in each group, and also the local privacy values.
     * ChangePrivacy converts them to server values with PrivacySettingDTO and the host role before
     * sending.
     */
    public final static int ALL_IN_SCHOOL = 0;
    public final static int CLASSMATES_FRIENDS = 1;
    public final static int FRIENDS_ONLY = 2;
    public final static int MYSELF_ONLY = 3;

	private Animation animCircle;
    private HeaderView headerView;
    /**
     * While true, button checks are not sent to the server. flush() checks buttons from code
     * and sets this to false afterwards, so only later user taps trigger changePrivacy.
     */
    private boolean isFirst = true;

    /**
     * The what values that MyHandler.handleMessage switches on; each handled value leads to one
     * activity callback.
     */
    public final static int VIEW_STATE_SYN_SETTINGS_SUCCESS= 0;
    public final static int VIEW_STATE_SYN_SETTINGS_FAIL = 1;
    public final static int VIEW_STATE_ERROR = -1;

    public final static int VIEW_STATE_UPDATE_SETTING_SUCCESS = 3;
    public final static int VIEW_STATE_UPDATE_SETTING_FAILED = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_settings_privacy);
        appContext = (AppContext)getApplication();
        
        // Both helpers come from the bean factory by name, and appContext supplies the cache name
        // for the host.
        cacheUtilsForPrivacySettings = (CacheUtils)BeanFactoryProxy.getBean("cacheUtilsForPrivacySettings");
        settingService = (SettingService)BeanFactoryProxy.getBean("settingService");

        headerView = new HeaderView(this, ViewType.SETTINGS_SON);
        headerView.onCreate(savedInstanceState);

        // The spinner starts at once. hideLoadingView stops it when a load ends or, on the parent
        // path, straight away.
        animCircle = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		ivLoading.startAnimation(animCircle);

		// Parents skip the zone group and any load. flush() is not called on this path, so isFirst
		// is cleared here.
		if (appContext.getHost().isParent()) {//家长
            zoneSettingTitle.setVisibility(View.GONE);
            rgZone.setVisibility(View.GONE);
            hideLoadingView();
            showSettingsView();
            isFirst = false;
        } else {//老师、学生
            if(cacheUtilsForPrivacySettings.isExistDataCache(appContext.getPrivacySettingCacheName())
                    && !cacheUtilsForPrivacySettings.isCacheDataFailure(appContext.getPrivacySettingCacheName())){
                loadPrivacySettingsFromCache();
            }else{
                loadPrivacySettingsFromServer();
            }
            // Here each zone button is matched by id, while flush selects buttons by position. The
            // ids must therefore follow the same order as the constants, or the restored button
            // and the sent value would differ.
            rgZone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.view_settings_privacy_zone_school:
                            if (!isFirst) {
                                changePrivacy("spacePrivacy", ALL_IN_SCHOOL);
                            }
                            break;
                        case R.id.view_settings_privacy_zone_classmates:
                            if (!isFirst) {
                                changePrivacy("spacePrivacy", CLASSMATES_FRIENDS);
                            }
                            break;
                        case R.id.view_settings_privacy_zone_friends:
                            if (!isFirst) {
                                changePrivacy("spacePrivacy", FRIENDS_ONLY);
                            }
                            break;
                        case R.id.view_settings_privacy_zone_self:
                            if (!isFirst) {
                                changePrivacy("spacePrivacy", MYSELF_ONLY);
                            }
                            break;
                    }
                }
            });
        }
        // The chat value is the checked button's position in its group, so checking the third
        // button sends 2, which equals FRIENDS_ONLY. This listener is set on every path, parents
        // included.
        rgChatMessage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!isFirst) {
                    changePrivacy("messagePrivacy", group.indexOfChild(group.findViewById(checkedId)));
                }
            }
        });
    }

    /**
     * Runs on the main thread, but it posts the success message instead of calling onSynSuccess.
     * That way both load paths finish through MyHandler.
     */
    private void loadPrivacySettingsFromCache(){
        headerView.setTitle(R.string.view_settings_syning);
        privacySetting = (PrivacySetting)cacheUtilsForPrivacySettings.readObject(appContext.getPrivacySettingCacheName());
        privacyZone = privacySetting.getSpacePrivacy();
        privacyChatMessage = privacySetting.getMessagePrivacy();
        settingsHandler.sendEmptyMessage(VIEW_STATE_SYN_SETTINGS_SUCCESS);
    }

    /**
     * The title reads as syncing until onSynSuccess or showErrorMsg resets it through
     * showSettingsView.
     */
    private void loadPrivacySettingsFromServer(){
        headerView.setTitle(R.string.view_settings_syning);
        appContext.getExecutor().execute(loadPrivacySettingsTask);
    }

    /**
     * Shows the panel, then flush checks the loaded buttons while isFirst is still true, so no
     * change request goes out. flush then clears isFirst.
     */
    private void onSynSuccess() {
        headerView.setTitle(R.string.view_settings_privacy);
        hideLoadingView();
        showSettingsView();
        flush();
    }

    /**
     * Carries the exception text in msg.obj so that showErrorMsg can show it on the main thread.
     */
    private void sendErrorMessage(String errorMsg){
        Message msg=new Message();
        msg.what=VIEW_STATE_ERROR;
        msg.obj=errorMsg;
        settingsHandler.sendMessage(msg);
    }

    /**
     * A load error still shows the panel, but flush is not called. isFirst stays true, so later
     * taps are not sent to the server.
     */
    private void showErrorMsg(String errorMsg){
        FoxToast.showException(this, getString(R.string.view_settings_syn_failed, errorMsg), 0);
        hideLoadingView();
        showSettingsView();
    }

    /**
     * Same as sendErrorMessage, but routed to onUpdateSettingFailed.
     */
    private void sendUpdateFailMessage(String errorMsg){
        Message msg=new Message();
        msg.what=VIEW_STATE_UPDATE_SETTING_FAILED;
        msg.obj=errorMsg;
        settingsHandler.sendMessage(msg);
    }

    /**
     * Runs on the app executor. It fetches the settings, copies both values into the fields,
     * refreshes the cache and posts success. Either exception becomes a VIEW_STATE_ERROR message,
     * and in that case nothing is cached and the fields keep their defaults.
     */
    private Runnable loadPrivacySettingsTask = new Runnable() {
        @Override
        public void run() {
            try {
                privacySetting = settingService.loadPrivacySetting(appContext.getHost().getId(),
                        SettingsPrivacyView.this);
                privacyZone = privacySetting.getSpacePrivacy();
                privacyChatMessage = privacySetting.getMessagePrivacy();
                cacheUtilsForPrivacySettings.saveObject(privacySetting, appContext.getPrivacySettingCacheName());
                settingsHandler.sendEmptyMessage(VIEW_STATE_SYN_SETTINGS_SUCCESS);
            } catch (SettingException e) {
                e.printStackTrace();
                sendErrorMessage(e.getMessage());
            } catch (HttpException e) {
                sendErrorMessage(e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /**
     * After a successful change both stored values match the checked buttons, so flush re-checks
     * buttons that are already checked before the toast appears.
     */
    private void onUpdateSettingSuccess() {
        hideLoadingView();
        showSettingsView();
        flush();
        FoxToast.showToast(this, R.string.view_settings_update_success, 0);
    }
    /**
     * The field for the failed module was not updated. Setting isFirst before flush lets flush
     * move the button back to the last saved value without sending another change; flush then
     * clears isFirst again.
     */
    private void onUpdateSettingFailed(String errorMsg) {
        FoxToast.showException(
                    this,
                    getString(R.string.view_settings_update_failed, errorMsg),
                    1
            );
        hideLoadingView();
        showSettingsView();
        isFirst = true;
        flush();
    }

    private void hideLoadingView() {
        ivLoading.clearAnimation();
        vLoadingBox.setVisibility(View.GONE);
    }
    /**
     * Restarts the same Animation object loaded in onCreate.
     */
    private void showLoadingView() {
        headerView.setTitle(R.string.view_settings_syning);
        vLoadingBox.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animCircle);
    }

    /**
     * For parents, the button at position 2 in each group is hidden. onCreate has already hidden
     * the zone group itself for them.
     */
    private void showSettingsView() {

        headerView.setTitle(R.string.view_settings_privacy);
        vSettings.setVisibility(View.VISIBLE);

        if (appContext.getHost().isParent()) {
            ((RadioButton)rgChatMessage.getChildAt(2)).setVisibility(View.GONE);//隐藏好友选项
            ((RadioButton)rgZone.getChildAt(2)).setVisibility(View.GONE);//隐藏好友选项
        }
    }
    private void hideSettingsView() {
        vSettings.setVisibility(View.GONE);
    }

    /**
     * Chat is checked before zone. Both stored values must be valid child positions in their
     * groups, because getChildAt is cast and used directly.
     */
    private void flush() {
        ((RadioButton)rgChatMessage.getChildAt(privacyChatMessage)).setChecked(true);
        ((RadioButton)rgZone.getChildAt(privacyZone)).setChecked(true);
        isFirst = false;
    }

    /**
     * The panel stays hidden until MyHandler reports the outcome, so no other choice can be tapped
     * while the request runs.
     */
    private void changePrivacy(String privacyModule, int value) {
        hideSettingsView();
        showLoadingView();
        appContext.getExecutor().execute(new ChangePrivacy(privacyModule, value));
    }

    /**
     * Writes the current values back so the cached copy matches the server. Nothing is written
     * when no load path has set privacySetting.
     */
    private void flushCache(){
       if (privacySetting == null) {
           return;
       }
       privacySetting.setMessagePrivacy(privacyChatMessage);
       privacySetting.setSpacePrivacy(privacyZone);
       cacheUtilsForPrivacySettings.saveObject(privacySetting, appContext.getPrivacySettingCacheName());
    }

    /**
     * One change request, run on the app executor. It captures the module name and the new local
     * value when it is created.
     */
    private class ChangePrivacy implements Runnable {

        String privacyModule;
        int value;

        private ChangePrivacy(String privacyModule, int value) {
            this.privacyModule = privacyModule;
            this.value = value;
        }

        @Override
        public void run() {
            try {
                HashMap<String, Object> params;
                // The server always receives both values: the new one for the chosen module and
                // the stored one for the other. For example, a zone tap with value 3 while chat
                // holds 2 sends spacePrivacy converted from 3 and messagePrivacy converted from 2.
                // The field is assigned only after changePrivacySetting returns, so a failure
                // leaves the old value for flush to restore.
                if ("messagePrivacy".equals(privacyModule)) {
                    params = new HashMap<String, Object>();
                    params.put("spacePrivacy", PrivacySettingDTO.privacyValueNative2Server(privacyZone, appContext.getHostRole()));
                    params.put("messagePrivacy", PrivacySettingDTO.privacyValueNative2Server(value, appContext.getHostRole()));
                    settingService.changePrivacySetting(appContext.getHost().getId(), appContext.getHostRole(), params, SettingsPrivacyView.this);
                    privacyChatMessage = value;
                } else if ("spacePrivacy".equals(privacyModule)) {
                    params = new HashMap<String, Object>();
                    params.put("spacePrivacy", PrivacySettingDTO.privacyValueNative2Server(value, appContext.getHostRole()));
                    params.put("messagePrivacy", PrivacySettingDTO.privacyValueNative2Server(privacyChatMessage, appContext.getHostRole()));
                    settingService.changePrivacySetting(appContext.getHost().getId(), appContext.getHostRole(), params, SettingsPrivacyView.this);
                    privacyZone = value;
                }
                // Runs on the executor thread, so the cache is written before the success message
                // is posted.
                flushCache();
                settingsHandler.sendEmptyMessage(VIEW_STATE_UPDATE_SETTING_SUCCESS);
            } catch (SettingException e) {
                e.printStackTrace();
                sendUpdateFailMessage(e.getMessage());
            } catch (HttpException e) {
                e.printStackTrace();
                sendUpdateFailMessage(e.getMessage());
            }
        }
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep it alive. Once the activity
     * is collected, messages are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<SettingsPrivacyView> reference;
        public MyHandler(SettingsPrivacyView activity) {
            reference = new WeakReference<SettingsPrivacyView>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            SettingsPrivacyView activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case VIEW_STATE_ERROR:
                    String errorMsg=(String)msg.obj;
                    activity.showErrorMsg(errorMsg);
                    break;
                case VIEW_STATE_SYN_SETTINGS_SUCCESS:
                {
                    activity.onSynSuccess();
                    break;
                }
                case VIEW_STATE_UPDATE_SETTING_SUCCESS:
                {
                    activity.onUpdateSettingSuccess();
                    break;
                }
                case VIEW_STATE_UPDATE_SETTING_FAILED:
                {
                    errorMsg=(String)msg.obj;
                    activity.onUpdateSettingFailed(errorMsg);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
