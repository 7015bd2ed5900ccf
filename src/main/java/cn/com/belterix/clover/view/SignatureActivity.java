/*
 * Shows one user's profile, chosen by the "key_user_center_id" extra, and lets the viewer chat,
 * add or delete the friend, call or text them, or edit their own signature and cover. onCreate
 * checks the id and sets the layout; initView then wires the listeners and starts FindProfileTask,
 * whose listener fills the views and decides which actions appear from role, friend status,
 * relation and app mode. The add and delete tasks record outcomes in returnResult, resultCode,
 * extras and contacts_change. doFinish turns these into an activity result and an observer
 * broadcast when the user leaves by the back key or the header. onResume refreshes the signature,
 * avatar and cover each time the screen comes back.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ProfileHonourModle;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.SimUtils;
import cn.com.belterix.clover.widget.BottomDeletePopupWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TextProgressBar;
import cn.com.belterix.lechat.core.service.ContactService;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for the header back view. Its onClick switch handles that view
 * plus the ids ll_delete_friend and ll_cancel.
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener {

	@Bind(R.id.settings_profiles_user_name) TextView userNameTextView;
	@Bind(R.id.settings_profiles_send_bt) Button sendMesbButton;
	@Bind(R.id.level_bar) TextProgressBar levelBar;
	@Bind(R.id.school_tv) TextView schoolNameTv;
	@Bind(R.id.send_sms_iv) ImageView ivSendSMS;
	@Bind(R.id.profile_im4) ImageView imageView4;
	@Bind(R.id.user_avatar) ImageView userAvatar;
	@Bind(R.id.view_settings_telephone_ll) LinearLayout telephoneLinearLayout;
	@Bind(R.id.scrollContainer) ScrollView scroller;
	@Bind(R.id.view_settings_profiles_room_ll) LinearLayout personalRoomLayout;
	@Bind(R.id.iv_level) ImageView ivLevel;
	@Bind(R.id.profile_nopower_tv) TextView noPowerTextView;
	@Bind(R.id.background_img) ImageView backgroundImage;
	@Bind(R.id.profile_im1) ImageView imageView1;
	@Bind(R.id.profile_im3) ImageView imageView3;
	@Bind(R.id.level_score) TextView scoreTextView;
	@Bind(R.id.iv_signature_arrow) ImageView ivSignature;
	@Bind(R.id.profile_power_lin) LinearLayout powerLinearLayout;
	@Bind(R.id.level_linearlayout) LinearLayout level_ll;
	@Bind(R.id.view_settings_profiles_room_tv) TextView personalRoomtTextView;
	@Bind(R.id.default_honour_text) TextView defaultHonourText;
	@Bind(R.id.setttings_profiles_sign_tv) TextView signTextView;
	@Bind(R.id.loading) ImageView loading;
	@Bind(R.id.profile_im2) ImageView imageView2;
	@Bind(R.id.profile_im5) ImageView imageView5;
	@Bind(R.id.level_level) TextView levelTextView;
	@Bind(R.id.view_settings_signature_ll) LinearLayout llSettingSignature;
	@Bind(R.id.call_telephone_iv) ImageView ivCallTelephone;
	@Bind(R.id.settings_profiles_class_tv) TextView classNameTextView;
	@Bind(R.id.honor_new_linearlayout) LinearLayout honorLinearLayout;
	@Bind(R.id.setttings_profiles_telephone_tv) TextView telephoneTextView;
	
	/**
	 * NAME and CONTACT are the intent extra keys that initView reads.
	 */
	public static String ROLE = "role";
	public static String NAME = "name";
	public static String CONTACT = "contact";
	
	public static int ADD_FRIEND_FORRESULT = 0;
	public static int AGREE_FRIEND_FORRESULT = 1;
	
	/**
	 * These are the what-codes MHandler maps to feedback. Success also resets the send button's
	 * label.
	 */
	private static final int VIEW_APPLE_AGREEN_SUCCESS = 3;
	private static final int VIEW_APPLE_AGREEN_FAIL = 4;
	private static final int VIEW_APPLE_AGREEN_EXPCETION = 5;

	HeaderView headerView;
	String name;
	String role;
	String suid;
	LoadingWindow loadingWindow;
	private BottomDeletePopupWindow window;
	/**
	 * Both flags start true and only drop to false, either on an unsuccessful profile result or on
	 * a per-section error. The room and honour click listeners read them, so both sections are
	 * clickable until the profile arrives.
	 */
	private Boolean hasRoomPower = true;
	private Boolean hasHonourPower = true;
	/**
	 * Holds the five honour icon slots in order imageView1 to imageView5. Index i of the
	 * decoration list picks slot i, which caps the icons shown at five.
	 */
	List<ImageView> imageViews = new ArrayList<ImageView>();
	private boolean isContact = false;
	
	/**
	 * Also used by scrollChild to post a delayed scroll.
	 */
	private MHandler handler = new MHandler(this);
	
	private Animation animLoading;
	private DbUtils db;


	/**
	 * A static nested Handler with only a WeakReference, so queued messages do not keep the
	 * activity itself reachable.
	 */
	private static class MHandler extends Handler{
		
		@SuppressWarnings("unused")
		WeakReference<SignatureActivity> reference;
		public MHandler(SignatureActivity activity) {
			reference = new WeakReference<SignatureActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// Whatever the message, any open loading window is dismissed first, and then the
			// outcome is shown.
			SignatureActivity activity = reference.get();
			if (activity.loadingWindow != null) {
				activity.loadingWindow.dismiss();
			}
			switch (msg.what) {
			case VIEW_APPLE_AGREEN_SUCCESS:
				activity.sendMesbButton.setText(activity.getString(R.string.settings_profiles_send));
				FoxToast.showToast(activity, activity.getResources().getString(R.string.view_contacts_add_success), 0);
				break;
			case VIEW_APPLE_AGREEN_FAIL:
				FoxToast.showToast(activity, activity.getResources().getString(R.string.fail_msg), 0);
				break;
			case VIEW_APPLE_AGREEN_EXPCETION:
				FoxToast.showWarning(activity, activity.getResources().getString(R.string.ex_network_error), 0);
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	private BaseTask<Void, cn.com.belterix.clover.entity.Result> addFriendTask;
	private BaseTask<Void, cn.com.belterix.clover.entity.Result> deleteFriendTask;
	
	private Bundle extras;
	/**
	 * The add and delete success callbacks set these. doFinish calls setResult only when
	 * returnResult is true, and it attaches extras only if they are non-null.
	 */
	private boolean returnResult;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	private int resultCode;
	private ContactService contactService;
	private AppContext appContext;
	
	/**
	 * @Description: 联系人变化
	 */
	private boolean contacts_change = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_setting_signature);
		appContext = AppContext.getInstance();
		contactService = (ContactService) BeanFactoryProxy.getBean("contactService");
		animLoading = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		
		// A null, "10" or "0" id closes the screen at once. Nothing after this point runs for such
		// ids.
		suid = getIntent().getStringExtra("key_user_center_id");
		if (suid == null || suid.equals("10") || suid.equals("0")) {
			finish();
			return;
		}
		if ("system".equals(role)) {
			sendMes();
		}
		// initView must run before the listeners below. It assigns httpUtils, which the avatar
		// click reads, and name, which the signature click compares.
		initView(savedInstanceState);
		userAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The large image URL and the thumbnail URL are both built from the current host
				// and suid. The thumbnail's width and height both come from the user_face_size
				// dimension.
				String url = Constants.buildBigAvatarUrl(httpUtils.getHost(),suid);
				GalleryParam param = new GalleryParam();
				String thumbUrl = Constants.buildAvatarUrl(httpUtils.getHost(), suid);
				param.setThumbUrl(thumbUrl);
				int size = getResources().getDimensionPixelSize(R.dimen.user_face_size);
				param.setWidth(size);
				param.setHeight(size);
				param.setUrl(url);
				param.setCacheAble(false);
				UIhelper.showPicInGallery(SignatureActivity.this, GalleryType.tweetImages.getType(), 0, param);
			}
		});
		// One's own cover opens the choice of background; onResume loads the new cover.
		if (appContext.getHost().getId().equals(suid)) {
			backgroundImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SignatureActivity.this, ChangeBackgroudActivity.class));
				}
			});
		}
		
		//设置信息
		llSettingSignature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Editing is offered only when the viewer is authorised and the displayed name
				// equals the logged-in user's name. The editor receives the current status as
				// "def_sign". An unauthorised viewer gets the join-class dialog instead. An
				// authorised viewer on someone else's profile gets no action.
				if(isAuth() && name.equals(appContext.getHost().getName())) {
					Intent intent = new Intent(SignatureActivity.this, PublishSignActivity.class);
					intent.putExtra("def_sign", appContext.getHost().getStatus());
					startActivity(intent);
				}
				else if(!isAuth()) {
					UIhelper.showJoinClassDialog(SignatureActivity.this, null);
				}
			}
			
		});
	}
	
	/**
	 * 是否有权限
	 */
	private boolean isAuth() {
		// True when either the operator check or the teacher-account check passes.
		return appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount();
	}
	
	/**
	 * Example: after a successful add, returnResult is true and extras holds key_user_center_id,
	 * so the caller gets RESULT_OK with that id. After a delete, contacts_change is also set, so a
	 * message with what 32768 and suid as obj goes to the observers before finish.
	 */
	private void doFinish() {
		if(returnResult) {
    		if (extras != null) {
    			// The launching intent is reused as result data. The caller therefore gets back
    			// its own extras merged with the new ones.
    			Intent data = getIntent();
    			setResult(resultCode, data.putExtras(extras));
    		}
    		else {
    			setResult(resultCode);
    		}
		}
		if(contacts_change) {
			Message newMsg = Message.obtain();
			newMsg.obj = suid;
			newMsg.what = 32768;
			MsgObservable.getInstance().notifyMsgObservers(newMsg);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true), so doFinish posts any result before closing.
		// Every other key goes to the default handling.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doFinish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Compares by display name, not id. On one's own profile the arrow shows, and the host's
		// cached status is re-read on every return so the text follows it. An empty status shows
		// the edit hint instead.
		if(name.equals(appContext.getHost().getName())) {
			ivSignature.setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(appContext.getHost().getStatus())) {
				signTextView.setTextColor(getResources().getColor(R.color.main_text));
				signTextView.setText(appContext.getHost().getStatus());
			}
			else {
				signTextView.setText(R.string.edit_signature_tips);
			}
		}
		else {
			ivSignature.setVisibility(View.GONE);
		}
		String avatarUrl = Constants.buildAvatarUrl(httpUtils.getHost(), suid);
		// The avatar's disk cache entry is removed before display, so the image is fetched again
		// each time the screen resumes. The cover is stored as suid + ".png" under the origin
		// picture path.
		bitmapManager.removeDiskCache(avatarUrl);
		bitmapManager.displayAvatarImage(avatarUrl, userAvatar);
		bitmapManager.loadFrontCover(Constants.buildLoadBgViewUrl(httpUtils.getHost(), suid),
				Constants.buildOriginPicturePath(),suid+".png", backgroundImage);
	}
	private void initView(Bundle savedInstanceState) {
		// A missing name becomes an empty string so the later name.equals calls do not throw.
		name = getIntent().getStringExtra(NAME);
		if (name == null) {
			name = "";
		} else {
			userNameTextView.setText(name);
		}
		// The CONTACT extra counts only when the profile is not the logged-in user's own.
		isContact = getIntent().getBooleanExtra(CONTACT, false) && !appContext.getHost().getId().equals(suid);
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.settings_profiles_title);
		headerView.getRivBack().setOnClickListener(this);
		
		// 显示荣誉图标的View集合
		imageViews.add(imageView1);
		imageViews.add(imageView2);
		imageViews.add(imageView3);
		imageViews.add(imageView4);
		imageViews.add(imageView5);
		
		// Starts the profile request. Note that its listener uses bitmapManager and httpUtils,
		// which are only assigned after this call.
		initTask();
		
		bitmapManager = new BitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		honorLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasHonourPower){
				Intent intent = new Intent();
					intent.putExtra("key_user_center_id", suid);
					intent.setClass(SignatureActivity.this, HonourWallActivity.class);
					startActivity(intent);
				}
			}
		});
		
		personalRoomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasRoomPower) {
					UIhelper.toUserCenter(SignatureActivity.this, suid, role, name);
				}
			}
		});
		
		FrameLayout layout_parent = (FrameLayout) findViewById(R.id.layout_parent);
		// The delete popup exists only outside notice mode. Every use of window checks it for
		// null.
		if(!appContext.isNoticeVersion())window = new BottomDeletePopupWindow(this, layout_parent);
		
		// db is used only by deleteFriend's background work, to remove the local contact row.
		db = DbManager.getCloverDbUtils(this);

		
	}
	
	/**
	 * @Description: 打开与该用户的聊天界面
	 */
	private void sendMes() {
		// Opens the chat with this user and then finishes the profile screen, so leaving the chat
		// does not return here. Any exception is only printed.
		try {
			Intent intent = new Intent(SignatureActivity.this,
					FleafChatView.class);
			intent.putExtra("key_contact_id", suid);
			if ("10".equals(suid)) {
				intent.putExtra("key_contact_name", "系统管理员");
			} else {
				intent.putExtra("key_contact_name", userNameTextView.getText().toString());
			}

			startActivity(intent);
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * @Description: 版本为notice；角色不是老师、当前用户是老师
	 */
	private boolean isNoticeVersion(String role) {
		// Differs from appContext.isNoticeVersion(). All three conditions must hold. Example: a
		// teacher viewing a student while the "fleaf_version" preference is "notice" gets true, so
		// adding a friend skips the note dialog.
		return !"teacher".equals(role) && appContext.getHost().isTeacher() &&
				"notice".equals(AppContext.getSharedPreferenceUtils().getString("fleaf_version"));
	}
	
	private void scrollChild() {
		// Runs only when the send button is visible. Example: content 1500 px tall in a 1200 px
		// scroller scrolls to 300, which brings the bottom into view. If the content fits, diff is
		// zero or less and nothing moves.
		if (sendMesbButton.getVisibility() == View.VISIBLE) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					View child = scroller.getChildAt(0);
					int childH = child.getHeight();
					int my = scroller.getHeight();
					int diff = childH - my;
					if (diff > 0) {
						scroller.scrollTo(0, diff);
					}
				}
			}, 100);
		}
	}

	private void initTask() {
		// The spinner stays until stopAnimotion runs in either callback. deleteFriend calls
		// initTask again to reload the profile.
		loading.setVisibility(View.VISIBLE);
		loading.startAnimation(animLoading);
		FindProfileTask task = (FindProfileTask) TaskFactory.getTaskInstance(SignatureActivity.this, TaskFactory.TASK_FIND_PROFILE);
		task.setTaskListener(taskListener);
		task.execute(suid);
	}
	
	private BaseTask.TaskListener<ProfileModle> taskListener = new BaseTask.TaskListener<ProfileModle>() {

		@Override
		public void onSucess(ProfileModle result) {
			stopAnimotion();
			if (result != null) {

				if (!result.isSuccess()) {
					FoxToast.showToast(SignatureActivity.this, result.getMessage(), 0);
					hasRoomPower = false;
					hasHonourPower = false;
				}
				else {
					if (result.getName() != null) {
						name = result.getName();
					}
					role = result.getRole();
					if(!"parent".equals(role)){
						honorLinearLayout.setVisibility(View.VISIBLE);
					}
					// The chat button shows when there is a relation or contact, notice mode is
					// off or personal replies are allowed, and the profile is not one's own.
					// Otherwise, with no relation and notice mode off, friend status "0" shows a
					// disabled waiting label and any other status hides the button.
					if((result.isRelativeStatus() || isContact) && (!appContext.isNoticeVersion() || appContext.hasPersonReply()) && !result.getId().equals(appContext.getHost().getId())){
						sendMesbButton.setVisibility(View.VISIBLE);
						sendMesbButton.setOnClickListener(new SendClickListener(result.getFriendStatus(), result.isRelativeStatus()));
					}else if(!result.isRelativeStatus() && !appContext.isNoticeVersion()){
						
							if ("0".equals(result.getFriendStatus())) {
								sendMesbButton.setVisibility(View.VISIBLE);
								sendMesbButton.setText(R.string.waitingconfirm);
								sendMesbButton.setEnabled(false);
							}else{
								sendMesbButton.setVisibility(View.GONE);
							}
					}
					// Friend status "1" turns the header action into "more", which opens the
					// delete popup. A null status offers "add friend" instead. Parent viewers and
					// notice mode get neither, and parent profiles cannot be added.
					if ("1".equals(result.getFriendStatus()) && !result.getId().equals(appContext.getHost().getId()) && !"parent".equals(appContext.getHostRole()) && !appContext.isNoticeVersion()) {
						//已经是好友，显示'更多'按钮
						headerView.getOperateTextView().setVisibility(View.VISIBLE);
						headerView.getOperateTextView().setText(R.string.opmore);
						headerView.getOperateTextView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(window != null) window.show();
							}
						});
						
					}
					else if(!"parent".equals(appContext.getHostRole())&&!"parent".equals(role) && result.getFriendStatus()==null  && !appContext.isNoticeVersion()){
						//非好友，可添加请求
						headerView.getOperateTextView().setVisibility(View.VISIBLE);
						headerView.getOperateTextView().setText(R.string.addnewfriends);
						headerView.getOperateTextView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// In the usual case a dialog asks for a note. Under the notice
								// conditions the request is sent at once with an empty note,
								// behind a loading window anchored on v.
								if (!isNoticeVersion(role))
									createConfirmDialog(v, suid);
								else {
									loadingWindow = new LoadingWindow(SignatureActivity.this, v);
									loadingWindow.show();
									postAddfriend(suid, "");
								}

							}
						});
					}
				
					if ("teacher".equals(result.getRole())) {
						Drawable d = getResources().getDrawable(R.drawable.icon_role_teacher);
						userNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
						level_ll.setVisibility(View.VISIBLE);
						scoreTextView.setVisibility(View.VISIBLE);
						ivLevel.setVisibility(View.VISIBLE);
						scoreTextView.setText(getString(R.string.level_score) + result.getCreditGet());
					} else if ("student".equals(result.getRole())) {
						Drawable d = getResources().getDrawable(R.drawable.icon_role_student);
						userNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
						level_ll.setVisibility(View.VISIBLE);
						levelTextView.setVisibility(View.VISIBLE);
						levelTextView.setText("LV." + result.getCreditLevel());
						levelBar.setVisibility(View.VISIBLE);
						
						// Both credit strings must hold integers, since parseInt throws otherwise.
						// Example: get "30" and last "20" give max 50, progress 30 and the text
						// "30/50".
						int get = Integer.parseInt(result.getCreditGet());
						int last = Integer.parseInt(result.getCreditLast());
						int total = get + last;
						levelBar.setMax(total);
						levelBar.setProgress(get);
						levelBar.setText(get + "/" + total, Gravity.CENTER);
					} else if ("parent".equals(result.getRole())) {
						Drawable d = getResources().getDrawable(R.drawable.icon_role_parent);
						userNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
					}
					if(!StringUtils.isEmpty(result.getClassNames()))classNameTextView.setText(result.getClassNames()); else classNameTextView.setText(getString(R.string.default_class_name_text));
					if(!StringUtils.isEmpty(result.getSchoolName()))schoolNameTv.setText(result.getSchoolName());
					userNameTextView.setText(result.getName());
					
					personalRoomtTextView.setText(result.getFeed());
					if(!StringUtils.isEmpty(result.getStatus())) {
						signTextView.setText(result.getStatus());
						// On one's own profile the host's cached status is updated from the
						// server, so onResume shows the same text.
						if(name.equals(appContext.getHost().getName())) {
							appContext.getHost().setStatus(result.getStatus());
						}
					}
					else {
						if(name.equals(appContext.getHost().getName())) {
							signTextView.setText(R.string.edit_signature_tips);
						}
						else {
							signTextView.setText(R.string.view_settings_signature_nodata);
						}
					}
					
					// A feed error replaces the room text and blocks the room click. A decoration
					// error hides the icons, shows the no-power text and blocks the honour wall.
					if (result.getFeedError()) {
						personalRoomtTextView.setText(R.string.settings_profiles_nopower);
						hasRoomPower = false;
					}
					if (result.getDecorationError()) {
						hasHonourPower = false;
						noPowerTextView.setVisibility(View.VISIBLE);
						powerLinearLayout.setVisibility(View.GONE);
					} else {
						List<ProfileHonourModle> list = result.getDecoration();
						if (!CollectionUtils.isEmpty(list)) {
							// Takes list items in order into the matching slots, stopping at five.
							// A shorter list leaves the remaining slots untouched.
							for (int i = 0; i < list.size() && i < 5; i++) {
								ProfileHonourModle honourModle = list.get(i);
								setIcon(honourModle.getImg(), honourModle.getImg(), imageViews.get(i));
							}
						} else {
							defaultHonourText.setVisibility(View.VISIBLE);
						}
					}
				
                   // The phone row appears only when there is a relation and the host is a
                   // teacher. hasTelephone and telephone are captured by both click listeners
                   // below.
                   if(result.isRelativeStatus() && appContext.getHost().isTeacher()){
                	   telephoneLinearLayout.setVisibility(View.VISIBLE);
                	   String telephone = result.getMobile();
                	   boolean hasTelephone = StringUtils.isEmpty(telephone) ? false : true;
                	   if(hasTelephone)  telephoneTextView.setText(telephone);
                	   ivCallTelephone.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(hasTelephone){
			                	   // Both the call and SMS actions check that a SIM is usable
			                	   // first. ACTION_DIAL only opens the dialer with the number; it
			                	   // does not place the call.
			                	   boolean isSimCanUse = SimUtils.isCanUseSim(SignatureActivity.this);
			                	   if(isSimCanUse){
					                	startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telephone)));
					                }else{
					                	FoxToast.showWarning(SignatureActivity.this, getString(R.string.warn_simcard_not_available), Toast.LENGTH_SHORT);
					                }
			                   }else{
			                		FoxToast.showWarning(SignatureActivity.this, getString(R.string.warn_telephone_number_not_found), Toast.LENGTH_SHORT);
			                   }
						}
					});
                	   
                	   ivSendSMS.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(hasTelephone){
								 	boolean isSimCanUse = SimUtils.isCanUseSim(SignatureActivity.this);
				                	if(isSimCanUse){
					                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"+telephone));         
					                    intent.putExtra("address", telephone);
					            		intent.putExtra("sms_body", "");
					            		intent.setType("vnd.android-dir/mms-sms");
					            		startActivity(intent);
				                	}else{
				                		FoxToast.showWarning(SignatureActivity.this, getString(R.string.warn_simcard_not_available),Toast.LENGTH_SHORT);
				                	}
							}else{
			                		FoxToast.showWarning(SignatureActivity.this, getString(R.string.warn_telephone_number_not_found), Toast.LENGTH_SHORT);
			                }
							
						}
					});
                   }
					// Runs after the views are filled so the measured heights include the new
					// content.
					scrollChild();
				}
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			stopAnimotion();
			// Shows the message of the exception's cause; the spinner has already been stopped.
			FoxToast.showWarning(SignatureActivity.this, exception.getCause().getMessage(), 0);
		}
	};
	
	/**
	 * Stores the friend and relation status, but a click only opens the chat through sendMes.
	 */
	private class SendClickListener implements View.OnClickListener{
		
		private String friendStatus;
		private boolean relativeStatus;
		
		public SendClickListener(String friendStatus, boolean relativeStatus){
			this.friendStatus = friendStatus;
			this.relativeStatus = relativeStatus;
		}

		@Override
		public void onClick(View v) {
			sendMes();
		}
		
	}

	private void postAddfriend(final String friendUid, final String script) {
		// A request still running is cancelled before a new task replaces it, so only one add task
		// is tracked at a time.
		if (addFriendTask != null && addFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
			addFriendTask.cancel(true);
		}
		addFriendTask = new BaseTask<Void, cn.com.belterix.clover.entity.Result>() {

			@Override
			protected cn.com.belterix.clover.entity.Result doInBackground(Void... params) {
				cn.com.belterix.clover.entity.Result data = null;
				try {
					data = contactService.postFriendApply(friendUid, script);
				} catch (Exception e) {
					// On failure the exception is passed to publishProgress and data stays null.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}

		};
		addFriendTask.setTaskListener(new BaseTask.TaskListener<cn.com.belterix.clover.entity.Result>() {

			@Override
			public void onSucess(cn.com.belterix.clover.entity.Result result) {
				loadingWindow.dismiss();
				// On success, the caller gets RESULT_OK with the id on exit, and the add action is
				// hidden. If the send button was hidden, it now shows the waiting label. The toast
				// text depends on isNoticeVersion(role).
				if (result != null && result.isSuccess()) {
					returnResult = true;
					resultCode = RESULT_OK;
					SignatureActivity.this.extras = new Bundle();
					extras.putString("key_user_center_id", suid);
					headerView.getOperateTextView().setVisibility(View.INVISIBLE);
					if(sendMesbButton.getVisibility() == View.GONE){
						sendMesbButton.setText(getString(R.string.waitingconfirm));
						sendMesbButton.setVisibility(View.VISIBLE);
					}
					if (isNoticeVersion(role))
						FoxToast.showToast(getApplicationContext(), R.string.view_contacts_add_success, 0);
					else
						FoxToast.showToast(getApplicationContext(), result.getMessage(), 0);
				} else {
					if (result != null && !StringUtils.isEmpty(result.getMessage())) {
						FoxToast.showException(getApplicationContext(), result.getMessage(), 0);
					} else {
						FoxToast.showException(getApplicationContext(), R.string.fail_msg, 0);
					}
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loadingWindow.dismiss();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);

			}
		});
		addFriendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * @Description: 删除好友
	 */
	private void deleteFriend() {
		if (deleteFriendTask != null && deleteFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteFriendTask.cancel(true);
		}
		deleteFriendTask = new BaseTask<Void, cn.com.belterix.clover.entity.Result>() {

			@Override
			protected cn.com.belterix.clover.entity.Result doInBackground(Void... params) {
				cn.com.belterix.clover.entity.Result data = null;
				try {
					// Only when the server reports success is the local contact row deleted and
					// the in-memory contact list emptied.
					data = contactService.removeFriend(suid);
					if(data.isSuccess()) {
						DBContactsHelper.getInstance().delete(db, suid);
						List<ContactItem> contacts = AppContext.getInstance().getContactItemlist();
						if(contacts !=null){
							contacts.clear();
						}
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}

		};
		deleteFriendTask.setTaskListener(new BaseTask.TaskListener<cn.com.belterix.clover.entity.Result>() {

			@Override
			public void onSucess(cn.com.belterix.clover.entity.Result result) {
				
				if (result != null && result.isSuccess()) {
					contacts_change = true;
					// A result is returned only when the screen was started with the action
					// "requst_result", and it then also carries deleteAction true. initTask
					// reloads the profile either way.
					if ("requst_result".equals(getIntent().getAction())) {
						returnResult = true;
						resultCode = RESULT_OK;
						Bundle extra = new Bundle();
						extra.putString("key_user_center_id", suid);
						extra.putBoolean("deleteAction", true);
						SignatureActivity.this.extras = extra;
					}
					initTask();
				
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);

			}
		});
		deleteFriendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void createConfirmDialog(final View v, final String friendUid) {
		final FoxConfirmDialog dialogConfirm = new FoxConfirmDialog(this, R.string.confirmapplyTitle,R.string.confirmapplyMessage);

		final EditText et = dialogConfirm.setEditTextVisbile();
		dialogConfirm.setTextViewContentMinLines(2);
		dialogConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// A note longer than 20 characters after trimming shows a warning and shows the
				// dialog again. Otherwise the dialog hides, a loading window appears and the
				// trimmed note is sent.
				if (et.getText().toString().trim().length() > 20) {
					FoxToast.showWarning(SignatureActivity.this, getString(R.string.confirmapplyWarning), 1000);
					dialogConfirm.show();
				} else {
					dialogConfirm.hide();
					loadingWindow = new LoadingWindow(SignatureActivity.this, v);
					loadingWindow.show();
					postAddfriend(friendUid, et.getText().toString().trim());
				}
			}

		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogConfirm.hide();
			}
		}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.sys_delete_cancel);

		dialogConfirm.show();
	}
	
	private void stopAnimotion() {
		// Acts only while the spinner is visible, so a second call does nothing.
		if (loading.getVisibility() == View.VISIBLE) {
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * The icon is looked up in the assets by picId first. A null bitmap or an IOException falls
	 * back to loading host + "/static/images/honor/" + picId.
	 */
	private void setIcon(final String picId, final String picName, final ImageView im) {
		try {
			Bitmap assetBmp = BitmapUtils.loadBitmapFromAssets(appContext, picId);
			if (assetBmp == null) {
				bitmapManager.displayImage(httpUtils.getHost() + "/static/images/honor/" + picId, im);
			} else {
				im.setImageBitmap(assetBmp);
			}
		} catch (IOException e) {
			bitmapManager.displayImage(httpUtils.getHost() + "/static/images/honor/" + picId, im);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.widget_header_back:
			doFinish();
			break;
		// Hides the popup, asks for confirmation, and calls deleteFriend only when the positive
		// button is pressed.
		case R.id.ll_delete_friend:
			if(window != null) window.hide();
			final FoxConfirmDialog foxDialog = new FoxConfirmDialog(this,getString(R.string.notice_msg), getString(R.string.delete_friend_confirm));
			foxDialog.setCanceledOnTouchOutside(true);
			foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteFriend();
				}
				
			});
			foxDialog.setPositiveButtonText(R.string.confirm);
			foxDialog.setNegativeButtonText(R.string.cancel);
			foxDialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					foxDialog.dismiss();
				}
				
			});
			foxDialog.show();
			break;
		case R.id.ll_cancel:
			if(window != null) window.hide();
			break;
		}
	}
}
