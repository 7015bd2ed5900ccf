package cn.com.belterix.clover;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.common.listener.OnPubNoticeListener;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaPlayerImpl;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.utils.MatchHelper;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.upload.UploadManager;
import cn.com.belterix.clover.widget.Cloze;
import cn.com.belterix.tweet.entity.Tweet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.tools.CacheUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.BitmapManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The application: the logged-in user (host, rebuilt from the saved default account), the
 * settings, the lists and caches the screens share, the worker threads, the voice player and the
 * upload and download managers.
 */
public class AppContext extends Application {

	private static final String PREFS_NAME = "account_settings";
	/** Default language value: follow the system. */
	private static final String LANGUAGE_DEFAULT = "def";
	private static final String KEY_PERSON_REPLY = "key_person_reply";

	private static AppContext instance;

	/** Set when the server offers a newer version; the main screen then offers it again. */
	public static boolean isUpdateExist;

	/** The chosen language code ("en", "zh") or "def" for the system's. */
	public String language = LANGUAGE_DEFAULT;

	private SettingManager settingManager;
	private ContactItem host;

	private final List<ForumDTO> forumList = new ArrayList<ForumDTO>();
	private final List<ContactGroup> groupList = new ArrayList<ContactGroup>();
	private final List<ContactItem> contactItemlist = new ArrayList<ContactItem>();
	private final List<ContactItem> groupContactItemList = new ArrayList<ContactItem>();
	private final List<SubjectDTO> subjectList = new ArrayList<SubjectDTO>();
	private final List<GradeDTO> gradeList = new ArrayList<GradeDTO>();
	private final ArrayList<MatchHelper> listmatcher = new ArrayList<MatchHelper>();
	private final ArrayList<Cloze> listblank = new ArrayList<Cloze>();
	private List<TweetItem> noticeItems;

	private AppExecutor executor;
	private BitmapManager bitmapManager;
	private CacheUtils cacheUtils;
	private RemoteManager remoteManager;
	private UploadManager<Tweet> uploadManager;
	private FleafMediaPlayer<TweetItem> mediaPlayer;
	private final List<MediaplayerListener<TweetItem>> playerListeners = new ArrayList<MediaplayerListener<TweetItem>>();
	private PowerManager.WakeLock mWakeLock;
	private Gson expandGson;

