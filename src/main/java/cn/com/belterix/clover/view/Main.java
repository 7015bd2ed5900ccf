/*
 * Runs the app's main screen after sign-in. It builds a bottom tab bar of fragments
 * (conversations, class or study, apps, contacts, the user's own page) and pushes extra pages onto
 * a back stack in a separate container above the tabs. onCreate checks that the host has a school,
 * then starts the update check, config and ad loading, unread counting and the daemon service, and
 * posts a chat-history sync to MyHandler. MessageBroadcast turns app broadcasts into badge
 * refreshes or into a forced return to login. Scan results are routed to class, group, sign-in,
 * web or text pages. Synced chat records are parsed, filtered against stored uuids and saved.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.adapter.FragmentTabAdapter;
import cn.com.belterix.clover.adapter.FragmentTabAdapter.OnDoubleClickLister;
import cn.com.belterix.clover.adapter.FragmentTabAdapter.OnRgsExtraCheckedChangedListener;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.api.ChatApiImpl;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.album.model.SignatureModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.LoadConfigsTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.BoundRelationDialog;
import cn.com.belterix.clover.dialog.GuideWindow;
import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.entity.XmppBean;
import cn.com.belterix.clover.manager.VersionManager;
import cn.com.belterix.clover.manager.app.AppService;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.GroupQRModel;
import cn.com.belterix.clover.service.DaemonService;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.LoginObservable.LoginStatus;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.PersonalInfoActivity.ChatListFragment.ChatBean;
import cn.com.belterix.clover.view.PersonalInfoActivity.ChatListFragment.ChatListResult;
import cn.com.belterix.clover.view.fragment.ClassAppFragment;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.H5AppsFragment;
import cn.com.belterix.clover.view.fragment.LetterListFragment;
import cn.com.belterix.clover.view.fragment.NoticeFragment;
import cn.com.belterix.clover.view.fragment.RecentMessageFragment;
import cn.com.belterix.clover.view.fragment.ScoreResultFragment;
import cn.com.belterix.clover.view.fragment.SignInFragment;
import cn.com.belterix.clover.view.fragment.StudyFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TweetPopuWindow;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.sunflower.FlowerCollector;
import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.tools.SdCardUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.path.PathMenuWindow;
import com.widget.path.PathMenuWindow.MenuAction;
import com.widget.path.PathMenuWindow.OnMenuClickListener;
import com.widget.path.PathMenuWindow.PathMenuBean;

import http.WebCallback;
import http.WebCallback.SimpleCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: main control class
 */
public class Main extends BaseActivity {
	
	public static final String TAG = "Clover-Main";
	/**
	 * These are the `what` codes that MyHandler dispatches on. MyHandler also handles the literal
	 * 999, which has no constant.
	 */
	protected static final int ACTIVENESS_RANK = 6;
	protected static final int SYN_CHAT_RECORD = 8;
	private static final int SHOW_LETTER_PAGE = 5;
	private static final int SHOW_SCORE = 2;
	private static final int SHOW_RECENT_MSG = 3;
	private static final int SHOW_TAB_PAGE = 4;
	public static final int REQUEST_CODE_CONTACT = 0;
	
	@Bind(R.id.widget_footer) View vFooter;
	@Bind(R.id.app_new_msg_count) TextView tvAppNewCount;
	@Bind(R.id.ad_page_image) ImageView adImage;
	@Bind(R.id.widget_download_value) TextView tvDownloadValue;
	@Bind(R.id.view_main_title) View vTitle;
	@Bind(R.id.widget_download) View vDownload;
	@Bind(R.id.widget_footer_tabs) LinearLayout llMenus;
	@Bind(R.id.ad_page_close) View adClose;
	@Bind(R.id.widget_download_pb) ProgressBar pbDownload;
	@Bind(R.id.big_ad_pages) View adPages;
	@Bind(R.id.tweet_new_msg_count) TextView tvTweetNewCount;
	
	private AppContext appContext;
	private VersionManager vm;
	private SettingManager setting;
    private HeaderView headerView;
    private StudyFragment studyView;
    private MeView meView;
	private RecentMessageFragment recentMsgFragment;
	private ClassAppFragment classFragment;
    private FragmentTabAdapter fragmentTabAdapter ;
	private TweetPopuWindow tweetPopuWindow;
	/**
	 * Starts as TWEET to match tab 0 (conversations). onPreChecked updates it before each tab
	 * switch, and getCurrentType exposes it.
	 */
	private ViewType currViewType = ViewType.TWEET;
	private MessageBroadcast messageBroadcast;
	
	/**
	 * List order fixes the tab indexes: 0 conversations, 1 class or study, 2 apps, 3 contacts, 4
	 * me. jumpToHomework depends on index 1.
	 */
	private List<Fragment> fragments;
	
	/**
	 * Holds the activity only weakly, so delayed messages such as the sync retry cannot keep a
	 * destroyed Main alive.
	 */
	private MyHandler handler = new MyHandler(this);
	private PathMenuWindow mMenuWindow;
	private XmppDbTool xmppDbTool;
	/**
	 * Handles picks from the plus-button path menu. A school notice skips the authorization check
	 * when the settings allow school notices. Every other action first needs OperAuthorVerify or
	 * an authorized teacher account, otherwise the join-class dialog is shown.
	 */
	private OnMenuClickListener mMenuListener = new OnMenuClickListener() {
		
		@Override
		public void onMenuClick(PathMenuBean menuItem) {
			if(null != menuItem){
				//公告
				if(menuItem.getAction().equals(MenuAction.SCHOOL_NOTICE) && setting.isHaveSchoolNotice()){
					UIUtils.toTweetPubView(Main.this, ViewType.TWEET_PUB_NOTIFACATION, true);
					return ;
				}
				if((!appContext.OperAuthorVerify()) && (!(appContext.isAuthTeacherAccount())))
				{
					UIhelper.showJoinClassDialog(Main.this, null);
					return ;
				}
				switch (menuItem.getAction()) {
				case EASSY:
					Main.this.publishEssay();
					break;
				case EMOTION:
					// Allows one emotion note per day: today's formatted day is compared with the
					// value stored under the host id, and on a match a toast refuses. Nothing is
					// written to that key here.
					String key_current  = DateUtils.formatDay(new Date());
					String key_store = sharedPreferenceUtils.getString(appContext.getHost().getId());
					if(key_current.equals(key_store)){
						FoxToast.showToast(Main.this, R.string.view_emotion_tweet_publish_failer, Toast.LENGTH_SHORT);
						return ;
					}
					Main.this.editEmotionNote();
					break;
				// Class notices, homework and WEIKE publishing also need the host to belong to a
				// class.
				case CLASS_NOTICE:
					if(!setting.isHaveClass()){
						UIhelper.showJoinClassDialog(Main.this, null);
						return ;
					}
					UIUtils.toTweetPubView(Main.this, ViewType.TWEET_PUB_NOTIFACATION, false);
					break;
				case HOMEWORK:
				    if(!setting.isHaveClass()){
                        UIhelper.showJoinClassDialog(Main.this, null);
                        return ;
                    }
				    UIUtils.toTweetPubView(Main.this, ViewType.TWEET_PUB_HOMEWORK, false);
					break;
				case WEIKE:
				    if(!setting.isHaveClass()){
                        UIhelper.showJoinClassDialog(Main.this, null);
                        return ;
                    }
					Main.this.toWeikeView();
					break;
				case CALL:
					// CALL opens contacts in call mode as a pushed page rather than switching to
					// the contacts tab.
					ContactsFragment fragment = new ContactsFragment();
					fragment.setCallFlag(true);
					addFragmentToStack(fragment);
					break;
				case ADD:
					Intent intent = new Intent(Main.this,AddfriendsView.class);
					startActivity(intent);
					break;
				}
			}
		}
	};
	private HttpUtils httpUtils;
	private SharedPreferenceUtils sharedPreferenceUtils;
	private AppService appService;
	private BaseTask<Void, SignatureModel> freshSignatureTask;
	private LoadingWindow mLoading;
	
