/*
 * Shows a chat contact's profile screen and, in the nested ChatListFragment, the stored chat
 * record with that contact or group, including search, server sync, voice playback and file
 * download. The activity reads name and uid from the intent, loads the avatar and a profile that
 * decides whether a friend request is offered, and pushes child fragments for the record and the
 * chat files. ChatListFragment pages messages around a timestamp from the local XmppDbTool store,
 * merges server history into that store before refreshing, and turns downloader status callbacks
 * into handler messages that play audio, move progress bars and show errors. ChatSearchAdapter
 * renders the hits for the search fragment that ChatListFragment opens.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.adapter.ChatAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.GroupAlbumExtra;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.XmppBean;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.download.DownLoaderProxy;
import cn.com.belterix.clover.utils.download.DownLoaderProxy.DownloadObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.AddfriendsView.ApplyResult;
import cn.com.belterix.clover.view.fragment.ChatFilesFragment;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.view.fragment.SearchListFragment;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.lidroid.xutils.db.DbManager;
import com.sslcs.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.OkRequest;
import http.request.PostRequestBuilder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Response;

/**
 * Observes MsgObservable from onCreate until onDestroy; update finishes the activity on message
 * code 32768.
 */
public class PersonalInfoActivity extends BaseActivity implements OnClickListener,Observer{

	private String name;
	/**
	 * Both come from the extras key_username and key_uid. A null or empty uid skips the avatar,
	 * the profile load and the click on personalV.
	 */
	private String uid;
	@Bind(R.id.userAvatarIv)ImageView userAvatarIv;
	@Bind(R.id.personalNameTv)TextView personalNameTv;
	@Bind(R.id.chatRecordTv)View chatRecordTv;
	@Bind(R.id.signatureTv)TextView signatureTv;
	@Bind(R.id.addFriendBtn)Button addFrBtn;
	@Bind(R.id.header_title)TextView titleTv;
	@Bind(R.id.chatFilesTv)TextView chatFilesTv;

	@Bind(R.id.ll)View personalV;
	@Bind(R.id.header_back)View vBack;
	