	private OnSendMessageListener onSendMessageListener;
	private OnPubNoticeListener onPubNoticeListener;
	private String cameraAction;
	private boolean addHWSuccess;
	private Bitmap tempBm;
	/** -1 when no micro lesson is being uploaded. */
	private int uploadWeikeState = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		settingManager = new SettingManager(this);
		String saved = getSharedPreferenceUtils().getString(Constants.KEY_SETTING_LAGUAGE);
		if (!TextUtils.isEmpty(saved) && !LANGUAGE_DEFAULT.equals(saved)) {
			applyLocale(new Locale(saved));
			language = saved;
		}
	}

	public static AppContext getInstance() {
		return instance;
	}

	/** The preferences that hold the saved account and the login settings. */
	public static SharedPreferenceUtils getSharedPreferenceUtils() {
		return SharedPreferenceUtils.getInstances(PREFS_NAME, instance);
	}

	public SettingManager getSettingManager() {
		return settingManager;
	}

	/* ---------------------------------------------------------------- host */

	/**
	 * The logged-in user, built from the saved default account on first use after setHost(null).
	 * Without a saved account it is an empty item (no id) that is not kept.
	 */
	public synchronized ContactItem getHost() {
		if (host != null) {
			return host;
		}
		SharedPreferenceUtils prefs = getSharedPreferenceUtils();
		String uid = prefs.getString(Constants.KEY_USER_ID);
		ContactItem item = new ContactItem();
		if (TextUtils.isEmpty(uid)) {
			return item;
		}
		int type = prefs.getInt(Constants.KEY_ROLE, 0);
		item.setId(uid);
		item.setUid(uid);
		item.setName(prefs.getString(Constants.KEY_NAME));
		item.setUserName(prefs.getString(Constants.KEY_USERNAME));
		item.setType(type);
		item.setRole(roleOf(type));
		item.setSchoolId(prefs.getString(Constants.KEY_USER_SCHOOL_ID));
		item.setClassId(prefs.getString(Constants.KEY_CLASS_ID));
		item.setStatus(prefs.getString(Constants.KEY_USER_STATUS));
		// The user's avatar lies at the server's avatar address (a default picture when none was set).
		com.media.FoxBitmap photo = new com.media.FoxBitmap();
		photo.setId(uid);
		photo.setUrl(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid));
		item.setPhoto(photo);
		host = item;
		return host;
	}

	/** Sets the host; null makes getHost() rebuild it from the saved account. */
	public synchronized void setHost(ContactItem host) {
		this.host = host;
	}

	/** Saves account as the device's default account (the one getHost() is built from). */
	public synchronized void setDefaultAccount(SharedPreferenceUtils prefs, Account account) {
		prefs.put(Constants.KEY_USER_ID, account.getUserId());
		prefs.put(Constants.KEY_USERNAME, account.getUsername());
		prefs.put(Constants.KEY_PASSWORD, account.getPassword());
		prefs.put(Constants.KEY_ROLE, account.getRole());
		if (account.getName() != null) {
			prefs.put(Constants.KEY_NAME, account.getName());
		} else {
			prefs.remove(Constants.KEY_NAME);
		}
		if (account.getSchoolId() != null) {
			prefs.put(Constants.KEY_USER_SCHOOL_ID, account.getSchoolId());
		} else {
			prefs.remove(Constants.KEY_USER_SCHOOL_ID);
		}
		if (account.getClassId() != null) {
			prefs.put(Constants.KEY_CLASS_ID, account.getClassId());
		} else {
			prefs.remove(Constants.KEY_CLASS_ID);
		}
		host = null;
	}

	/** Forgets the default account: its stored row, its id and password. */
	public synchronized void removeDefaultAccount() throws DbException {
		SharedPreferenceUtils prefs = getSharedPreferenceUtils();
		String uid = prefs.getString(Constants.KEY_USER_ID);
		prefs.remove(Constants.KEY_USER_ID);
		prefs.remove(Constants.KEY_PASSWORD);
		host = null;
		if (!TextUtils.isEmpty(uid)) {
			DbManager.getCloverDbUtils(this).delete(Account.class, WhereBuilder.b("userId", "=", uid));
		}
	}

	/**
	 * Whether a default account is saved: the user id kept by a login whose account was saved (a
	 * refused login keeps the reply's user id, but saves no account).
	 */
	public boolean isLogin() {
		String uid = getSharedPreferenceUtils().getString(Constants.KEY_USER_ID);
		try {
			return !TextUtils.isEmpty(uid)
					&& DbManager.getCloverDbUtils(this).count(Account.class, WhereBuilder.b("userId", "=", uid)) > 0;
		} catch (DbException e) {
			return false;
		}
	}

	/** "teacher", "parent" or "student" (empty when not known). */
	public String getHostRole() {
		ContactItem item = getHost();
		return TextUtils.isEmpty(item.getRole()) ? roleOf(item.getType()) : item.getRole();
	}

	private static String roleOf(int type) {
		switch (type) {
		case 4:
		case 7:
			return "teacher";
		case 5:
			return "parent";
		case 6:
			return "student";
		default:
			return "";
		}
	}

	/** Whether the host belongs to a class, which most class features need. */
	public boolean OperAuthorVerify() {
		return settingManager.isHaveClass();
	}

	/** Whether the host is a teacher whom the school has authorised. */
	public boolean isAuthTeacherAccount() {
		return getHost().isTeacher() && getSharedPreferenceUtils().getBoolean(Constants.KEY_AUTH_TEACHER, false);
	}

	public boolean isCreateForum() {
		return getSharedPreferenceUtils().getBoolean(Constants.KEY_CREATE_FORUM, false);
	}

	/** Tokens of the apps the school hides, never null. */
	public String getApps() {
		String apps = getSharedPreferenceUtils().getString(Constants.KEY_APPS);
		return apps == null ? "" : apps;
	}

	/** Whether the app runs as the notice-only edition. */
	public boolean isNoticeVersion() {
		return Constants.FLEAF_NOIICE_VERSION.equals(getSharedPreferenceUtils().getString(Constants.KEY_FLEAF_VERSION));
	}

	/** Whether the notice edition still lets users reply to a person. */
	public boolean hasPersonReply() {
		return getSharedPreferenceUtils().getBoolean(KEY_PERSON_REPLY, false);
	}

	/** Default visibility of a teacher's essay (2 = teachers only, -1 = all school). */
	public int getEssayDefaultPerm() {
		return getSharedPreferenceUtils().getInt(Constants.KEY_PERM, -1);
	}

	public String creditGet() {
		return getSharedPreferenceUtils().getString(Constants.KEY_CREDIT_GET, "0");
	}

	public String creditLast() {
		return getSharedPreferenceUtils().getString(Constants.KEY_CREDIT_LAST, "0");
	}

	public String creditLevel() {
		return getSharedPreferenceUtils().getString(Constants.KEY_CREDIT_LEVEL, "0");
	}

	public String getUserMobile() {
		return getSharedPreferenceUtils().getString(Constants.KEY_MOBILE);
	}

	public void setUserMobile(String mobile) {
		getSharedPreferenceUtils().put(Constants.KEY_MOBILE, mobile);
	}

	/** Address of the file server for resources that have a path, or null. */
	public String getVfsUrl() {
		return getSharedPreferenceUtils().getString(Constants.KEY_VFS_URL);
	}

	/* ---------------------------------------------------------------- forums and contacts */

	/** The host's discussion groups; one list, refilled in place. */
	public List<ForumDTO> getForumList() {
		return forumList;
	}

	/**
	 * Loads the host's discussion groups again. With wait the call returns when done (call it off
	 * the main thread); else it runs on the executor.
	 */
	public void refreshForumList(boolean wait) {
		Runnable load = new Runnable() {
			@Override
			public void run() {
				try {
					String json = new SettingApiImpl().preLoadConfig("forum");
					PreloadBean bean = new Gson().fromJson(json, PreloadBean.class);
					if (bean != null && bean.isSuccess() && bean.getForumList() != null) {
						synchronized (forumList) {
							forumList.clear();
							forumList.addAll(bean.getForumList());
						}
					}
				} catch (Exception e) {
					// keeps the old list
				}
			}
		};
		if (wait) {
			load.run();
		} else {
			getExecutor().execute(load);
		}
	}

	/** The contact tree: friends first, then the school's groups. */
	public List<ContactGroup> getGroupList() {
		return groupList;
	}

	/** All contacts as search items (filled by initContactSearchItems). */
	public List<ContactItem> getContactItemlist() {
		return contactItemlist;
	}

	public ContactItem getContactItem(String id) {
		if (id == null) {
			return null;
		}
		synchronized (contactItemlist) {
			for (ContactItem item : contactItemlist) {
				if (id.equals(item.getId())) {
					return item;
				}
			}
		}
		return null;
	}

	/** Removes a friend (by user id) from the search items. */
	public void deleteFriend(String uid) {
		synchronized (contactItemlist) {
			for (int i = contactItemlist.size() - 1; i >= 0; i--) {
				if (uid.equals(contactItemlist.get(i).getId())) {
					contactItemlist.remove(i);
				}
			}
		}
	}

	/** Builds the search items from every user of the contact tree (once, or again with force). */
	public void initContactSearchItems(boolean force) {
		synchronized (contactItemlist) {
			if (!force && !contactItemlist.isEmpty()) {
				return;
			}
			contactItemlist.clear();
			collectItems(contactItemlist, true);
		}
	}

	/** The users of the contact tree as items; without self the host is left out. */
	public List<ContactItem> getGroupContactItemList(boolean self) {
		synchronized (groupContactItemList) {
			groupContactItemList.clear();
			collectItems(groupContactItemList, self);
			return new ArrayList<ContactItem>(groupContactItemList);
		}
	}

	private void collectItems(List<ContactItem> out, boolean self) {
		String hostId = getHost().getId();
		Set<Long> seen = new HashSet<Long>();
		String baseUrl = SettingManager.getBaseUrl();
		for (ContactGroup group : new ArrayList<ContactGroup>(groupList)) {
			collectItems(out, group, group.getName(), seen, baseUrl, self ? null : hostId);
		}
	}

	private void collectItems(List<ContactItem> out, ContactGroup group, String path, Set<Long> seen,
			String baseUrl, String skipId) {
		if (group.getList() != null) {
			for (User user : group.getList()) {
				if (!seen.add(user.getUserId())
						|| (skipId != null && skipId.equals(String.valueOf(user.getUserId())))) {
					continue;
				}
				out.add(new ContactItem(user, baseUrl, path));
			}
		}
		if (!group.isLeaf()) {
			for (ContactGroup child : group.getChilds()) {
				collectItems(out, child, path + ">" + child.getName(), seen, baseUrl, skipId);
			}
		}
	}

	/** Sorts the users of every group by name. */
	public void sortList() {
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Comparator<User> byName = new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return collator.compare(a.getName() == null ? "" : a.getName(), b.getName() == null ? "" : b.getName());
			}
		};
		for (ContactGroup group : new ArrayList<ContactGroup>(groupList)) {
			sortGroup(group, byName);
		}
	}

	private void sortGroup(ContactGroup group, Comparator<User> byName) {
		if (group.getList() != null) {
			Collections.sort(group.getList(), byName);
		}
		if (!group.isLeaf()) {
			for (ContactGroup child : group.getChilds()) {
				sortGroup(child, byName);
			}
		}
	}

	/**
	 * A user picked (or dropped) in group ancestor is picked (or dropped) wherever else he appears
	 * in the contact tree, so every group shows the same choice.
	 */
	public void updateRepName(long ancestor, long user, boolean selected) {
		for (ContactGroup group : new ArrayList<ContactGroup>(groupList)) {
			markUser(group, ancestor, user, selected);
		}
	}

	private void markUser(ContactGroup group, long ancestor, long user, boolean selected) {
		if (group.getId() != ancestor && group.getList() != null) {
			for (User u : group.getList()) {
				if (u.getUserId() == user) {
					u.setChecked(selected);
				}
			}
		}
		if (!group.isLeaf()) {
			for (ContactGroup child : group.getChilds()) {
				markUser(child, ancestor, user, selected);
			}
		}
	}

	/* ---------------------------------------------------------------- shared lists */

	public List<SubjectDTO> getSubjectList() {
		return subjectList;
	}

	public List<GradeDTO> getGradeList() {
		return gradeList;
	}

	/** The editable matching questions of the open exam. */
	public ArrayList<MatchHelper> getListmatcher() {
		return listmatcher;
	}

	/** The editable cloze questions of the open exam. */
	public ArrayList<Cloze> getListblank() {
		return listblank;
	}

	/** The notice list the detail screen pages through (set by the notice list). */
	public void setNoticeItems(List<TweetItem> noticeItems) {
		this.noticeItems = noticeItems;
	}

	public List<TweetItem> getNoticeItems() {
		return noticeItems;
	}

	public String getNotificationTweetCacheName() {
		return "notification_tweets_" + getHost().getId();
	}

	public String getPrivacySettingCacheName() {
		return "privacy_setting_" + getHost().getId();
	}

	/* ---------------------------------------------------------------- services */

	public synchronized AppExecutor getExecutor() {
		if (executor == null) {
			executor = new AppExecutor();
		}
		return executor;
	}

	public synchronized BitmapManager getBitmapManager() {
		if (bitmapManager == null) {
			bitmapManager = new BitmapManager(this);
		}
		return bitmapManager;
	}

	public synchronized CacheUtils getCacheUtils() {
		if (cacheUtils == null) {
			cacheUtils = new CacheUtils(this, "app");
		}
		return cacheUtils;
	}

	public synchronized RemoteManager getRemoteManager() {
		if (remoteManager == null) {
			remoteManager = new RemoteManager();
		}
		return remoteManager;
	}

	public synchronized UploadManager<Tweet> getUploadManager() {
		if (uploadManager == null) {
			uploadManager = new UploadManager<Tweet>();
		}
		return uploadManager;
	}

	/** The one voice player; its events go to every bound listener. */
	public synchronized FleafMediaPlayer<TweetItem> getOpenMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayerImpl<TweetItem>();
			mediaPlayer.setListener(new MediaplayerListener<TweetItem>() {
				@Override
				public boolean onVoicePrepare() {
					boolean handled = false;
					for (MediaplayerListener<TweetItem> l : listeners()) {
						handled |= l.onVoicePrepare();
					}
					return handled;
				}

				@Override
				public boolean onVoiceStart() {
					boolean handled = false;
					for (MediaplayerListener<TweetItem> l : listeners()) {
						handled |= l.onVoiceStart();
					}
					return handled;
				}

				@Override
				public void onVoiceChanged() {
					for (MediaplayerListener<TweetItem> l : listeners()) {
						l.onVoiceChanged();
					}
				}

				@Override
				public void onVoiceProgress(int seconds) {
					for (MediaplayerListener<TweetItem> l : listeners()) {
						l.onVoiceProgress(seconds);
					}
				}

				@Override
				public void onVoiceStop(TweetItem item) {
					for (MediaplayerListener<TweetItem> l : listeners()) {
						l.onVoiceStop(item);
					}
				}

				@Override
				public void onVoicePause() {
					for (MediaplayerListener<TweetItem> l : listeners()) {
						l.onVoicePause();
					}
				}

				@Override
				public void onVoiceStreamError() {
					for (MediaplayerListener<TweetItem> l : listeners()) {
						l.onVoiceStreamError();
					}
				}
			});
		}
		return mediaPlayer;
	}

	private List<MediaplayerListener<TweetItem>> listeners() {
		synchronized (playerListeners) {
			return new ArrayList<MediaplayerListener<TweetItem>>(playerListeners);
		}
	}

	public void bindPlayerListener(MediaplayerListener<TweetItem> listener) {
		synchronized (playerListeners) {
			if (listener != null && !playerListeners.contains(listener)) {
				playerListeners.add(listener);
			}
		}
	}

	public void unbindPlayerListener(MediaplayerListener<TweetItem> listener) {
		synchronized (playerListeners) {
			playerListeners.remove(listener);
		}
	}

	/** A Gson for the picture and voice lists sent with a publication. */
	public synchronized Gson expandGson() {
		if (expandGson == null) {
			expandGson = new GsonBuilder().disableHtmlEscaping().create();
		}
		return expandGson;
	}

	/** Keeps the CPU awake while a publication screen is in front. */
	public synchronized PowerManager.WakeLock getmWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "clover:publish");
			mWakeLock.setReferenceCounted(false);
		}
		return mWakeLock;
	}

	/** The device model, named in voice clips sent from it. */
	public String getDevicesInfo() {
		return Build.MODEL;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/* ---------------------------------------------------------------- screens talking */

	public void setOnSendMessageListener(OnSendMessageListener listener) {
		this.onSendMessageListener = listener;
	}

	/** Hands the text typed in ViewSoftInput to the screen that asked for it. */
	public void notiySend(Map<String, Object> datas) {
		OnSendMessageListener listener = onSendMessageListener;
		if (listener != null) {
			listener.onSend(datas);
		}
	}

	public void setOnPubNoticeListener(OnPubNoticeListener listener) {
		this.onPubNoticeListener = listener;
	}

	/** Tells the notice list (if one listens) that a notice was published. */
	public void notifyNoticePublished() {
		OnPubNoticeListener listener = onPubNoticeListener;
		if (listener != null) {
			listener.onPub();
		}
	}

	/** Which screen the camera or album result goes back to (Constants.CAMERA_*). */
	public void setCameraAction(String cameraAction) {
		this.cameraAction = cameraAction;
	}

	public void setAddHWSuccess(boolean addHWSuccess) {
		this.addHWSuccess = addHWSuccess;
	}

	/** Cover picture of the micro lesson being uploaded. */
	public Bitmap getTempBm() {
		return tempBm;
	}

	public void setTempBm(Bitmap tempBm) {
		this.tempBm = tempBm;
	}

	public int getUploadWeikeState() {
		return uploadWeikeState;
	}

	public void setUploadWeikeState(int uploadWeikeState) {
		this.uploadWeikeState = uploadWeikeState;
	}

	/* ---------------------------------------------------------------- language and clearing */

	/** Switches the app's language; isDefault follows the system's own locale (the default one may be a chosen one). */
	@SuppressWarnings("deprecation")
	public void UpdateResConfiguration(Locale locale, boolean isDefault) {
		language = isDefault ? LANGUAGE_DEFAULT : locale.getLanguage();
		getSharedPreferenceUtils().put(Constants.KEY_SETTING_LAGUAGE, language);
		applyLocale(isDefault ? android.content.res.Resources.getSystem().getConfiguration().locale : locale);
	}

	@SuppressWarnings("deprecation")
	private void applyLocale(Locale locale) {
		Configuration config = new Configuration(getResources().getConfiguration());
		config.locale = locale;
		Locale.setDefault(locale);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	/** Drops every table of db (the local data of all users). */
	public void dropAllTable(DbUtils db) throws DbException {
		db.dropDb();
	}

	/** Forgets the host and everything loaded for him (the saved account stays). */
	public void clearAllContextData() {
		clearAllContextDataWithoutUserID();
		setHost(null);
	}

	/** Forgets the loaded lists, caches and screen state, but keeps the host. */
	public void clearAllContextDataWithoutUserID() {
		synchronized (forumList) {
			forumList.clear();
		}
		groupList.clear();
		synchronized (contactItemlist) {
			contactItemlist.clear();
		}
		synchronized (groupContactItemList) {
			groupContactItemList.clear();
		}
		subjectList.clear();
		gradeList.clear();
		listmatcher.clear();
		listblank.clear();
		noticeItems = null;
		onSendMessageListener = null;
		onPubNoticeListener = null;
		cameraAction = null;
		addHWSuccess = false;
		tempBm = null;
		uploadWeikeState = -1;
		FleafMediaPlayer<TweetItem> player = mediaPlayer;
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	/** The app's worker threads. */
	public static class AppExecutor implements java.util.concurrent.Executor {

		private final ExecutorService pool = Executors.newCachedThreadPool();

		@Override
		public void execute(Runnable task) {
			pool.execute(task);
		}

		/** Runs task and returns its Future, which can cancel it. */
		public Future<?> subit(Runnable task) {
			return pool.submit(task);
		}
	}
}