	/**
	 * Removes the support library's saved fragment state, so the framework does not recreate
	 * fragments on restore. initTabs builds fresh instances every time instead.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.remove("android:support:fragments");
	}
	
	/**
	 * Syncs chat history straight away after a restore, in addition to the delayed sync that
	 * onCreate posts.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    synChatRecord();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		View root = getLayoutInflater().inflate(R.layout.view_main, null);
		setContentView(root);
		
		// Beans are looked up by name. The casts assume the factory registers these exact types
		// under these names.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		appService = (AppService) BeanFactoryProxy.getBean("appService");
		
		
		initXmppMsgController(root);
		
		appContext = (AppContext) getApplication();
		setting = appContext.getSettingManager();
		if(xmppDbTool == null){
			xmppDbTool = XmppDbTool.getInstance(appContext);
		}
		// A host without a school cannot use this screen, so the user is sent to join a class or
		// school and the activity finishes before views, receivers or services are set up.
		// onDestroy's null checks and the catch around unregistering cover this early exit.
		if(StringUtils.isEmpty(appContext.getHost().getSchoolId())) {
			UIhelper.toJoinClassOrSchool(this);
			finish();
			return;
		}
		
		// Records an analytics event tagged with the school name. Any exception is swallowed so
		// analytics cannot stop startup.
		try{
			HashMap<String, String> props = new HashMap<String, String>();
			props.put("schoolName", setting.getString("key_school_name"));
			FlowerCollector.onEvent(this, "event_school_mta", props);
		}catch (Exception e){
			
		}
		sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();
		NativeUtils.getInstance(appContext).setMainHost(httpUtils.getHost());
		appContext.getHost().isTeacher();
		if (!SdCardUtils.isSdCardExist()) {
			FoxToast.showWarning(this, R.string.ex_sdcard_not_found, Toast.LENGTH_SHORT);
		}
		
		initHeaderView();
		initTabs(savedInstanceState);
		messageBroadcast = new MessageBroadcast();
		registReceiver();
		
		// The update check runs only when an update was flagged. The version manager gets the
		// download views so it can show progress there, and its "no update" toast is turned off.
		if (AppContext.isUpdateExist) {
			if (null == vm) {
				vm = VersionManager.getInstance();
			}
			vm.intiDownloadView(vDownload, tvDownloadValue, pbDownload);
			vm.initDownloadData(appService, this, httpUtils.getHost());
			vm.setShowVersionToast(false);
			vm.checkUpdate();
		}
		ShareSDK.initSDK(this);
		preloadConfigs();
		countUnreadMsg();
		Intent serviceIntent = new Intent(this, DaemonService.class);
		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startService(serviceIntent);
		initMenuWindow();
		// If no parent-child relation is stored yet, the relation dialog is shown. Its choice is
		// saved under key_relation.
		if(!setting.validateRelation()){
			//需要选择关系
			boundRelation();
		}
		// An empty host id forces the relogin flow; otherwise the conversation tab is asked to
		// hide its window.
		poscessExtraData();
		
		//检测是否匹配通讯录
		if (!Constants.isMatching) {
			UIhelper.showReloginTips(this, appContext.getHost().getType());	
		}
		
		// 5s 之后同步聊天记录
		handler.sendEmptyMessageDelayed(SYN_CHAT_RECORD, 5000);
	}

	/**
	 * 家长绑定关系对话框
	 */
	private void boundRelation() {
		// Runs the dialog's own handling first, then saves the chosen relation to the config.
		BoundRelationDialog dialog = new BoundRelationDialog(this) {
			@Override
			protected void boundRelation(String relation) {
				super.boundRelation(relation);
				setting.putConfig("key_relation",relation);
			}
		};
		dialog.show();
	}

	/**
	 * Pops every pushed page first so the chosen tab is not hidden behind a page in
	 * fragment_container, then switches tabs.
	 */
	private void showTapPage(int which){
		clearFragment();
		fragmentTabAdapter.toPage(which);
	}
	
	/**
	 * With two or more entries it pops everything back to and including entry 0 at once. For
	 * example, three pushed pages all go in a single call. With exactly one entry it schedules a
	 * normal pop.
	 */
	public void clearFragment(){
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if(count > 1){
			fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fm.popBackStack();
		}else if(count == 1){
			fm.popBackStack();
		}
	}
	
	
	/**
	 * Tags the root view and attaches message controllers 0 to 3 to it. Controller 1 is reset for
	 * score publishes in showScore, and controllers 0, 2 and 3 are refreshed by initMainTabs.
	 */
	private void initXmppMsgController(View root) {
		//view's tag
		root.setTag("tag1");
		XmppMsgController.Factory.create(0).attachView(root);
		XmppMsgController.Factory.create(1).attachView(root);
		XmppMsgController.Factory.create(2).attachView(root);
		XmppMsgController.Factory.create(3).attachView(root);
	}
	