	private AppContext appContext = AppContext.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The observer is added before super.onCreate and removed in onDestroy, so the add and
		// delete calls stay paired.
		MsgObservable.getInstance().addObserver(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		vBack.setOnClickListener(this);
		chatRecordTv.setOnClickListener(this);
		chatFilesTv.setOnClickListener(this);
		this.titleTv.setText(R.string.chat_setting);
		Bundle extra = getIntent().getExtras();
		if(extra!=null){
			name=extra.getString("key_username");
			uid=extra.getString("key_uid");
		}
		if(!TextUtils.isEmpty(name)){
			this.personalNameTv.setText(name);
		}
		// Only with a uid does personalV become clickable (it opens the signature screen), the
		// round avatar load from the uid start, and the profile request run.
		if(!TextUtils.isEmpty(uid)){
			personalV.setOnClickListener(this);
			BitmapManager bmanager = AppContext.getInstance().getBitmapManager();
			bmanager.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), userAvatarIv, -1);
			loadStatus();
		}
	}

	private void loadStatus() {
		// The task is run with uid, and its listener fills in the add-friend button and the
		// signature.
		final FindProfileTask task=(FindProfileTask) TaskFactory.getTaskInstance(this, TaskFactory.TASK_FIND_PROFILE);
		task.setTaskListener(new BaseTask.TaskListener<ProfileModle>(){
			@Override
			public void onSucess(ProfileModle result) {
				// The add-friend button appears only when all five hold: the host's role is not
				// "parent", the profile has no friend status, the app is not the notice version,
				// the profile's role is not "parent", and uid is not "10". In any other case the
				// button keeps its layout state and gets no click listener.
				if(!"parent".equals(appContext.getHostRole())
						&& result.getFriendStatus() == null
						&& (!appContext.isNoticeVersion())
						&& !"parent".equals(result.getRole())
						&& !"10".equals(uid)
						){
					addFrBtn.setVisibility(View.VISIBLE);
					addFrBtn.setOnClickListener(PersonalInfoActivity.this);
				}
				
				// An empty status leaves the signature text as it was.
				if(!TextUtils.isEmpty(result.getStatus())){
					signatureTv.setText(result.getStatus());
				}
			}

			// A failed profile load changes nothing on screen.
			@Override
			public void onFailed(AlbumConnectException exception) {
				
			}
			
		});
		task.execute(uid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the top fragment in fragment_container when there is one, and its
		// answer is returned. With no fragment, and for every key other than back, the activity
		// finishes through goBack and the event is consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if(f!=null){
				return f.onKeyDown(keyCode, event);
			}
		}
		goBack();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MsgObservable.getInstance().deleteObserver(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case matches a view given this listener; the addFriendBtn case fires only after
		// loadStatus has attached the listener.
		case R.id.ll:
			goToSignature();
			break;
		case R.id.chatFilesTv:
			gotoChatFiles();
			
			break;
		case R.id.chatRecordTv:
			goToChatList();
			
			break;
		case R.id.addFriendBtn:
			popDialog();
			break;
		case R.id.header_back:
			goBack();
			
			break;
		}
	}

	private void gotoChatFiles() {
		ChatFilesFragment fragment = new ChatFilesFragment();
		Bundle args = new Bundle();
		// ChatFilesFragment receives the contact uid under the key friendId.
		args.putString("friendId", uid);
		fragment.setArguments(args);
		UIhelper.addFragmentToStack(PersonalInfoActivity.this, fragment);
	}

	private void popDialog() {
		final FoxConfirmDialog mDialog = new FoxConfirmDialog(this, R.string.confirmapplyTitle, R.string.confirmapplyMessage);
		// The dialog's edit text holds the optional request note that becomes the script
		// parameter.
		final EditText et = mDialog.setEditTextVisbile();
		mDialog.setTextViewContentMinLines(2);
		mDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The note is checked after trimming. More than 20 characters shows a warning and
				// re-shows the dialog so the typed text is kept: 21 characters warns, while 20 are
				// posted.
				if(et.getText().toString().trim().length()>20){
					FoxToast.showWarning(PersonalInfoActivity.this, getString(R.string.confirmapplyWarning), 1000);
					mDialog.show();
				}else{
					mDialog.hide();
					postAddFriend(et.getText().toString().trim());
				}
			}
		})
		.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDialog.hide();
			}
		})
		.setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.sys_delete_cancel);
		mDialog.show();
	}
	/**
	 * Sends the friend request on a BaseTask. It POSTs the note as script, the host id as uid and
	 * the contact as fuid to the http host plus services/lexin/{hostId}/friend/{uid}/apply, then
	 * parses the reply into ApplyResult with Gson.
	 */
	private void postAddFriend(final String script) {
		BaseTask<Void,ApplyResult> mTask = new BaseTask<Void, AddfriendsView.ApplyResult>(){
				@Override
				protected ApplyResult doInBackground(Void... params) {
					Map<String, Object> map = new HashMap<String,Object>();
					map.put("script", script);
					map.put("uid", appContext.getHost().getId());
					map.put("fuid", uid);
					ApplyResult result = null;
					try {
						HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
						String url = httpUtils.formatUrl(
								new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/").append(appContext.getHost().getId()).append("/friend/").append(uid).append("/apply").toString(), null);
						String data = httpUtils.httpPostForString(PersonalInfoActivity.this, url,map,null);
						Gson gson = new Gson();
						result = gson.fromJson(data, ApplyResult.class);
					} catch (Exception e) {
					}
					// Any network or parse exception is caught without action, so result is null
					// in that case.
					return result;
				}
			};
			mTask.setFeedListener(new DefaultFeedListener(personalNameTv));
			mTask.setTaskListener(new BaseTask.TaskListener<ApplyResult>(){
				@Override
				public void onSucess(ApplyResult result) {
					// Only a successful reply shows the server message and hides the button, so
					// the request cannot be sent again from this screen.
					if(result.isSuccess()){
						FoxToast.showToast(appContext, result.getMessage(), Toast.LENGTH_SHORT);
						addFrBtn.setVisibility(View.GONE);
					}
				}
				@Override
				public void onFailed(AlbumConnectException exception) {
					
				}
			});
			mTask.execute();
	}
	
	private void goToChatList() {
		ChatListFragment f = new ChatListFragment();
		// The activity's own extras, including key_uid and key_username, become the fragment's
		// arguments unchanged.
		f.setArguments(getIntent().getExtras());
		UIhelper.addFragmentToStack(PersonalInfoActivity.this, f);
	}

	private void goBack() {
		// The result is always RESULT_OK before finishing, whichever path leads here.
		setResult(RESULT_OK);
		finish();
	}

	private void goToSignature() {
		Intent intent = new Intent(this,SignatureActivity.class);
		intent.putExtra(SignatureActivity.CONTACT, true);
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.NAME, name);
		// FLAG_ACTIVITY_FORWARD_RESULT passes any result SignatureActivity sets on to the activity
		// that started this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
	}

	/**
	 * Shows the message record of one friend (toId) or group (groupId) from the local store.
	 * Pull-to-refresh pages toward older messages and load-more pages toward newer ones. When
	 * opened from a search hit, the list starts at that message. The fragment also plays voice
	 * messages and opens or downloads file messages through DownLoaderProxy.
	 */
	public static class ChatListFragment extends ListFragment<ArrayList<XmppMsg>, XmppMsg> implements InputAcitonListener, DownloadObserver{
		@Bind(R.id.simple_header)View headerV;
		@Bind(R.id.header_back)View backTv;
		@Bind(R.id.header_operate)TextView operaTv;
		@Bind(R.id.header_title)TextView titleTv;
		@Bind(R.id.searchV)View searchV;
		@Bind(R.id.et_search_keyword)EditText etSearch;
		
		String toId;
		String userName;
		/**
		 * A non-null forumDTO means a group chat; groupId is derived from it, and otherwise the
		 * fragment works on the friend toId.
		 */
		ForumDTO forumDTO;
		
		/**
		 * The host id as a long, compared with ChatBean.fid to mark the host's own messages.
		 */
		long myId;
		String groupId;
		ChatAdapter mAdapter;
		/**
		 * The search hit used as the list's starting point. When it is set, the search bar is
		 * hidden and the hit is placed before the first page.
		 */
		XmppMsg searchMsg;
		List<XmppMsg> searchList = new ArrayList<XmppMsg>();
		XmppDbTool db;
		private BaseTask<Void,ArrayList<XmppMsg>> mTask;
		ServiceBuilder sb = new ServiceBuilder();
		/**
		 * List positions are shifted by this one header row: data index 4 sits at list position 5.
		 */
		private int headerCount = 1;
		ChatSearchAdapter searchAdapter;
		/**
		 * True until the first page is applied. It decides whether the search hit is inserted and
		 * whether the list scrolls to the newest row. A successful sync sets it back to true.
		 */
		boolean frist = true;		
		
		private MediaPlayer mediaPlayer;
		private View root;
		/**
		 * Cached height of a visible time mark, kept once it has been measured above 0.
		 */
		private int timeVisHeight;			
		
		/**
		 * The message last started by playAudio; it is stopped before another one plays.
		 */
		private XmppMsg preVoice ;
		private MHandler handler = new MHandler(this);
		/**
		 * Holds the fragment only weakly and drops messages once the fragment or its activity is
		 * gone. what 3 plays the audio at index arg1, 9 shows progress arg2 on index arg1, 7
		 * refreshes the adapter, and -1 shows obj as a warning.
		 */
		private static class MHandler extends WeakReferenceHandler<ChatListFragment> {
			public MHandler(ChatListFragment t) {
				super(t);
			}
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ChatListFragment ref =get();
				if(ref==null) return;
				Activity activity = ref.getActivity();
				if(ref.getActivity()==null) return;
				switch (msg.what) {
				case 3:
					ref.playAudio(msg.arg1);
					break;
				case 9:
					ref.uploadProgress(msg.arg1, msg.arg2);
					break;
				case 7:
					ref.mAdapter.notifyDataSetChanged();
					break;
				case -1:
					FoxToast.showWarning(activity, msg.obj.toString(), Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Error text goes through the handler, so the warning is shown in handleMessage and only
		 * while the activity exists.
		 */
		private void sendErrorMessage(String errorMsg){
			Message msg = new Message();
			msg.what = -1;
			msg.obj = errorMsg;
			handler.sendMessage(msg);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle extra = getArguments();
			if(extra!=null){
				toId = extra.getString("key_uid");
				userName = extra.getString("key_username");
				forumDTO = extra.getParcelable("data");
				if(forumDTO!=null){
					// ServiceBuilder turns the forum into the group id used for the database and
					// server queries.
					groupId = sb.getGroupId(forumDTO);
				}
				searchMsg = (XmppMsg) extra.getSerializable("search");
			}
			// Long.valueOf throws NumberFormatException if the host id is not numeric.
			myId = Long.valueOf(AppContext.getInstance().getHost().getId());
			sb.getAccountName();
		}
		
		@Override
		public View onCreateView(BaseFragment.BaseLayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			
			DownLoaderProxy.getDownloader(ChatListFragment.this.getActivity()).registerDownloadObserver(this);
			// The root view is kept across view re-creation. A kept root is detached from its old
			// parent before it is returned, because a view can have only one parent.
			if(root!=null){
				if (root.getParent() != null) {
		            ((ViewGroup)root.getParent()).removeAllViews();
		        }
			DownLoaderProxy.getDownloader(ChatListFragment.this.getActivity()).registerDownloadObserver(this);
			return root;
			}
		
			root = super.onCreateView(inflater, container, savedInstanceState);
			DownLoaderProxy.getDownloader(ChatListFragment.this.getActivity()).registerDownloadObserver(this);
			titleTv.setText(R.string.chat_record);
			operaTv.setText(R.string.sync);
			operaTv.setVisibility(View.VISIBLE);
			
			operaTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					roamingForSevenDays();
				}
			});
			
			backTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			// With no search hit, load-more is off and the search box opens the search dialog on
			// click instead of taking focus. With a hit, the whole search bar is hidden.
			if(searchMsg==null){
				mListView.disablePullLoad();
				etSearch.setFocusable(false);
				etSearch.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentActivity activity = ChatListFragment.this.getActivity();
						if(activity!=null){
							// showDialog runs only while the fragment is attached to an activity.
							showDialog();
						}
					}
				});
			}else{
				searchV.setVisibility(View.GONE);
			}
			return root;
		}
		
		LoadingWindow mLoading;
		private OkRequest<ChatListResult> request;
		private WebCallback<ChatListResult> callback;
		
		/**
		 * Requests the server history of this chat. type is group when groupId is set and friend
		 * otherwise, and the local groupId (which shadows the field) holds groupId or toId. The
		 * stored sync time under the key "<id>syncTime" is sent only when it is above 0, so the
		 * first sync sends none. A LoadingWindow covers the list until the callback succeeds or
		 * fails.
		 */
		final void roamingForSevenDays(){
			String type = groupId!=null?"group":"friend";
			String groupId = this.groupId!=null?this.groupId:toId;
			String url = new StringBuilder(String.valueOf(SettingManager.getBaseUrl())).append("services/lexin/im/").append(app.getHost().getId()).append("/")
					.append(type).append("/").append(groupId).append("/seven/history").toString();
			PostRequestBuilder<ChatListResult> builder = OkHttpUtils.post();
			long syncTime = app.getSettingManager().getLong(new StringBuilder(String.valueOf(groupId)).append("syncTime").toString());
			initCallback();
			if(mLoading == null){ 
				mLoading = new LoadingWindow(getActivity(),mListView);
			}
			mLoading.show();
			Map<String , String> params = new HashMap<>();
			if(syncTime>0){
				params.put("syncTime", String.valueOf(syncTime));
			}
			params.put("uid", AppContext.getInstance().getHost().getId());
			params.put("type", type);
			params.put("toId", groupId);
			// request is kept so that onDestroyView can cancel a sync still in flight.
			request = builder.url(url).addParams(params).callback(callback).build()
				.asynExecute();
		}
		
		/**
		 * Server reply for a sync: the history list plus thisSyncTime, which is stored for the
		 * next request.
		 */
		public class ChatListResult extends MsgResult{
			public List<ChatBean> list;
			long thisSyncTime;
		}
		
		private void initCallback() {
			// One callback is built and reused for every later sync.
			if(callback==null){
				callback = new WebCallback<ChatListResult>() {

					@Override
					public ChatListResult parseNetworkResponse(Response response) throws Exception {
						String json = response.body().source().readUtf8();
						Gson gson = new Gson();
						ChatListResult result = gson.fromJson(json, ChatListResult.class);
						// On success, thisSyncTime is saved under the same key that
						// roamingForSevenDays reads. The reply list is then merged with the local
						// conversation.
						if(result.isSuccess()){
							String tId = ChatListFragment.this.groupId!=null?ChatListFragment.this.groupId:ChatListFragment.this.toId;
							ChatListFragment.this.app.getSettingManager()
									.putConfig(new StringBuilder(String.valueOf(tId)).append("syncTime").toString(), result.thisSyncTime);
							List<XmppMsg> orgiMsgs = db.selectConversion(sb.buildFriendAccount(ChatListFragment.this.toId), ChatListFragment.this.groupId);
							List<XmppMsg> newMsgs = new ArrayList<>();
							List<XmppMsg> oldMsgs = new ArrayList<>();
							XmppBean xb;
							XmppMsg msg;
							XmppBeanBuilder builder = new XmppBeanBuilder();
							// A server message whose msg_id equals a local uuid gets only shield
							// status 0 and is queued for update; continue L moves to the next bean
							// without building a new row.
							L: for (ChatBean bean : result.list) {
								for (XmppMsg xmppMsg : orgiMsgs) {
									if(xmppMsg.getUuid().equals(bean.msg_id)){
										xmppMsg.setShieldStatus(0);
										oldMsgs.add(xmppMsg);
										continue L;
									}
								}
								msg = new XmppMsg();
								xb = null;
								if(!TextUtils.isEmpty(bean.msg)){
									String JsonMsg = bean.msg;
									// A msg containing "#$]true" carries a group part. The group
									// name is the text between "[#$#]" and "#$]", where end+5
									// skips the five-character marker, and only the text before
									// "[$#" is parsed as JSON. For example,
									// "J[$#x[#$#]Team#$]true" gives the group name "Team" and the
									// JSON "J".
									if(bean.msg.contains("#$]true")){
										msg.setGroupId(groupId);
										int start = bean.msg.indexOf("[$#");
										int end = bean.msg.indexOf("[#$#]");
										int gEnd = bean.msg.indexOf("#$]");
										msg.setGroupName(bean.msg.substring(end+5, gEnd));
										JsonMsg = bean.msg.substring(0,start);
									}
									// A bean whose JSON cannot be parsed is skipped, and an empty
									// msg leaves xb null, so that bean is skipped below as well.
									try {
										xb = builder.build(JsonMsg);
									} catch (JsonSyntaxException e ) {
										continue;
									}
								}
								if(xb==null){
									continue;
								}
								// scrq is in seconds, so it is multiplied by 1000 for Date's
								// milliseconds: 1,000 s becomes 1,000,000 ms.
								msg.setTranstime(new Date(bean.scrq*1000));
								msg.setMessage(xb.getMsg());
								msg.setUserid(sb.getAccountName());
								msg.setUuid(bean.msg_id);
								msg.setMessageType(xb.getT());
								msg.setXmppBean(xb);
								// Only message type 3 copies a size into the row's length.
								if(3 == xb.getT()){
									msg.setLength(xb.getSize());
								}
								// Own messages get type 1 and all others type 0; ChatSearchAdapter
								// labels type 1 with the string for "me".
								if(bean.fid==myId){
									msg.setType(1);
								}else{
									msg.setType(0);
								}
								// In a group, each row takes its sender's name and fid. In a
								// friend chat, every row takes the name from the arguments and the
								// account built from toId.
								if(groupId!=null){
									msg.setUserName(bean.name);
									msg.setFriendid(sb.buildFriendAccount(String.valueOf(bean.fid)));
								}else{
									msg.setUserName(userName);
									msg.setFriendid(sb.buildFriendAccount(toId));
								}
								// Rows created here are stored with shield status 3, unlike
								// matched local rows, which are set to 0.
								msg.setShieldStatus(3);
								newMsgs.add(msg);
							}
							// saveAll inserts only the new rows, and updateAll writes only the
							// shieldStatus column of the matched rows.
							if(newMsgs.size()>0){
								DbManager.getChatDbUtils(app).saveAll(newMsgs);
							}
							if(oldMsgs.size()>0){
								DbManager.getChatDbUtils(app).updateAll(oldMsgs, "shieldStatus");
							}
						}
						return result;
					}

					@Override
					public boolean onProgress(long total, long current) {
						return true;
					}

					@Override
					public void onSuccess(ChatListResult result) {
						mLoading.dismiss();
						if(result.isSuccess()){
							// frist is reset so that the refresh triggered on the list behaves
							// like a first load again.
							ChatListFragment.this.frist= true;
							ChatListFragment.this.mListView.startRefresh();
						}
					}

					@Override
					public void onFailure(Exception e) {
						mLoading.dismiss();
					}
				};
			}
		}	
		
		/**
		 * Opens a SearchListFragment that shares searchAdapter with this fragment. loadMessages
		 * fills that adapter when a query is submitted.
		 */
		public void showDialog(){
			searchAdapter = new ChatSearchAdapter(getActivity());
			fragment = new SearchListFragment<XmppMsg>(){

				@Override
				public void onQuerySubmit(String editable) {
					fragment.showNext();
					// A query loads with type 272 and no time, filtered by the submitted text, and
					// the result goes to searchList.
					loadMessages(272, editable, null);
				}
				
				@Override
				public void onDialogDismiss() {
					headerV.setVisibility(View.VISIBLE);
				}

				@Override
				public ArrayListAdapter<XmppMsg> getAdapter() {
					return searchAdapter;
				}
			};
			fragment.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// A tapped hit opens a new ChatListFragment with a copy of these arguments,
					// the hit under search, and forumDTO and toId when present.
					XmppMsg msg = (XmppMsg) parent.getAdapter().getItem(position);
					FragmentActivity activity = getActivity();
					if(activity!=null){
						ChatListFragment fragment = new ChatListFragment();
						fragment.setTargetFragment(ChatListFragment.this, 1);
						Bundle extra = new Bundle(getArguments());
						extra.putSerializable("search", msg);
						if(forumDTO!=null){
							extra.putParcelable("data", forumDTO);
						}
						if(toId!=null){
							extra.putString("key_uid", toId);
						}
						fragment.setArguments(extra);
						UIhelper.addFragmentToStack(activity, fragment);
					}
				}
			});
			fragment.setSync(false);
			// The header stays hidden while the search fragment is shown; onDialogDismiss shows it
			// again.
			headerV.setVisibility(View.GONE);
			UIhelper.addFragmentToStack(getActivity(), fragment);
		}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// The downloader observer is removed and any pending sync is cancelled when the view
			// goes away.
			DownLoaderProxy.getDownloader(ChatListFragment.this.getActivity()).deregisterDownloadObserver(this);
			if(request!=null){
				request.cancel();
			}
		}
		
		
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The player is stopped if it is playing and then released; any exception here is
			// ignored.
			if(mediaPlayer!=null){
				try {
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();
					}
					mediaPlayer.release();	
				} catch (Exception e) {}
			}
		}

		public SearchListFragment<XmppMsg> fragment;

		/**
		 * Reads one page from XmppDbTool on a BaseTask. Type 273 asks for messages before time (op
		 * "<") and any other type for messages after it (">"). A non-empty groupId selects the
		 * group query, and otherwise the friend account built from toId is used. A task still
		 * running is cancelled first so that only the latest request fills the list.
		 */
		final void loadMessages(final int type,final String search,final Date time){
			if(mTask!=null&&mTask.getStatus() == AsyncTask.Status.RUNNING){
				mTask.cancel(true);
			}
			mTask = new BaseTask<Void, ArrayList<XmppMsg>>() {
				@Override
				protected ArrayList<XmppMsg> doInBackground(Void... params) {
					if(db==null){
						db = XmppDbTool.getInstance(app);
					}
					List<XmppMsg> msgs = null;
					try {
						String op = type==273?"<":">";
						if(!TextUtils.isEmpty(groupId)){
							msgs = db.selectMsgRecord(groupId, null, search,op,time);
						}else{
							msgs = db.selectMsgRecord(null, sb.buildFriendAccount(toId),search,op,time);
						}
					} catch (Exception e) {
						// A query error is published as progress, and msgs stays null as the
						// result.
						publishProgress(new AlbumConnectException(e.getMessage()));
					}
					return (ArrayList<XmppMsg>) msgs;
				}
			};
			mTask.setTaskListener(new BaseTask.TaskListener<ArrayList<XmppMsg>>() {
				@Override
				public void onSucess(final ArrayList<XmppMsg> result) {
					// A non-empty search fills the search fragment and never touches datas or the
					// main list.
					if(!TextUtils.isEmpty(search)){//如果search不为空表示是搜索模式
						searchList.clear();
						if(result.size()>0){
							searchList.addAll(result);
							fragment.updateEmptyStatus(false);
							fragment.setBackgroundColor(app.getResources().getColor(R.color.view_list_bg_color));
						}else {
							fragment.updateEmptyStatus(true);
						}
						searchAdapter.setList(searchList);
						fragment.showNext();
					} else {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if(type== 272){
							// A page shorter than pageLimit means there are no newer messages
							// left, so load-more is turned off.
							if(result.size()<pageLimit){
								mListView.disablePullLoad();
							}
							// On the first page after a search hit, the hit itself is placed
							// before the newer messages.
							if(frist && searchMsg != null){
								datas.add(searchMsg);
							}
							datas.addAll(result);
							mAdapter.notifyDataSetChanged();
						}else{
							// Type 273 pages hold older messages, so they go to the front of
							// datas.
							datas.addAll(0, result);
							mAdapter.notifyDataSetChanged();
							// The first page with no search hit scrolls to its last row after 100
							// ms: 20 rows give position 20, which is index 19 plus the header.
							if(frist && searchMsg == null && result.size() > 0){
								mListView.postDelayed(new Runnable() {
									@Override
									public void run() {
										mListView.setSelection(result.size()-1+headerCount);
									}
								}, 100);
								
							}else if(result.size() > 0 && datas.size() > result.size()){
								int tH = getTimeTextHeight();
								if(mAdapter.adjustNeedUpdateTime(result.size())){
									mListView.setSelectionFromTop(result.size()+1, mListView.getHeaderHeight());
								}else{
									mListView.setSelectionFromTop(result.size()+1, mListView.getHeaderHeight()+tH);
								}
							}
						}
						frist = false;
					}
				}

				@Override
				public void onFailed(AlbumConnectException exception) {
					FoxToast.showWarning(getActivity(),exception.getMessage(), Toast.LENGTH_SHORT);
					if(!TextUtils.isEmpty(search)){
						fragment.showNext();
					}else{
						mListView.stopRefresh();
						mListView.setLoadFailed();
					}
				}
			});
			mTask.execute();
		}
		
		/**
		 * Measures a visible chat_time_mark among the current rows, including its margins and
		 * padding, and caches the result. When several are visible the last one wins. When none is
		 * visible it returns 0 and measures again on the next call.
		 */
		final int getTimeTextHeight(){
			if(timeVisHeight<=0){ 
				for (int i=0;i<mListView.getChildCount();i++) {
					View timeV = mListView.getChildAt(i).findViewById(R.id.chat_time_mark);
					if(timeV!=null && timeV.getVisibility()==View.VISIBLE){
						MarginLayoutParams params = (MarginLayoutParams) timeV.getLayoutParams();
						timeVisHeight = timeV.getHeight() + params.bottomMargin + params.topMargin +timeV.getPaddingBottom()+timeV.getPaddingTop();
					}
				}
				return timeVisHeight;
			}
			return timeVisHeight;
		}

		/**
		 * Pull-to-refresh loads messages older than the first item. An empty list with no search
		 * hit loads with no time bound, and an empty list with a search hit loads messages newer
		 * than the hit.
		 */
		@Override
		public void onRefresh() {
			updateEmptyStatus(false);
			if(searchMsg==null){
				if(datas.size()>0){
					loadMessages(273, null, datas.get(0).getTranstime());
				}else{
					loadMessages(273, null, null);
				}
			}else{
				if(datas.size()>0){ 
					loadMessages(273, null, datas.get(0).getTranstime());
				}else{
					loadMessages(272, null, searchMsg.getTranstime());
				}
			}
		}

		@Override
		public void onLoadMore() {
			// Loads messages newer than the last item and does nothing while the list is empty.
			if(datas.size()>0){ 
				loadMessages(272, null, datas.get(datas.size()-1).getTranstime());
			}
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.view_chat_record;
		}
		
		@Override
		protected BaseAdapter getAdapter() {
			// The adapter is created once over datas, set to record mode, and reports item actions
			// to onInputListener.
			if(mAdapter==null){
				mAdapter = new ChatAdapter(getActivity(), datas);
				mAdapter.setOnInputListener(this);
				mAdapter.setChatRecord(true);
			}
			return mAdapter;
		}
		
		@Override
		public void onInputListener(InputAction action, Object... args) {
			switch (action) {
			case ACTION_JUMP_GROUP_FILE:
				jumpToGroupFile();
				break;
			case ACTION_JUMP_GROUP_ALBUM:
				GroupAlbumExtra extra = (GroupAlbumExtra) args[0];
				GroupAlbumListModel album = new GroupAlbumListModel();
				// Long.parseLong throws if the album id is not numeric.
				album.setId(Long.parseLong(extra.getId()));
				album.setName(extra.getAlbumName());
				album.setUid(extra.getUid());
				jumpToGroupAlbum(album);
				break;
			case ACTION_JUMP_GROUP_NOTICE:
				jumpToGroupNotice();
				break;
			case ACTION_1:
				// ACTION_1 toggles playback of the voice item, with the position in args[1].
				XmppMsg item = (XmppMsg) args[0];
				int pos = (Integer)args[1];
				playVoice(item,pos);
				break;
			case ACTION_3:
				XmppMsg msgItme = (XmppMsg) args[0];
				// The index is kept as a fallback for progress updates when the downloader's
				// current id matches no loaded message.
				downLoadindex = datas.indexOf(msgItme);
				// A known local file is opened. FileNotFoundException falls back to a download,
				// any other error does nothing, and a message with no local path is downloaded
				// directly.
				if(msgItme.getLocalPath()!=null){
					try {
						FileUtils.openFile(msgItme.getLocalPath(), 
								FileUtils.getExt(msgItme.getName()), 
								getActivity());
						break;
					} catch (FileNotFoundException e) {
						download(msgItme);
						break;
					} catch (Exception e){
						break;
					}
				}
				download(msgItme);
				break;
			default:
				break;
			}
			}
		
		
		private void jumpToGroupNotice() {
			Intent intent=new Intent();
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(getActivity(), GroupNoticeActivity.class);
			startActivity(intent);
		}

		private void jumpToGroupAlbum(GroupAlbumListModel album) {
			Intent intent=new Intent();
			intent.putExtra("album", album);
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(getActivity(), GroupPicActivity.class);
			startActivity(intent);
		}

		private void jumpToGroupFile() {
			Intent intent=new Intent();
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(getActivity(), GroupFileView.class);
			startActivity(intent);
		}
		
		private void download(XmppMsg msgItme) {
			DownLoaderProxy.getDownloader(ChatListFragment.this.getActivity()).start(msgItme);
		}
		
		private int downLoadindex;

		/**
		 * Maps a data index to a visible child: index 5 with the first visible position at 3 gives
		 * child 3. Progress below 100 shows the bar at that value, and 100 or more hides it.
		 */
		private void uploadProgress(final int index,final int progress) {
			int vis = mListView.getFirstVisiblePosition();
			final int viewIndex = index - vis + headerCount;
			View view = mListView.getChildAt(viewIndex);
			if(view!=null){
				ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress);
				if(pb!=null){
					if(progress<100){
						pb.setVisibility(View.VISIBLE);
						pb.setProgress(progress);
					}else{
						pb.setVisibility(View.GONE);
					}
				}
			}
		}


		@Override
		public void statusChanged(final Object... args) {
			OperatingStatus status = (OperatingStatus) args[0];
			switch (status) {
			// PENDING for a voice message (type 2) found in datas posts playback. Other types are
			// opened from their local path, and a failure posts a warning.
			case PENDING:
				final XmppMsg xMsg = (XmppMsg) args[1];
				if(2==(xMsg.getMessageType())){
					if(xMsg!=null){
						int index = datas.indexOf(xMsg);
						if(index!=-1){
							handler.obtainMessage(3,index,0).sendToTarget();
						}
					}
				}else{
					try {
						FileUtils.openFile(xMsg.getLocalPath(), FileUtils.getExt(xMsg.getName()), getActivity());
					} catch (Exception e) {
						sendErrorMessage(getString(R.string.ex_file_not_open));
					}
				}
				break;
			case RUNNING:
				// RUNNING finds the message by the downloader's current id and stores the progress
				// on it, or falls back to downLoadindex. A progress message is posted only when
				// that row is visible.
				int progress = (Integer) args[1];
				String curId = DownLoaderProxy.getDownloader(getActivity()).getDownloadId(); 
				XmppMsg msg = getCurMsg(curId);
				int index;
				if(msg!=null){
					index = datas.indexOf(msg);
					msg.setProgress(progress);
				}else{
					index = downLoadindex;
				}
				if(needNotify(index)){
					handler.obtainMessage(9,index,progress).sendToTarget();
				}
				break;
			case FINISHED:
				XmppMsg xmsg = (XmppMsg) args[1];
				// FINISHED for a voice message sets its path to the file directory plus its name,
				// saves the path, posts playback, and sends code 17 through MsgObservable.
				if(2==(xmsg.getMessageType())){
					if(xmsg!=null){
						int aIndex = datas.indexOf(xmsg);
						if(aIndex!=-1){
							String voicePath = new StringBuilder(String.valueOf(Constants.buildFilePath())).append(xmsg.getName()).toString();
							xmsg.setLocalPath(voicePath);
							XmppDbTool.getInstance(AppContext.getInstance()).updateLocalPath(xmsg.getUserid(), xmsg.getUuid(), voicePath);
							handler.obtainMessage(3,aIndex,0).sendToTarget();
							MsgObservable.getInstance().sendMessage(17, xmsg);
						}
					}
				}else{
					// Other files are marked at 100 percent, their path is saved, and the adapter
					// is refreshed through what 7.
					if(xmsg!=null){
						xmsg.setProgress(100);
						String localPath = new StringBuilder(String.valueOf(Constants.buildFilePath())).append(xmsg.getName()).toString();
						xmsg.setLocalPath(localPath);
						XmppDbTool.getInstance(AppContext.getInstance()).updateLocalPath(xmsg.getUserid(), xmsg.getUuid(), localPath);
						handler.sendEmptyMessage(7);
					}
				}
				break;
			case ERRED:
				sendErrorMessage(getString(R.string.ex_file_download_fail));
				break;
			case CANCELED:
				break;
			default:
				break;
			}
		}
		
		/**
		 * Linear search of datas by uuid; returns null when nothing matches.
		 */
		private XmppMsg getCurMsg(String uuid) {
			for (XmppMsg xMsg : datas) {
				if(xMsg.getUuid().equals(uuid)){
					return xMsg;
				}
			}
			return null;
		}
		
		private void playVoice(XmppMsg item,int pos) {
			// A voice that is not playing is handed to the downloader, whose PENDING or FINISHED
			// callback leads to playAudio. A playing voice is stopped.
			if(!item.isPlayAudio()){
				DownLoaderProxy.getDownloader(getActivity()).start(item);
			}else{
				stopAudio(item);
			}
		}
		
		/**
		 * Stops the previous voice and replaces the player with a new one whose completion stops
		 * this item. The item is marked as playing and its icon starts only if playback began
		 * without an exception; exceptions are ignored.
		 */
		private void playAudio(int index) {
			final XmppMsg chatMessageItem = datas.get(index);
			stopAudio(preVoice);
			preVoice = chatMessageItem;
			if(mediaPlayer!=null){
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					stopAudio(chatMessageItem);
				}
			});
			try { 
				PhoneUtils.playAudio(mediaPlayer, chatMessageItem.getLocalPath());
				chatMessageItem.setPlayAudio(true);
				reloadVoiceItem(index, chatMessageItem);
			} catch (Exception e) {
			}
		}
		/**
		 * Data index 4 is list position 5, and the method returns true only when 5 lies between
		 * the first and last visible positions.
		 */
		private boolean needNotify(int index) {
			int lastVisPos = mListView.getLastVisiblePosition();
			int firstVisPos = mListView.getFirstVisiblePosition();
			return headerCount+index <= lastVisPos && headerCount+index >= firstVisPos;
		}

		/**
		 * Works only on a visible row. Its voice icon background is treated as an
		 * AnimationDrawable, which runs while the voice plays and otherwise stops and resets to
		 * frame 0. The new-voice mark is hidden in either case.
		 */
		private void reloadVoiceItem(int position,XmppMsg voice){
			if(needNotify(position)){
				int vis = mListView.getFirstVisiblePosition();
				int viewIndex = position - vis + headerCount;
				View view = mListView.getChildAt(viewIndex);
				if(view!=null){
					ImageView ivVoice = (ImageView) view.findViewById(R.id.item_chat_voice_icon);
					View newIcon = view.findViewById(R.id.image_new_voice);
					if(ivVoice!=null){
						AnimationDrawable ad = (AnimationDrawable) ivVoice.getBackground();
						if(voice.isPlayAudio()){
							if(!ad.isRunning()) ad.start();
						}else if(ad.isRunning()){
							ad.stop();
							ad.selectDrawable(0);
						}
						if(newIcon!=null){
							newIcon.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		
		/**
		 * The player is stopped, released and cleared only when it is playing. The voice's flag is
		 * always cleared, and its row is refreshed when the voice is in datas.
		 */
		final void stopAudio(XmppMsg voice) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(0);
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if(voice != null){
				voice.setPlayAudio(false);
				int index = datas.indexOf(voice);
				if(index>=0 && index<datas.size()){
					reloadVoiceItem(index,voice);
				}
			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back pops the fragment back stack; every other key is left unhandled.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				getActivity().getSupportFragmentManager().popBackStack();
				return true;
			}
			return false;
		}
		
		/**
		 * One server history message. msg_id is matched against XmppMsg uuid, fid is the sender
		 * id, name is used in groups, and scrq is a time in seconds.
		 */
		public static class ChatBean{
			public long id;
			public String msg;
			public String msg_id;//uuid
			public long fid;
			public String tid;
			public String name;
			public long scrq;
		}
	}
	@Override
	public void update(Observable observable, Object data) {
		// Only a Message payload with what 32768 acts: the message is recycled and the activity
		// finishes.
		if(data instanceof Message){
			Message msg = (Message) data;
			switch (msg.what) {
			case 32768:
				msg.recycle();
				finish();
				break;
			}
		}
	}
	
	/**
	 * Lists search hits as rows with an avatar, a title, a date and content that can include image
	 * spans.
	 */
	static class  ChatSearchAdapter extends ArrayListAdapter<XmppMsg>{
		ServiceBuilder sb  = new ServiceBuilder();
		BitmapManager bm = AppContext.getInstance().getBitmapManager();
		ImageSpanUtils is = new ImageSpanUtils();
		public ChatSearchAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and caches its views in a ViewHolder tag; a recycled
			// row reuses that holder.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interaction, null);
				holder.titleTv = (TextView) convertView.findViewById(R.id.item_conversation_title);
				holder.dataTv = (TextView) convertView.findViewById(R.id.item_conversation_date);
				holder.contentTv = (TextView) convertView.findViewById(R.id.item_conversation_content);
				holder.avatarImage = (ImageView) convertView.findViewById(R.id.item_conversation_photo);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			XmppMsg item = mList.get(position);
			// Type 1 rows show the "me" label and the host's avatar, and other rows show the
			// sender's name and the avatar for the trimmed friend id.
			if(item.getType()==1){
				holder.titleTv.setText(R.string.widget_footer_me);
				bm.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(),AppContext.getInstance().getHost().getId()), 
						holder.avatarImage, -1);
			}else{
				holder.titleTv.setText(item.getUserName());
				bm.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(),sb.trimFriendId(item.getFriendid())), 
						holder.avatarImage, -1);
			}
			// Each hit needs a non-null transtime for its date text.
			holder.dataTv.setText(DateUtils.getDateToStr(item.getTranstime().getTime()));
			is.setImgTextView(holder.contentTv, item.getMessage());
			
			return convertView;
		}
		static class ViewHolder{
			ImageView avatarImage;
			TextView titleTv;
			TextView contentTv;
			TextView dataTv;
		}
	}
}
