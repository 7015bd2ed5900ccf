package cn.com.belterix.clover.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.clover.manager.utils.Constants;

import com.tools.SharedPreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The saved login and school settings of the device user, kept in the "account_settings"
 * preferences (the same store as AppContext.getSharedPreferenceUtils()), and the REST base.
 */
public class SettingManager {

	/** Preferences file and key of the REST base (contract with the start command and tests). */
	public static final String SETTING_FILE = "setting";
	public static final String KEY_BASE_URL = "base_url";

	private static final String KEY_LOGIN_NAME = "key_login_name_";
	private static final String KEY_SPLASH_TIME = "key_loading_latest_time";
	private static final String KEY_LAST_CLEAR_MSG = "key_last_clear_msg";
	private static final String KEY_REFRESH_TAG = "key_refresh_tag";
	private static final String KEY_NOTICE_VIS_POS = "key_notice_vis_pos";
	private static final String KEY_NOTICE_TOP_OFFSET = "key_notice_top_offset";
	private static final String KEY_WEEK_CALENDAR = "key_week_calendar";
	private static final String KEY_SCHOOL_APPROVE = "key_school_approve";

	private final SharedPreferenceUtils prefs;

	public SettingManager(Context context) {
		prefs = SharedPreferenceUtils.getInstances("account_settings", context);
	}

	/**
	 * The REST base, ending in "/": "base_url" of the "setting" preferences, else the system
	 * property clover.base.url.
	 */
	public static String getBaseUrl() {
		String url = null;
		AppContext app = AppContext.getInstance();
		if (app != null) {
			SharedPreferences sp = app.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
			url = sp.getString(KEY_BASE_URL, null);
		}
		if (TextUtils.isEmpty(url)) {
			url = System.getProperty("clover.base.url");
		}
		if (url != null && !url.endsWith("/")) {
			url = url + "/";
		}
		return url;
	}