	private void initHeaderView() {
		headerView = new HeaderView(this, ViewType.MAIN);
		headerView.onCreate(null);
	}

	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		filter.addAction("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
		filter.addAction("cn.com.belterix.Message.TWEET_REFRESHED");
		filter.addAction("cn.com.belterix.Message.CONVERSATION_REFRESHED");
		filter.addAction("cn.com.belterix.clover.xm.newMessage");
		filter.addAction("cn.com.belterix.ACTION_ACCOUNT_CONFLICT");
		filter.addAction("action.main.logout");
		filter.addAction("action.main.relogin");
		filter.addAction("action_mail_change");
		filter.addAction("cn.com.belterix.Settings.USER_REMOVED");
		filter.addAction("cn.com.belterix.ACCOUNT_TRANS");
		// All these broadcasts are sent by this app only.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageBroadcast, filter);
		}
	}
	
	/**
	 * Each tap builds a new menu window. Its height is the screen height minus the navigation bar
	 * and the header, so it fills the area below the header.
	 */
	private void initMenuWindow() {
		headerView.getRivPlus().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMenuWindow = new PathMenuWindow(Main.this, v);
				mMenuWindow.setOnMenuClickListener(mMenuListener);
				mMenuWindow.setHeight(UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight()- getResources().getDimensionPixelSize(R.dimen.widget_header_height_dimen));
				mMenuWindow.show();
			}

		});
	}

	/**
	 * The task is registered with TaskManager, so TaskManager.cancelAll in onDestroy can stop it
	 * if it is still running.
	 */
	private void preloadConfigs() {
		LoadConfigsTask mTask = new LoadConfigsTask();
		mTask.setTaskListener(configListener);
		TaskManager.getInstance().addObserver(mTask);
		mTask.execute();
	}
	
	/**
	 * Ads with picture size 1 are small ads passed on to observers; any other size is shown as a
	 * big overlay ad.
	 */
	private final int NORM_PIC_SIZE = 1; 
	/**
	 * Decides the weekly activeness-rank popup and sorts ads. The popup shows when the last stored
	 * show time for this host falls in another week. Any mobile-client ad with a non-small picture
	 * blocks it, and this check runs before validateRole, so an ad meant for another role still
	 * blocks it. Ads that pass the role check go to a small list, sent to MsgObservable with what
	 * 1, or to createBigAdPages.
	 */
	private TaskListener<List<Advertisement>> configListener = new TaskListener<List<Advertisement>>() {

		@Override
		public void onSucess(List<Advertisement> result) {
			
			final String key_mark_time = "key_last_show_rank_time" + ":" + appContext.getHost().getId();
			
			long lastShowRankTime = sharedPreferenceUtils.getLong(key_mark_time);
			Date curDate = new Date();
			boolean isShowActivenessRank = !DateUtils.isSameWeekDates(new Date(lastShowRankTime), curDate);
			
			if (0 != result.size()) {
				List<Advertisement> temp = new ArrayList<Advertisement>();
				for (Advertisement advertisement : result) {
					
					if (1 == advertisement.getIsMobileClient()
							&& NORM_PIC_SIZE != advertisement.getPicSize()) {
						isShowActivenessRank = false;
					}
					
					if (validateRole(advertisement.getRole())) {
						if (advertisement.getPicSize() == NORM_PIC_SIZE) {
							temp.add(advertisement);
						} else {
							// Each big ad resets the click listeners on the shared ad views, so
							// the last big ad in the list decides what a tap opens.
							createBigAdPages(advertisement);
						}
					}
				}
				if(!CollectionUtils.isEmpty(temp)){
					Message msg = new Message();
					msg.obj = temp;
					msg.what = 1;
					MsgObservable.getInstance().notifyMsgObservers(msg);
				}
			}
			
			if (isShowActivenessRank) {
				handler.sendEmptyMessage(ACTIVENESS_RANK);
				// The timestamp is saved only when the popup is actually requested, so a week
				// blocked by a big ad does not use up the weekly show.
				sharedPreferenceUtils.put(key_mark_time, curDate.getTime());
			}
		}
		
		// On failure nothing happens: no ads and no rank popup.
		@Override
		public void onFailed(AlbumConnectException exception) {
			
		}

	};
	
	/**
	 *	显示大广告 
	 */
	private void createBigAdPages(final Advertisement result) {
		
		// Sizes the big ad to fit the screen less 20dp on each axis. Example with density 2 on a
		// 1080x1920 screen: the caps are 1040 and 1880. A 400x600 bitmap gets width 800 (400*2 is
		// below 1040) and height min(600*800/400, 1880), which is 1200. The height keeps the
		// bitmap's ratio until the cap cuts it, and it uses integer division.
		BitmapManager bitManager = appContext.getBitmapManager();
		String url = Constants.buildFileUrl(
				httpUtils.getHost(), result.getResourceModuleId() + "");
		bitManager.displayAdPic(adImage, url,  new BitmapDisplayer() {
			@Override
			public void display(Bitmap bitmap, ImageAware imageAware,
					LoadedFrom loadedFrom) {
				
				float desniy = Main.this.getResources().getDisplayMetrics().density;
				
				int screenWidth = UIhelper.getScreenWidth();
				int screenHeight = UIhelper.getScreenHeight();
				int width = (int) (screenWidth - 20 * desniy);
				int height = (int) (screenHeight - 20 * desniy);
				
				width = bitmap.getWidth() * desniy < width ? (int)(bitmap.getWidth() * desniy) : width;
				height = Math.min(bitmap.getHeight() * width / bitmap.getWidth(), height);
				
				// FrameLayout.LayoutParams extends MarginLayoutParams, so the cast below works.
				// With density 2 the margin is 28px, and the left margin is two thirds of that,
				// 18px.
				imageAware.getWrappedView().setLayoutParams(
						new FrameLayout.LayoutParams(width, height));
				
				int margin = (int) (14 * desniy);
				((ViewGroup.MarginLayoutParams)imageAware.getWrappedView().getLayoutParams())
					.setMargins(margin * 2 / 3, margin, margin, margin);
				
		        imageAware.setImageBitmap(bitmap);
				// The overlay becomes visible only once a bitmap arrives, so a failed load leaves
				// it hidden.
				adPages.setVisibility(View.VISIBLE);
			}
		});
		
		registAdListener(result);
		
	}
	
	/**
	 * Close only hides the overlay. A tap on the image hides it, then opens the activeness rank
	 * screen if the settings recognize the ad as a rank link, otherwise the ad's URL in a web page
	 * when one is set.
	 */
	private void registAdListener(final Advertisement ad) {
		adClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adPages.setVisibility(View.GONE);
			}
		});
		adImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adPages.setVisibility(View.GONE);
				if (setting.isActivenessRank(ad.getIsMobileClient(), ad.getUrl())) {
					Intent intent = new Intent();
					intent.setClass(Main.this, ActivenessMainView.class);
					startActivity(intent);
				} else if (!StringUtils.isEmpty(ad.getUrl())){
					UIhelper.loadDateWithUrl(Main.this, ad.getUrl(), ad.getTitle());
				}
			}
		});
	}
	
	/**
	 * Maps role codes to the host type: 0 everyone, 1 teachers only, 2 parents only, 3 all but
	 * students, 4 students only, 5 all but parents, 6 all but teachers. Any other code rejects.
	 * Example: role 3 with a student host returns false.
	 */
	private boolean validateRole(int role) {
		boolean valid = true;
		ContactItem host = appContext.getHost();
		switch (role) {
		case 0: break;
		case 1: {
			if (!host.isTeacher()) {
				valid = false; 
			}; break;
		}
		case 2: {
			if(!host.isParent()) {
				valid = false;
			}; break;
		}
		case 3: {
			if (host.isStudent()) {
				valid = false;
			}; break;
		}
		case 4: {
			if (!host.isStudent()) {
				valid = false;
			}; break;
		}
		case 5: {
			if (host.isParent()) {
				valid = false;
			}; break;
		}
		case 6: {
			if (host.isTeacher()) {
				valid = false;
			}; break;
		}
		default: {
			valid = false; break;
		}
		}
		
		return valid;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it instead of the one that started
		// the activity.
		setIntent(intent);
		doNotificationCallback();
	}
	
	/**
	 * 处理通知栏跳转
	 */
	private void doNotificationCallback() {
		// With no stored user id, the relogin flow runs with the default relogin message.
		String userId = sharedPreferenceUtils.getString("key_user_id", "");
		if (StringUtils.isEmpty(userId)) {
			doUserRemovedRelogin(getString(R.string.relogin_dialog_content));
		} 
	}
	
	private void poscessExtraData() {
		if(TextUtils.isEmpty(appContext.getHost().getId())){
			doUserRemovedRelogin(getString(R.string.relogin_dialog_content));
		} else if (null != recentMsgFragment) {
			recentMsgFragment.hideWindowIfNecessary();
		}
	}

	/**
     * 显示会话页面
     */
    private void showRecentMsgFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        
        if (null != f && f instanceof RecentMessageFragment) {
            if (f instanceof RecentMessageFragment) {
                ((RecentMessageFragment)f).loadRecentMsg();
            }
            return ;
        }
        addFragmentToStack(new RecentMessageFragment());
	}

    /**
     * 底部几个主要按钮可使用初始化
     */
    private void initTabs(Bundle savedInstanceState){
    	fragments = new ArrayList<Fragment>();
    	recentMsgFragment = new RecentMessageFragment();
    	meView = new MeView();
    	fragments.add(recentMsgFragment);
    	if(AppContext.getInstance().getHost().isParent()){
    		classFragment = new ClassAppFragment();
    		fragments.add(classFragment);
    	}else{
    		studyView = new StudyFragment();
    		fragments.add(studyView);
    	}
    	fragments.add(new H5AppsFragment());
    	ContactsFragment contact = new ContactsFragment();
    	Bundle args = new Bundle();
        args.putBoolean("hasTitle",false);
        contact.setArguments(args);
    	fragments.add(contact);
    	fragments.add(meView);
    	
        fragmentTabAdapter = new FragmentTabAdapter(this, fragments, R.id.view_main_real_tab_content, llMenus);
        fragmentTabAdapter.setDoubleClickListener(new OnDoubleClickLister() {
			@Override
			public void onDoubleClick(View v, int index) {
				// A double tap is forwarded only for tab 0, the conversation list.
				if(index == 0)recentMsgFragment.doubleClick(v);
			}
		});
        // Sets the shared header's buttons after each tab switch. The classroom case lets a
        // parent's fragment set the title, hides setting, search and title for other hosts, and
        // shows the sift button only to teachers. It does not touch the plus button or the study
        // radio group, which keep whatever state the previous tab left.
        fragmentTabAdapter.setOnRgsExtraCheckedChangedListener(new OnRgsExtraCheckedChangedListener() {
			
			@Override
			public void OnRgsExtraCheckedChanged(LinearLayout ll, int checkedId, int index) {
				switch (checkedId) {
				case R.id.widget_footer_conversation:
					headerView.setVisibility(View.VISIBLE);
					vFooter.setVisibility(View.VISIBLE);
					headerView.getRivSetting().setVisibility(View.GONE);
					headerView.getSearchView().setVisibility(View.VISIBLE);
					headerView.getStudyRadioGroup().setVisibility(View.GONE);
					headerView.getTitleTv().setVisibility(View.VISIBLE);
					headerView.setTitle(R.string.widget_footer_conversation);
					headerView.getRivPlus().setVisibility(View.VISIBLE);
					headerView.getRivSift().setVisibility(View.GONE);
					headerView.getRivPlain().setVisibility(View.GONE);
					break;
				case R.id.widget_footer_classroom:
					if(AppContext.getInstance().getHost().isParent()){
		    			classFragment.setTitle(headerView);
		    		}else{
		    			headerView.getRivSetting().setVisibility(View.GONE);
						headerView.getSearchView().setVisibility(View.GONE);
						headerView.getTitleTv().setVisibility(View.GONE);
					}
					if(appContext.getHost().isTeacher()){
						headerView.getRivSift().setVisibility(View.VISIBLE);
					}
					headerView.getRivPlain().setVisibility(View.GONE);
					break;
				case R.id.widget_footer_applications:
					headerView.setTitle(R.string.widget_apps);
					headerView.getRivSetting().setVisibility(View.GONE);
					headerView.getSearchView().setVisibility(View.GONE);
					headerView.getStudyRadioGroup().setVisibility(View.GONE);
					headerView.getRivPlus().setVisibility(View.GONE);
					headerView.getRivSift().setVisibility(View.GONE);
					headerView.getRivPlain().setVisibility(View.GONE);
					break;
				case R.id.widget_footer_discover:
					headerView.setTitle(R.string.contacts);
					headerView.getRivSetting().setVisibility(View.GONE);
					headerView.getSearchView().setVisibility(View.GONE);
					headerView.getStudyRadioGroup().setVisibility(View.GONE);
					headerView.getRivPlus().setVisibility(View.GONE);
					headerView.getRivSift().setVisibility(View.GONE);
					// The plain button appears on contacts when forum creation is allowed or the
					// host is not a parent.
					if((appContext.isCreateForum() || !appContext.getHost().isParent())){
						headerView.getRivPlain().setVisibility(View.VISIBLE);
					}
					break;
				case R.id.widget_footer_me:
					headerView.getRivSetting().setVisibility(View.VISIBLE);
					headerView.setTitle(R.string.widget_footer_me);
					headerView.getSearchView().setVisibility(View.GONE);
					headerView.getStudyRadioGroup().setVisibility(View.GONE);
					headerView.getRivPlus().setVisibility(View.GONE);
					headerView.getRivSift().setVisibility(View.GONE);
					headerView.getRivPlain().setVisibility(View.GONE);
					// The signature is fetched again every time the me tab is selected.
					freshSignature();
					break;

				default:
					break;
				}
				
			}
			
			@Override
			public void onPreChecked(int checkedId) {
				switch (checkedId) {
				case R.id.widget_footer_conversation:
					currViewType = ViewType.TWEET;
					break;
				case R.id.widget_footer_classroom:
					currViewType = ViewType.CLASS_APP;
					break;
				case R.id.widget_footer_applications:
					currViewType = ViewType.APP;
					break;
				case R.id.widget_footer_discover:
					currViewType = ViewType.APP;
					break;
				case R.id.widget_footer_me:
					currViewType = ViewType.ME;
					break;

				default:
					break;
				}				
			}
		});
        

        
    }
    
	public HeaderView getHeaderView() {
		return headerView;
	}


	public void initTweetDialogOnClick() {
		if(tweetPopuWindow != null){
			tweetPopuWindow.show();
		}
	}

	/**
	 * 说说
	 */
	private void publishEssay() {
		Intent intent = new Intent(this, NotePubView.class);
		// NotePubView is told which note to edit by key_main_menu_id: 11 for an essay here, a
		// resource id for an emotion note below.
		intent.putExtra("key_main_menu_id", 11);
		startActivity(intent);
	}

	/**
	 * 编辑心情日记
	 */
	private void editEmotionNote() {
		Intent intent = new Intent(this, NotePubView.class);
		intent.putExtra("key_main_menu_id", R.id.view_main_menu_note_emotion);
		startActivity(intent);
		
	}
	/**
	 * 发表微课
	 */
	private void toWeikeView() {
		startActivity(new Intent(this, PublishWeike.class).setAction("upload"));
	}

	/**
	 * Resets controller 1's score-publish state. If a score page is already on top it is refreshed
	 * with the new exam id; otherwise a new one is pushed for the host's current class.
	 */
	private void showScore(String examId) {
		XmppMsgController.Factory.create(1).resert(SysType.SCORE_PUBLISH);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		String classId = appContext.getHost().getClassId();
		if (f != null && f instanceof ScoreResultFragment) {
			if (f instanceof ScoreResultFragment) {
				((ScoreResultFragment) f).refresh(examId);
			}
			return;
		}
		addFragmentToStack(ScoreResultFragment.newInstance(classId, examId, null));
	}

	/**
	 * Unregistering here and again in onDestroy is harmless, because unregistReceiver catches the
	 * exception from a second call.
	 */
	public void onFinish() {
		finish();
		unregistReceiver();
	}
	
	
	/**
	 * Restarts from the launch activity in a new task, then finishes this screen.
	 */
	public void doReLogin(){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, AppStart.class);
		startActivity(intent);
		onFinish();
	}
	
	private void unregistReceiver() {
		try {
			unregisterReceiver(messageBroadcast);
		} catch (Exception e) {
			LogUtils.e("tweetView: unregisterReceiver" + e.getMessage());
		}
	}
	
	/**
	 * Tear-down order: receiver, the shared observer, an ON_DESTROY broadcast limited to this
	 * package by setPackage, the ad-shown flag, the fragment lists, the version manager, the share
	 * SDK, all queued tasks (including the config task), and finally the chat database's
	 * interruption time.
	 */
	@Override
	protected void onDestroy() {
		unregistReceiver();
		MsgObservable.getInstance().destory();
		Intent intent = new Intent("cn.com.belterix.service.ON_DESTROY");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		setting.removeConfig("key_ad_is_show");
		getSupportFragmentManager().getFragments().clear();
		if (null != fragments) {
			fragments.clear();
		}
		fragments = null; 
		if (null != vm) {
			vm.OnDestory();
		}
		ShareSDK.stopSDK(this);
		TaskManager.getInstance().cancelAll();
		XmppDbTool.getInstance(this).setInterruptStatus(new Date());
		super.onDestroy();
	}
	
	/**
	 * Refreshes the unread controllers 0, 2 and 3. Controller 1 is left alone here.
	 */
	public void initMainTabs() {
		XmppMsgController.Factory.create(0).refresh();
		XmppMsgController.Factory.create(2).refresh();
		XmppMsgController.Factory.create(3).refresh();
	}
	
	public View getHomeNewMark() {
		return tvTweetNewCount;
	}
	
	/**
	 * Checks off the main thread whether the XMPP account has unread messages, and refreshes the
	 * tab badges only when the answer is true.
	 */
	private void countUnreadMsg() {
		BaseTask<Void, Boolean> countTask = new BaseTask<Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return xmppDbTool.selectNotReadMessageCount(NativeUtils.getInstance(appContext).getXmppAccountId());
			}
		};
		countTask.setTaskListener(new TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if (result) {
					initMainTabs();
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				
			}
		});
		countTask.execute();
	}

	/**
	 * Back key handling. While an update download is showing, back asks whether to cancel it.
	 * Otherwise a BaseFragment on top of the container gets first say and is popped when it
	 * returns false. With no pushed page the home screen is launched instead of finishing, so the
	 * activity stays alive. Back always returns true, so the default finish never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != vm && vDownload.isShown()) {
				vm.showCancelDialog();
			} else {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				if(f != null && f instanceof BaseFragment){
					BaseFragment fragment = (BaseFragment) f;
					if(!fragment.onKeyDown(keyCode, event)){
						getSupportFragmentManager().popBackStack();
					}
				}else{
					Intent intent = new Intent(Intent.ACTION_MAIN); 
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            intent.addCategory(Intent.CATEGORY_HOME); 
		            startActivity(intent);
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public ViewType getCurrentType() {
		return currViewType;
	}

	public View getNoticeNewMark() {
		return headerView.getNoticeNewMark();
	}

	public View getTweetNewMark() {
		return headerView.getTweetNewMark();
	}
	
	public RadioGroup getHomeRadios(){
		return headerView.getHomeRadios();
	}
	
	/**
	 * Shows the guide when the userId_g flag is set, then removes the flag, so each set flag gives
	 * a single showing.
	 */
	public void judgeIsShowGuide() {
		String userId = appContext.getHost().getId();
		boolean hasShowned = setting.getBoolean(userId + "_g");
		if (hasShowned) {
			new GuideWindow(this, vTitle).show();
			setting.removeConfig(userId + "_g");
		}
	}
	
	/**
	 * Cancels a previous signature fetch that is still running, then runs a new one on the thread
	 * pool executor so it does not queue behind other AsyncTasks. A failed fetch or parse reports
	 * an AlbumConnectException and returns null.
	 */
	private void freshSignature() {
		final GroupApiImpl groupApiImpl = new GroupApiImpl();
		
		if (null != freshSignatureTask 
				&& freshSignatureTask.getStatus() == AsyncTask.Status.RUNNING) {
			freshSignatureTask.cancel(true);
		}
		this.freshSignatureTask = new BaseTask<Void, SignatureModel>() {
			
			@Override
			protected SignatureModel doInBackground(Void... params) {
				
				SignatureModel result = null;
				try {
					Gson gson = new Gson();
					String json = groupApiImpl.freshSinature(getApplicationContext());
					result = gson.fromJson(json, SignatureModel.class);
				} catch (final Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				
				return result;
			}
		};
		this.freshSignatureTask.setTaskListener(new TaskListener<SignatureModel>() {
			
			@Override
			public void onSucess(SignatureModel result) {
				// The message only carries the result to MsgObservable with what 8192; it is never
				// sent through the handler.
				Message msg = handler.obtainMessage();
				msg.what = 8192;
				msg.obj = result;
				MsgObservable.getInstance().notifyMsgObservers(msg);
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				
			}
		});
		
		this.freshSignatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Opens login with the xmpp-conflict flag and then finishes this screen.
	 */
	public void doAccountConfict() {
		Intent intent = new Intent(this, LoginView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("xmpp-conflict", true);
		startActivity(intent);
		onFinish();
	}
	
	/**
	 * Stops the chat service, then on the app executor closes the XMPP connection and clears this
	 * user's records and default account. Errors there are only printed, and context data is
	 * cleared anyway. Finally it opens login with the xmpp-mail-change flag.
	 */
	private void doMailChangeRelogin() {
		Intent msgIntent = new Intent(this, XmppChatService.class);
		appContext.stopService(msgIntent);
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext).closeConnection();
				try {
					DbManager.clearCurUserRecord(appContext, appContext.getHost().getId());
					appContext.removeDefaultAccount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				appContext.clearAllContextData();
				Intent intent = new Intent(Main.this, LoginView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("xmpp-mail-change", true);
				startActivity(intent);
				onFinish();
			}
		});
	}
	
	/**
	 * Same teardown as the mail-change path, but login receives the xmpp-user-removed flag and msg
	 * to show.
	 */
	private void doUserRemovedRelogin(final String msg) {
		Intent msgIntent = new Intent(this, XmppChatService.class);
		appContext.stopService(msgIntent);
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext).closeConnection();
				try {
					DbManager.clearCurUserRecord(appContext, appContext.getHost().getId());
					appContext.removeDefaultAccount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				appContext.clearAllContextData();
				Intent intent = new Intent(Main.this, LoginView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("xmpp-user-removed", true);
				intent.putExtra("msg", msg);
				startActivity(intent);
				onFinish();
			}
		});
	}
	
	/**
	 * Routes scan results, and the order of the checks matters. Text with param= is tried first:
	 * for "abc?param=123" the class code is "123", taken from 6 characters past the index because
	 * "param=" is 6 long. Next come JSON with classCode, then groupCode, then career_qiandao.
	 * Anything else goes to toQrScan.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& requestCode == UIhelper.REQUEST_SCAN_QR) {
			String result = data.getExtras().getString("result");
			if (result.contains("param=")) {
				result = result.substring(result.indexOf("param=") + 6);
				Intent intent = new Intent();
				intent.setClass(this, QRClassActivity.class);
				intent.putExtra("classCode", result);
				startActivity(intent);
			} else if (StringUtils.isJson(result) && result.contains("classCode")) {
				Gson gson = new Gson();
				GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);
				if (!StringUtils.isEmpty(groupQRModel.getId())) {
					// An authorized student gets the re-join hint and a parent gets a toast. Any
					// other host opens the class page with the scanned id.
					if (appContext.OperAuthorVerify()&& "student".equals(appContext.getHostRole())) {
						FoxToast.showToast(appContext, R.string.re_join_hint, Toast.LENGTH_SHORT);
					}else if("parent".equals(appContext.getHostRole())){
						FoxToast.showToast(this, R.string.parent_add,100);
					} else {
						Intent intent = new Intent();
						intent.setClass(this, QRClassActivity.class);
						intent.putExtra("classCode", groupQRModel.getId());
						startActivity(intent);
					}
				} else {
					toQrScan(result);
				}
			} else if (StringUtils.isJson(result) && result.contains("groupCode")) {
				Gson gson = new Gson();
				GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);
				if (!StringUtils.isEmpty(groupQRModel.getId())) {
					// Joining a group needs OperAuthorVerify; unauthorized hosts see the
					// join-class dialog.
					if (!appContext.OperAuthorVerify()) {
						UIhelper.showJoinClassDialog(this, null);
					} else {
						Intent intent = new Intent();
						intent.setClass(this, QRGroupActivity.class);
						intent.putExtra("groupCode", groupQRModel);
						startActivity(intent);
					}
				} else {
					toQrScan(result);
				}
			} else if (StringUtils.isJson(result) && result.contains("career_qiandao")) {
			    try {
	                JSONObject resJson = new JSONObject(result);
	                String activityId = resJson.getString("activityId");
	                signIn(activityId);
			    } catch (JSONException e) {
			        // JSON without an activityId field falls back to showing the raw text.
			        toQrScan(result);
                }
			} else {
				toQrScan(result);
			}
		}
	}

	/**
	 * Creates the loading window once, over the decor view, and reuses it afterwards.
	 */
	private void showLoadingWindow() {
        if (null == mLoading) {
            mLoading = new LoadingWindow(this, getWindow().getDecorView());
        }
        mLoading.show();
    }

    private void hideLoadingWindow() {
        if (null != mLoading) {
            mLoading.dismiss();
        }
    }

    /**
     * Shows the loading window, which both outcomes hide. Only a non-null result that reports
     * success pushes a SignInFragment; anything else just closes the loading window.
     */
    private void signIn(final String activityId) {
	    showLoadingWindow();
	    BaseTask<Void, MsgResult> signInTask = new BaseTask<Void, MsgResult>() {
            
            @Override
            protected MsgResult doInBackground(Void... params) {
                ActivityApiImpl api = new ActivityApiImpl();
                MsgResult result = null;
                try {
                    result = api.signIn(activityId);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return result;
            }
        };
	    signInTask.setTaskListener(new TaskListener<MsgResult>() {
            
            @Override
            public void onSucess(MsgResult result) {
                hideLoadingWindow();
                if (null != result && result.isSuccess()) {
                    SignInFragment signFragment = new SignInFragment();
                    signFragment.setMsgResult(result);
                    addFragmentToStack(signFragment);
                }
            }
            
            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingWindow();
            }
        });
	    signInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * URLs open in the web view, with the URL also used as the title. Any other text goes to the
     * plain scan-text page.
     */
    private void toQrScan(String text) {
		if (StringUtils.isUrl(text)) {
			UIhelper.goToWebView(this, text, text);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, QRScanActivity.class);
			intent.putExtra("text", text);
			startActivity(intent);
		}
	}
	
	/**
	 * Replaces the content of fragment_container and records the change on the back stack so back
	 * pops it. commitAllowingStateLoss lets handlers and task listeners call this after state is
	 * saved, but such a commit can be lost if the activity is recreated.
	 */
	public void addFragmentToStack(Fragment f) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, f);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
    public void switchTweetPage(boolean forceRefresh) {
        TweetView tweetPage = new TweetView();
        tweetPage.setForceRefresh(forceRefresh);
    	addFragmentToStack(tweetPage);
	}
    
    public void switchNoticePage(boolean forceRefresh) {
        NoticeFragment noticePage = new NoticeFragment();
        noticePage.setForceRefresh(forceRefresh);
    	addFragmentToStack(noticePage);
	}

    /**
     * Switches to tab 1 and then the study view's first page. studyView exists only for hosts who
     * are not parents.
     */
    public void jumpToHomework() {
        fragmentTabAdapter.toPage(1);
        studyView.setCurrentItem(0);
    }
    
    /**
     * Supplies the account name and the friend-id formats used when building synced messages.
     */
    private ServiceBuilder sb = new ServiceBuilder();
	private WebCallback<Boolean> callback;
    
    /**
     * Builds the sync callback once; every later sync reuses it.
     */
    private void initCallback() {
    	if (null == callback) {
    		callback = new SimpleCallback<Boolean>() {
    			
    			@Override
    			public Boolean parseNetworkResponse(Response response)
    					throws Exception {
    				String json = response.body().source().readUtf8();
    				ChatListResult result = new Gson().fromJson(json, ChatListResult.class);
    				// An empty record list returns false, so onSuccess does not reload the list.
    				if(CollectionUtils.isEmpty(result.list))
    					return false;
    				//过滤已存的数据
					List<String> uuids = new ArrayList<String>();
					try {
						// Collects the uuids of this account's stored non-system messages so
						// records already saved are skipped. A database error leaves the list
						// empty, and every record is then treated as new.
						String sql = "select uuid from t_message where userid = '" + sb.getAccountName() + "' and sys = '0';";
					    Cursor cursor = DbManager.getChatDbUtils(appContext).execQuery(sql);
					    if(cursor != null && cursor.moveToFirst()) {
					    	do {
					    		String uuid = cursor.getString(0);
					    		uuids.add(uuid);
							} while (cursor.moveToNext());
					    }
					    if (cursor != null) {
					    	cursor.close();
					    }
					} catch (DbException e) {}
                    List<XmppMsg> msgs = new ArrayList<XmppMsg>();
    				XmppBeanBuilder builder = new XmppBeanBuilder();
                    for (ChatBean bean : result.list) {
                    	if(uuids.contains(bean.msg_id))
                    		continue;
                        XmppMsg msg = new XmppMsg();
                        XmppBean xb = null;
                        if(!TextUtils.isEmpty(bean.msg)){
	                        String jsonMsg;
                            // A group record has the form body[$#groupId[#$#]groupName#$]true. For
                            // "{..}[$#g1[#$#]ClassA#$]true", g1 sits between start+3 and the
                            // separator, ClassA runs from 5 characters past the separator to
                            // "#$]", and the JSON body is everything before "[$#".
                            if (bean.msg.contains("#$]true")) {
                                int start = bean.msg.indexOf("[$#");
                                int end = bean.msg.indexOf("[#$#]");
                                msg.setGroupId(bean.msg.substring(start + 3, end));
                                int gEnd = bean.msg.indexOf("#$]");
                                msg.setGroupName(bean.msg.substring(end + 5, gEnd));
                                jsonMsg = bean.msg.substring(0, start);
                            } else {
                                jsonMsg = bean.msg;
                            }
	                        try{
	                        // A body that is not valid JSON skips the record. An empty body leaves
	                        // xb null and is skipped by the check below.
	                        xb = builder.build(jsonMsg);
	                        }catch(JsonSyntaxException e){
	                        	continue;
	                        }
                        }
                        // 没有可用的消息内容则跳过
                        if (xb == null)
                        	continue;
                        // scrq is in seconds; the L suffix keeps the conversion to milliseconds in
                        // long arithmetic.
                        msg.setTranstime(new Date(bean.scrq*1000L));
                        msg.setMessage(xb.getMsg());
                        msg.setUserid(sb.getAccountName());
                        msg.setUuid(bean.msg_id);
                        msg.setMessageType(xb.getT());
                        msg.setXmppBean(xb);
                        // Type 3 messages keep their size as the message length.
                        if(3 == xb.getT()){
                        	msg.setLength(xb.getSize());
                        }
                        msg.setUserName(bean.name);
                        // Group records use the group friend id. A record whose fid equals the
                        // host id is outgoing (type 1) with the friend taken from tid; any other
                        // record is incoming (type 0) with the friend taken from fid.
                        if (null != msg.getGroupId()) {
                            msg.setFriendid(sb.getGroupFriendId());
                        } else if (bean.fid == Long.valueOf(appContext.getHost().getId())) {
                            msg.setType(1);
                            msg.setFriendid(sb.buildFriendAccount(bean.tid));
                        } else {
                            msg.setType(0);
                            msg.setFriendid(sb.buildFriendAccount(String.valueOf(bean.fid)));
                        }
                        msgs.add(msg);
                    }
                    // New messages are saved in one batch, and returning true makes onSuccess
                    // reload the conversation list.
                    if (msgs.size() > 0) {
                    	DbManager.getChatDbUtils(appContext).saveAll(msgs); 
                    	return true;
                    }
    				return false;
    			}
    			
    			@Override
    			public void onSuccess(Boolean result) {
    				if (result) {
    					recentMsgFragment.loadRecentMsg();
    				}
    			}
    			
    			@Override
    			public void onFailure(Exception e) {}
    		};
    	}
    }

    /**
     * Loads this account's ten newest non-system messages, newest first, and asks the server to
     * sync between the oldest (last) and newest (first) uuids, passing the count. With no local
     * messages no request is made, and a database error aborts silently. When exactly ten were
     * found and the settings ask for it, older messages of this account with shieldStatus 5 are
     * deleted.
     */
    private void synChatRecord() {
        ChatApiImpl service = new ChatApiImpl();
        initCallback();
        List<XmppMsg> msgList = null;
        DbUtils chatDb = DbManager.getChatDbUtils(this);
        Selector selector = Selector.from(XmppMsg.class)
                .where(WhereBuilder.b())
                .and("userid", "=", sb.getAccountName())
                .and("sys", "=", 0)
                .orderBy("transtime", true)
                .limit(10);
        try {
            msgList = chatDb.findAll(selector);
        } catch (DbException e) {
            return;
        }
        if (!CollectionUtils.isEmpty(msgList)) {
            service.synChatRecord(
                    msgList.get(msgList.size() - 1).getUuid(),
                    msgList.get(0).getUuid(),
                    msgList.size(), callback);
            if (msgList.size() == 10 && setting.needClearMsg()) {
            	try {
                    DbManager.getChatDbUtils(this).delete(XmppMsg.class, WhereBuilder.b("transtime", "<",msgList.get(msgList.size() - 1).getTranstime()).and("shieldStatus", "=", 5).and("userid", "=", sb.getAccountName()));
                } catch (DbException e) {}
            }
        }
    }
	
	 /**
	  * Dispatches on the action. The app's badges are refreshed for MESSAGE_RECEIVED, and the
	  * account-related actions lead back to login or the launch screen. The other registered
	  * actions fall through with no effect.
	  */
	 class MessageBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("cn.com.belterix.Message.MESSAGE_RECEIVED".equals(intent.getAction())){
				initMainTabs();
			} else if ("cn.com.belterix.Settings.ACCOUNT_RELOGIN".equals(intent.getAction())
					|| "cn.com.belterix.ACCOUNT_TRANS".equals(intent.getAction())) {
				// Relogin and account transfer restart the launch activity, carrying the same
				// action so it can tell the two apart.
				Intent startIntent = new Intent(Main.this, AppStart.class);
				startIntent.setAction(intent.getAction());
				startActivity(startIntent);
				onFinish();
			} else if ("cn.com.belterix.ACTION_ACCOUNT_CONFLICT".equals(intent.getAction())) {
				doAccountConfict();
			} else if ("action.main.logout".equals(intent.getAction())) {
				// A logout with a non-empty msg extra goes through the relogin teardown with the
				// passcode-reset text; the screen finishes either way.
				if(!TextUtils.isEmpty(intent.getStringExtra("msg"))){
					doUserRemovedRelogin(getString(R.string.dialog_passcode_reset_success));
				}
				onFinish();
			} else if ("action.main.relogin".equals(intent.getAction())) {
				String msg;
				// The removal message depends on the host type: parent, teacher, or anyone else.
				if (appContext.getHost().isParent()) {
					msg = getString(R.string.warm_remove_child_account);
				} else if (appContext.getHost().isTeacher()) {
					msg = getString(R.string.warm_teacher_class_remove);
				} else {
					msg = getString(R.string.warm_been_removed);
				}
				doUserRemovedRelogin(msg);
			} else if ("action_mail_change".equals(intent.getAction())) {
				// If the saved username is an email, the mail change forces a full relogin.
				// Otherwise the pending confirmEmail value becomes key_email and the pending value
				// is cleared.
				String userName = sharedPreferenceUtils.getString("key_username", "");
				if (StringUtils.isEmail(userName)) {
					doMailChangeRelogin();
				} else {
					SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
					String needConfirmMail = prefer.getString("confirmEmail");
					prefer.put("key_email", needConfirmMail);
					prefer.put("confirmEmail", "");
				}
			} else if ("cn.com.belterix.Settings.USER_REMOVED".equals(intent.getAction())) {
				doUserRemovedRelogin(intent.getExtras().getString("msg"));
			}
		}
		
	}
		
	/**
	 * Dispatches delayed UI work to a Main that is held only weakly; messages that arrive after
	 * the activity is collected are dropped.
	 */
	static class MyHandler extends Handler {
		
		WeakReference<Main> reference;

        public MyHandler(Main activity) {
            this.reference = new WeakReference<Main>(activity);
        }
		
		@Override
		public void handleMessage(Message msg) {
		    final Main main = reference.get();
		    if(main != null){
				super.handleMessage(msg);
				switch (msg.what) {
				case SHOW_RECENT_MSG:
				    main.showRecentMsgFragment();
					
					break;
	
				case SHOW_SCORE:
					// obj must hold the exam id; a null obj would throw here.
					main.showScore(msg.obj.toString());
					break;
					
				case SHOW_TAB_PAGE:
					// arg1 carries the tab index, 0 to 4.
					main.showTapPage(msg.arg1);
					break;
					
				case SHOW_LETTER_PAGE:
					LetterListFragment fragment = new LetterListFragment();
					fragment.setNeedUpdateStatus(true);
					main.addFragmentToStack(fragment);
					
					break;
				case ACTIVENESS_RANK:
					ActivenessRankPopupView rankPop = new ActivenessRankPopupView(main, main.vTitle);
					rankPop.show();
					break;

				case SYN_CHAT_RECORD:
		            // Syncs only after XMPP login has succeeded; otherwise it retries every 10
		            // seconds until it does.
		            if (LoginStatus.SUCCESS == LoginObservable.getInstance().getCurStatus()) {
		                main.synChatRecord();
		            } else {
		                sendEmptyMessageDelayed(SYN_CHAT_RECORD, 10000);
		            }
					break;
				case 999:
				    // Dismisses the loading window, then follows the same sync-or-retry rule as
				    // SYN_CHAT_RECORD.
				    if(main.mLoading != null)main.mLoading.dismiss();
		            if (LoginStatus.SUCCESS == LoginObservable.getInstance().getCurStatus()) {
		                main.synChatRecord();
		            } else {
		                sendEmptyMessageDelayed(SYN_CHAT_RECORD, 10000);
		            }
				    break;
				}
		    }
		}
	}
	
}