	public String getString(String key) {
		return prefs.getString(key);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public long getLong(String key) {
		return prefs.getLong(key);
	}

	public void putConfig(String key, String value) {
		prefs.put(key, value);
	}

	public void putConfig(String key, boolean value) {
		prefs.put(key, value);
	}

	public void putConfig(String key, long value) {
		prefs.put(key, value);
	}

	public void removeConfig(String key) {
		prefs.remove(key);
	}

	/** Keeps what the login reply says about the user (his rights too), and the server's name and time for SSO. */
	public void saveLoginInfos(ContactDTO dto) {
		prefs.put(Constants.KEY_USER_ID, dto.getUserId());
		prefs.put(Constants.KEY_NAME, dto.getName());
		prefs.put(Constants.KEY_ROLE, dto.getType());
		prefs.put(Constants.KEY_USER_SCHOOL_ID, dto.getSchoolId());
		prefs.put(Constants.KEY_CLASS_ID, dto.getClassId());
		prefs.put(Constants.KEY_USER_STATUS, dto.getStatus());
		prefs.put(Constants.KEY_SERVER_USERNAME, dto.getUserName());
		prefs.put(Constants.KEY_SERVER_TIME, dto.getServerTime());
		prefs.put(Constants.KEY_IS_CLOUD_SCHOOL, dto.isCloudSchool());
		saveLoginConfig(dto.getConfigs() == null ? new Configs() : dto.getConfigs());
	}

	/** Keeps the hidden apps and the user's rights sent with a class join. */
	public void saveLoginConfig(Configs configs) {
		prefs.put(Constants.KEY_APPS, configs.getApps());
		prefs.put(Constants.KEY_CREATE_FORUM, configs.isCreateForum());
		prefs.put(Constants.KEY_CANJOINCLASS, configs.isCanJoinClass());
		prefs.put(Constants.KEY_CREATE_CLASS, configs.isCanCreateClass());
		prefs.put(Constants.KEY_HAS_SCHOOL_NOTICE, configs.isHaveSchoolNotice());
	}

	/** Remembers the name that the user typed to log in as uid. */
	public void saveLoginName(String uid, String name) {
		prefs.put(KEY_LOGIN_NAME + uid, name);
	}

	public String getLoginName(String uid) {
		return prefs.getString(KEY_LOGIN_NAME + uid);
	}

	/** Whether the user has a name of his own (else he is asked to complete his data). */
	public boolean isValidName() {
		return !TextUtils.isEmpty(prefs.getString(Constants.KEY_NAME));
	}

	/** Forgets the school's approval of the last user, so it is asked for again. */
	public void resertSchoolApprove() {
		prefs.remove(KEY_SCHOOL_APPROVE);
	}

	/**
	 * Whether the server has a newer splash picture than the one shown (by its time); the new
	 * time is remembered.
	 */
	public boolean isSwitchSplash(long loadingLatestTime) {
		long shown = prefs.getLong(KEY_SPLASH_TIME);
		if (loadingLatestTime > shown) {
			prefs.put(KEY_SPLASH_TIME, loadingLatestTime);
			return true;
		}
		return false;
	}

	/** True once a day: then old shielded chat messages are cleared. */
	public boolean needClearMsg() {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		if (today.equals(prefs.getString(KEY_LAST_CLEAR_MSG))) {
			return false;
		}
		prefs.put(KEY_LAST_CLEAR_MSG, today);
		return true;
	}

	public boolean isHaveSchoolNotice() {
		return prefs.getBoolean(Constants.KEY_HAS_SCHOOL_NOTICE, false);
	}

	/** Whether the user belongs to a class. */
	public boolean isHaveClass() {
		String classId = prefs.getString(Constants.KEY_CLASS_ID);
		return !TextUtils.isEmpty(classId) && !TextUtils.isEmpty(classId.replace(",", "").trim());
	}

	public boolean isCanJoinClass() {
		return prefs.getBoolean(Constants.KEY_CANJOINCLASS, false);
	}

	public boolean isCanCreateClass() {
		return prefs.getBoolean(Constants.KEY_CREATE_CLASS, false);
	}

	public boolean isDaXingVersion() {
		return Constants.SCHOOL_TYPE == CustomVersion.DAXING;
	}

	public boolean isCloudSchool() {
		return prefs.getBoolean(Constants.KEY_IS_CLOUD_SCHOOL, false);
	}

	/** False when a parent has not yet said how he relates to the child. */
	public boolean validateRelation() {
		if (Constants.DEVICE_APP_ROLE != AppType.PARENT) {
			return true;
		}
		return !TextUtils.isEmpty(prefs.getString(Constants.KEY_RELATION));
	}

	/** Whether an advertisement opens the activeness ranking inside the app. */
	public boolean isActivenessRank(int isMobileClient, String url) {
		return isMobileClient == 1 && (TextUtils.isEmpty(url) || url.contains("activeness"));
	}

	/** Bits of contact lists that must be reloaded. */
	public int getRefreshTag() {
		return prefs.getInt(KEY_REFRESH_TAG, 0);
	}

	public void setRefreshTag(int tag) {
		prefs.put(KEY_REFRESH_TAG, tag);
	}

	/** First visible row of the notice list when it was left. */
	public int getNoticeVisPos() {
		return prefs.getInt(KEY_NOTICE_VIS_POS, 0);
	}

	public void setNoticeVisPos(int position) {
		prefs.put(KEY_NOTICE_VIS_POS, position);
	}

	/** Top offset of that row. */
	public int getNoticeTopOffet() {
		return prefs.getInt(KEY_NOTICE_TOP_OFFSET, 0);
	}

	public void setNoticeTopOffet(int top) {
		prefs.put(KEY_NOTICE_TOP_OFFSET, top);
	}

	/** Whether the calendar opens on the week view. */
	public boolean isWeekCalendar() {
		return prefs.getBoolean(KEY_WEEK_CALENDAR, false);
	}

	public void setWeekCalendarVis(boolean visible) {
		prefs.put(KEY_WEEK_CALENDAR, visible);
	}
}
